/*
 * Pairs each gender choice with a fixed int code, 0 to 3 in declaration order, which getValue
 * returns.
 */
package unnamed;

/**
 * 性別の値（ユーザー情報APIの gender）。
 */
public enum Gender {
    GENDER_VALUE_UN_SELECTED(0),
    GENDER_VALUE_MAN(1),
    GENDER_VALUE_WOMAN(2),
    GENDER_VALUE_UNSPECIFIED(3);

    private final int value;

    Gender(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
