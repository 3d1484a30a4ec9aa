/*
 * Holds one wallet balance reply: an integer result code, an integer total, and two optional
 * CokeONMoneyInfo breakdowns, bonus and prepaid. Either breakdown may be null, so callers must
 * check it before reading it. Java serialization of this object works only because CokeONMoneyInfo
 * is Serializable too.
 */
package jp.co.galrevik.vmapp.api.model.wallet;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class BalanceInquiryInfo implements Serializable {
    @Nullable
    private CokeONMoneyInfo bonusValue;
    @Nullable
    private CokeONMoneyInfo prepaidValue;
    private int result;
    private int valueTotal;

    @Nullable
    public CokeONMoneyInfo getBonusValue() {
        return this.bonusValue;
    }

    @Nullable
    public CokeONMoneyInfo getPrepaidValue() {
        return this.prepaidValue;
    }

    public int getResult() {
        return this.result;
    }

    public int getValueTotal() {
        return this.valueTotal;
    }

    public void setBonusValue(@Nullable CokeONMoneyInfo cokeONMoneyInfo) {
        this.bonusValue = cokeONMoneyInfo;
    }

    public void setPrepaidValue(@Nullable CokeONMoneyInfo cokeONMoneyInfo) {
        this.prepaidValue = cokeONMoneyInfo;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setValueTotal(int valueTotal) {
        this.valueTotal = valueTotal;
    }
}
