/*
 * Base holder for the result code and Reason shared by challenge API responses; subclasses add
 * their own payload fields beside these two.
 */
package jp.co.galrevik.vmapp.api.model.challenge;

import jp.co.galrevik.vmapp.api.model.general.Reason;

/**
 * チャレンジ系APIの基礎情報を定義
 */
public class ChallengeCommonVO {
    /**
     * Defaults to 0 until setResult is called.
     */
    private int result;
    private Reason reason;

    public Reason getReason() {
        return reason;
    }

    public int getResult() {
        return result;
    }

    public void setReason(Reason reason) {
        this.reason = reason;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
