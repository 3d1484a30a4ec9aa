/*
 * Mutable holder for two code-and-label pairs with no validation; every field has a setter and all
 * but primaryCode have a getter, so primaryCode is read through its public field.
 */
package unnamed;

/**
 * Pairs codes with their labels; the secondary values may be null.
 */
public class LabeledCodePair {
    /**
     * Boxed so that a code can be absent as well as set.
     */
    public Integer primaryCode;
    public String primaryLabel;
    public Integer secondaryCode;
    public String secondaryLabel;

    public String getPrimaryLabel() {
        return primaryLabel;
    }

    public Integer getSecondaryCode() {
        return secondaryCode;
    }

    public String getSecondaryLabel() {
        return secondaryLabel;
    }

    public void setPrimaryLabel(String primaryLabel) {
        this.primaryLabel = primaryLabel;
    }

    public void setSecondaryCode(Integer secondaryCode) {
        this.secondaryCode = secondaryCode;
    }

    public void setSecondaryLabel(String secondaryLabel) {
        this.secondaryLabel = secondaryLabel;
    }

    public void setPrimaryCode(Integer primaryCode) {
        this.primaryCode = primaryCode;
    }
}
