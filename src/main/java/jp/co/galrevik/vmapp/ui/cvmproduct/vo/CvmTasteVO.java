/*
 * Read-only holder of a taste level code, its stock state and a default flag, all kept as strings
 * with no parsing here; toString prints all three on one line, with null for missing values.
 */
package jp.co.galrevik.vmapp.ui.cvmproduct.vo;

import androidx.annotation.NonNull;

/**
 * 味（コーヒー・砂糖・ミルクの量）のVO。defaultFlg "1" が初期選択の量。
 */
public class CvmTasteVO {

    private String code;

    private String state;

    private String defaultFlg;

    public String getCode() {
        return code;
    }

    public String getDefaultFlg() {
        return defaultFlg;
    }

    public String getState() {
        return state;
    }

    @NonNull
    @Override
    public String toString() {
        return "CvmTasteVO{code='" + code + "', state='" + state + "', defaultFlg='" + defaultFlg + "'}";
    }
}
