package jp.co.galrevik.vmapp.api.model.pay;

import java.util.Map;

import jp.co.galrevik.vmapp.api.model.JsonParser;

import org.json.JSONException;

/**
 * 利用履歴情報
 *
 */
public class UsageHistInfo {

	/// 利用日時
	public String purchaseDatetime;
	/// 金額
	public int price;
	/// カード画像URL
	public String cardBrandImageUrl;
	/// 商品名
	public String productName;


	/**
	 * 利用履歴情報をparse
	 * @param map
	 * @throws JSONException
	 */
	public void parse (Map<String, String> map) throws JSONException {

	//利用日時
	this.purchaseDatetime = JsonParser.parseString("purchaseDatetime", map);
	//ブランドイメージURL
	this.cardBrandImageUrl = JsonParser.parseString("cardBrandImageUrl", map);
	//商品名
	this.productName = JsonParser.parseString ("productName", map);
	//金額
	this.price = JsonParser.parseInt ("price", map);

	}

}
