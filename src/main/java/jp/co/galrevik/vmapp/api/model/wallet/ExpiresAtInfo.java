/*
 * One amount of balance together with its expiry, kept as an unparsed String. It is Serializable
 * so it can sit inside CokeONMoneyInfo's list.
 */
package jp.co.galrevik.vmapp.api.model.wallet;

import java.io.Serializable;

public class ExpiresAtInfo implements Serializable {
    private int balance;
    private String expiresAt;

    public int getBalance() {
        return this.balance;
    }

    public String getExpiresAt() {
        return this.expiresAt;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }
}
