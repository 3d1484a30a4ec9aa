/*
 * Maps a purchase receipt response onto typed fields: result code, prices, purchase time, card
 * type and brand image URLs. The core keys are read unconditionally. The multi-payment price and
 * image URL are read only when the map contains them. The result number goes through
 * ResultAPICode.valueOf, which throws IllegalArgumentException for anything other than 0 or 1.
 */
package jp.co.galrevik.vmapp.api.model.pay;

import java.util.Date;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.JsonParser;
import jp.co.galrevik.vmapp.api.model.VmCommonVO;

import org.json.JSONException;

import unnamed.ApiResponse;

public class PurchaseReceiptVO extends VmCommonVO {

	/**一時決済 決終　API 結果
	 */
	public enum ResultAPICode{
		API_CODE_SUCCESS(0),
		API_CODE_FAILURE(1),		;

	    private final int resultAPICodeValue;
        
	    /**
	    * Convert from ResultAPICode value to ResultAPICode.
	    * @param resultAPICodeValue
	    * @return ResultAPICode
	    * @throws IllegalArgumentException Thrown if any argument is illegal.
	    */
	    public static ResultAPICode valueOf(int resultAPICodeValue) throws IllegalArgumentException{
	        // Scans both constants: 0 gives API_CODE_SUCCESS and 1 gives API_CODE_FAILURE.
	        for (ResultAPICode resultAPICode: ResultAPICode.values()) {
	            if (resultAPICode.getResultAPICodeValue() == resultAPICodeValue) {
	                return resultAPICode;
	            }
	        }
	        throw new IllegalArgumentException("Unexpected ResultAPICode value:" + resultAPICodeValue);
	    }
	    
	    ResultAPICode(int resultAPICodeValue) {
	        this.resultAPICodeValue = resultAPICodeValue;
	    }

	    public int getResultAPICodeValue() {
	        return this.resultAPICodeValue;
	    }
	}

    public ResultAPICode result;
    public int purchasePrice;
    public Date purchaseDatetime;
    public int paymentPrice;
    public String cardType;
    public String cardBrandImageUrl;
    public int multiPaymentPrice;
    /**
     *Url of multi payment card brand image
     */
    public String multiPaymentCardBrandImageUrl;

    @Override
    public void convert(ApiResponse response) throws JSONException, IllegalArgumentException{
        Map<String, String> map = response.getMap();
        result = ResultAPICode.valueOf(JsonParser.parseInt("result", map));
        purchasePrice = JsonParser.parseInt("purchasePrice", map);
        // The pattern has no seconds field, so the text must be in year/month/day hours:minutes
        // form.
        purchaseDatetime = JsonParser.parseDate("purchaseDatetime", map,
                "yyyy/MM/dd HH:mm");
        paymentPrice = JsonParser.parseInt("paymentPrice", map);
        cardType = JsonParser.parseString("cardType", map);
        cardBrandImageUrl = JsonParser.parseString("cardBrandImageUrl", map);
        // When these keys are absent, multiPaymentPrice keeps its prior value (0 on a new
        // instance) and the image URL stays null.
        if(map.containsKey("multiPaymentPrice")){
            multiPaymentPrice = JsonParser.parseInt("multiPaymentPrice", map);
        } 
        if(map.containsKey("multiPaymentCardBrandImageUrl")){
            multiPaymentCardBrandImageUrl = JsonParser.parseString("multiPaymentCardBrandImageUrl", map);
        }
    }
}
