/*
 * Reads a payment response's numeric result and the first entry of its reasons array into a
 * Reason. result is compared against RESULT_OK and RESULT_NG, and Reason.code against the
 * REASON_CODE strings.
 */
package jp.co.galrevik.vmapp.api.model.pay;

import java.util.Map;

import jp.co.galrevik.vmapp.api.model.JsonParser;
import jp.co.galrevik.vmapp.api.model.VmCommonVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;

public class PayTempVO extends VmCommonVO {

    /**
     * These are compared as strings, so leading zeros matter: "000" is not equal to "0".
     */
    public static final String REASON_CODE_SUCCESS                  = "000";
    public static final String REASON_CODE_FAILURE                  = "101";
    public static final String REASON_CODE_OTHERS_PURCHASE          = "100";
    public static final String REASON_CODE_PRODUCT_TAMPERING        = "102";
    public static final String REASON_CODE_CARD_INVALID             = "201";
    public static final String REASON_CODE_LIMIT_OVER               = "200";
    public static final String REASON_CODE_INSUFFICIENT_BALANCE     = "202";


    public static final int RESULT_OK = 0;
    public static final int RESULT_NG = 1;

    public int result;

    public static class Reason {
        public String code;
        public String message;
        public String cardType;
        public String cardBrandImageUrl;

        public Reason(String code, String message, String cardType, String cardBrandImageUrl) {
            this.code = code;
            this.message = message;
            this.cardType = cardType;
            this.cardBrandImageUrl = cardBrandImageUrl;
        }
    }
    public Reason reason;

    @Override
    public void convert(ApiResponse response) throws JSONException{
        Map<String, String> map = response.getMap();
        result = JsonParser.parseInt("result", map);

        // The reasons value is a JSON array stored as text, so it is parsed a second time here.
        // Only index 0 is kept, and an empty array makes getJSONObject throw JSONException.
        JSONArray array = new JSONArray(JsonParser.parseString("reasons", map));
        JSONObject json = array.getJSONObject(0);
        // getString throws JSONException when a key is missing, so the first reason entry must
        // carry all of code, message, cardType and cardBrandImageUrl.
        reason = new Reason(
                json.getString("code"),
                json.getString("message"),
                json.getString("cardType"),
                json.getString("cardBrandImageUrl"));
    }

}
