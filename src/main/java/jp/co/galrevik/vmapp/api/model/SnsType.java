/*
 * Maps each SNS login type to the integer code used on the wire, and looks codes up by a linear
 * scan over the constants.
 */
package jp.co.galrevik.vmapp.api.model;

public enum  SnsType {

    JANRAIN(1),
    LINE(2),
    APPLE(3),
    AZURE(4);

    private final int snsTypeValue;

    /**
     * Codes 1 to 4 map in declaration order; this int overload sits beside the enum's built-in
     * valueOf(String).
     */
    public static SnsType valueOf(int snsTypeValue) {
        for (SnsType type : SnsType.values()) {
            if (type.getSnsTypeValue() == snsTypeValue) {
                return type;
            }
        }

        //存在しない場合はJANRAINを返す
        return SnsType.JANRAIN;
    }

    SnsType(int snsTypeValue) {
        this.snsTypeValue = snsTypeValue;
    }

    public int getSnsTypeValue() {
        return snsTypeValue;
    }
}
