/*
 * Response object for the pass membership status query. convert pulls contractStatus,
 * availableDeviceFlg and exchangeableCount from the response map and stores them, and the getters
 * and setters expose them. The nested ContractStatus enum maps the API's integer status to a
 * constant through a linear search in its Companion, falling back to UNDEFINED.
 */
package jp.co.galrevik.vmapp.api.model.pass;

import java.util.Map;

import jp.co.galrevik.vmapp.api.model.JsonParser;
import jp.co.galrevik.vmapp.api.model.VmCommonVO;

import org.json.JSONException;

import unnamed.ApiResponse;

/** <b>PASS会員状態問合せ API レスポンス</b>*/
public final class PassAuthorizeVO extends VmCommonVO {


    /** <i>PASS会員契約の状態</i>*/
    public enum ContractStatus { UNDEFINED(-1), NG_NO_CONTRACT(0), AUTHORIZEING(2), AUTHORIZE_OK(3);
        /**
         * Single lookup holder; both the static valueOf(int) and convert go through it.
         */
        public static final Companion Companion = new Companion();

        /** [API定義上の] 認証状態 */
        private final int authorizeStatus;;

        /** 認証状態を表す整数値から対応するenumを引く */
        public static final ContractStatus valueOf(int status) throws IllegalArgumentException {
            // Overloads the enum's built-in valueOf(String) by taking an int instead.
            return Companion.valueOf(status);
        }

        ContractStatus(int staus) {
            this.authorizeStatus = staus;
        }

        public final int getAuthorizeStatus() {
            return this.authorizeStatus;
        };

        public static final class Companion {
            private Companion() {
            }
            /** 認証状態を表す整数値から対応するenumを引く */
            public final ContractStatus valueOf(final int status) throws IllegalArgumentException {
                // Walks the constants in declaration order and returns the first whose code equals
                // status; for example, 3 gives AUTHORIZE_OK.
                for(ContractStatus enumConstant : ContractStatus.values()) {
                    if (enumConstant.getAuthorizeStatus() == status) {
                        return enumConstant;
                    }
                }

                // Any code without a matching constant, such as 1 or 4, ends here, so the method
                // returns UNDEFINED and never throws despite its throws clause.
                return ContractStatus.UNDEFINED;
            }
        }
    }

    /** <i>サービス画面利用指定</i>*/
    private boolean availableDeviceFlg;
    /** <i>交換可能商品カウント数</i>*/
    private int exchangeableCount;
    /** <i>PASS会員契約の状態</i>*/
    private ContractStatus contractStatus;


    /** <i>サービス画面利用指定</i>*/
    public final boolean getAvailableDeviceFlg() {
        return this.availableDeviceFlg;
    }

    public final void setAvailableDeviceFlg(final boolean availableDeviceFlg) {
        this.availableDeviceFlg = availableDeviceFlg;
    }

    /** <i>交換可能商品カウント数</i>*/
    public final int getExchangeableCount() {
        return this.exchangeableCount;
    }

    public final void setExchangeableCount(final int exchangeableCount) {
        this.exchangeableCount = exchangeableCount;
    }

    /** <i>PASS会員契約の状態</i>*/
    public final ContractStatus getContractStatus() {
        return this.contractStatus;
    }

    public final void setContractStatus(final ContractStatus contractStatus) {
        this.contractStatus = contractStatus;
    }

    @Override
    public    void    convert(final ApiResponse dto) throws JSONException {
        // Fields start as false, 0 and null. Only keys present in the map are converted and
        // stored, so an absent key leaves the field's earlier value, and contractStatus stays null
        // until its key arrives.
        final Map<String, String> map = dto.getMap();

        // レスポンスのJSONに値が入っていれば変換して上書きする
        if (map.containsKey("contractStatus")) {
            this.contractStatus = ContractStatus.Companion.valueOf(JsonParser.parseInt("contractStatus", map));
        }
        if (map.containsKey("availableDeviceFlg"))
            this.availableDeviceFlg = JsonParser.parseBoolean("availableDeviceFlg", map);
        if (map.containsKey("exchangeableCount"))
            this.exchangeableCount = JsonParser.parseInt("exchangeableCount", map);
    }
}
