/*
 * Read-only holder of a cup size code and its stock state; both are strings that are neither
 * parsed nor checked here, and toString prints both.
 */
package jp.co.galrevik.vmapp.ui.cvmproduct.vo;

import androidx.annotation.NonNull;

/**
 * カップサイズのVO（"0" レギュラー / "1" ラージ）と、その在庫状態（"6", "7" 売切）
 */
public class CvmCupSizeVO {

    private String code;

    private String state;

    public String getCode() {
        return code;
    }

    public String getState() {
        return state;
    }

    @NonNull
    @Override
    public String toString() {
        return "CvmCupSizeVO{code='" + code + "', state='" + state + "'}";
    }
}
