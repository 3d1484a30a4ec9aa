/*
 * Turns an API response into usage history. convert reads the optional last ID from the response
 * map and passes the response list to convertUsageHistInfo, which parses each entry into a
 * UsageHistInfo.
 */
package jp.co.galrevik.vmapp.api.model.pay;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.JsonParser;
import jp.co.galrevik.vmapp.api.model.VmCommonVO;

import org.json.JSONException;

import unnamed.ApiResponse;

/**
 * 利用履歴情報取得クラス
 *
 */
public class PayUsageHistVO extends VmCommonVO {

	/**
	 * Keeps its default or earlier value when the response map has no lastId key.
	 */
	public int lastId;
	/**
	 * Only appended to, never cleared, so a second convert call adds its entries after the first
	 * call's entries.
	 */
	public List<UsageHistInfo> histories = new ArrayList<>();

	/**
	 * 利用履歴情報をparse
	 * @param data
	 * @throws JSONException
	 */
	private void convertUsageHistInfo(List<Map<String, String>> data) throws JSONException {

		for (Map<String, String> map : data) {

			UsageHistInfo usageHistInfo = new UsageHistInfo();
			usageHistInfo.parse (map);

			// Entries keep the response list's order. A JSONException from parse stops the loop
			// and leaves the entries added so far.
			histories.add (usageHistInfo);
		}
	}

	/**
	 * 利用履歴情報
	 * @param testResponse
	 */
	@Override
	public void convert(ApiResponse testResponse) throws JSONException {

		Map<String, String> lHash = testResponse.getMap();
		List<Map<String, String>> lList = testResponse.getList();

		//最終ID
		if (lHash.containsKey ("lastId")) {
			this.lastId = JsonParser.parseInt ("lastId", lHash);
		}

		//利用履歴一覧
		if (lList != null && !lList.isEmpty ()) {
			convertUsageHistInfo(lList);
		}
	}
}
