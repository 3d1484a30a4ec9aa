/*
 * Each constant carries a fixed lowercase string returned by getValue, which differs from name():
 * PRE_GUEST_USER gives pre_guestuser.
 */
package unnamed;

/**
 * ウォレットのユーザ状態（walletUserStatus 0〜3）。値はアナリティクスに送る文字列です。
 */
public enum WalletUserStatus {
    NOT_LOGGED_IN("notloggedin"),
    PRE_GUEST_USER("pre_guestuser"),
    GUEST_USER("guestuser"),
    USER("user");

    private final String value;

    WalletUserStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
