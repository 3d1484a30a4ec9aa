/*
 * Plain mutable bean for one usage history row, with a getter and setter for each of its type
 * code, created string and display text. Nothing here checks that historyType lies between 1 and
 * 3.
 */
package unnamed;

/**
 * One entry of the usage history (historyType 1: purchase, 2: ticket, 3: campaign).
 */
public class UsageHistoryItem {
    private int historyType;
    private String created;
    private String usageText;

    public int getHistoryType() {
        return historyType;
    }

    public void setHistoryType(int historyType) {
        this.historyType = historyType;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUsageText() {
        return usageText;
    }

    public void setUsageText(String usageText) {
        this.usageText = usageText;
    }
}
