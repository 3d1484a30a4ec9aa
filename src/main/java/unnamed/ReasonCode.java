/*
 * Reasons a cash charge is refused; each constant carries the lower-case text sent as the reason
 * in analytics, read through value() rather than name(), which would give the upper-case constant
 * name.
 */
package unnamed;

/**
 * 現金チャージできない理由。分析イベントの理由欄に value() を送る。
 */
public enum ReasonCode {
    BALANCE_LIMIT("balance_limit"),
    ACCOUNT_ERROR("account_error"),
    BALANCE_INQUIRY("balance_inquiry"),
    CHARGE_SETTINGS("charge_settings"),
    CHARGE_MAINTENANCE("charge_maintenance"),
    WALLET_CERTIFICATION("wallet_certification"),
    VM_INCOMPATIBLE("vm_incompatible");

    private final String value;

    ReasonCode(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
