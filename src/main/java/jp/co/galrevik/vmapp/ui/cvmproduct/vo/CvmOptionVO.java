/*
 * Read-only holder of a topping code and its stock state as unparsed strings; toString prints
 * both, writing null for a missing value.
 */
package jp.co.galrevik.vmapp.ui.cvmproduct.vo;

import androidx.annotation.NonNull;

/**
 * トッピング（ココア・キャラメル）のVOと、その在庫状態（コード "6", "7" 売切）
 */
public class CvmOptionVO {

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
        return "CvmOptionVO{code='" + code + "', state='" + state + "'}";
    }
}
