/*
 * Pairs one integer balance total with a list of ExpiresAtInfo entries, each an amount with its
 * expiry. Nothing here checks that the entries add up to the total, and the list stays null until
 * it is set.
 */
package jp.co.galrevik.vmapp.api.model.wallet;

import java.io.Serializable;
import java.util.List;

public class CokeONMoneyInfo implements Serializable {
    private List<ExpiresAtInfo> balanceExpiresAt;
    private int balanceTotal;

    public List<ExpiresAtInfo> getBalanceExpiresAt() {
        return this.balanceExpiresAt;
    }

    public int getBalanceTotal() {
        return this.balanceTotal;
    }

    public void setBalanceExpiresAt(List<ExpiresAtInfo> balanceExpiresAt) {
        this.balanceExpiresAt = balanceExpiresAt;
    }

    public void setBalanceTotal(int balanceTotal) {
        this.balanceTotal = balanceTotal;
    }
}
