/*
 * Builds request parameters for the account-linking, login, logout and third-party association
 * endpoints and sends each through the inherited requestSingleKey. The arguments go in this order:
 * URL, HTTP method, header map, parameter map, a null, and the caller's callback. Results reach
 * the caller only through that callback.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.SnsType;
import jp.co.galrevik.vmapp.common.VmApp;

public class SnsLinkApi extends BaseApiRepository {

	/**
	 * ユーザアカウント連携ステータス取得
	 */
	public void getLinkStatus (ResponseCallback<ApiResponse> callback) {
		String url = ApiEndpoints.getUserInfoUrl();

		// A plain GET with no header and no parameters.
		requestSingleKey(url, HttpRequest.HttpMethod.GET, null, null, null, callback);
	}

	/**
	 *  SNS連携
	 */
	public void postSnsLink (SnsType releasedSnsType, String releasedSnsId, SnsType associatedSnsType, String associatedSnsId, BaseActivityTask callback) {
		String url = ApiEndpoints.getUserReassociatedUrl();
		Map<String, Object> params = new HashMap<>();

		// getSnsTypeValue is called on both types, so a null SnsType throws NullPointerException
		// before any request is sent.
		params.put("releasedSnsType", releasedSnsType.getSnsTypeValue());
		params.put("releasedSnsId", releasedSnsId);
		params.put("associatedSnsType", associatedSnsType.getSnsTypeValue());
		params.put("associatedSnsId", associatedSnsId);
		requestSingleKey(url, HttpRequest.HttpMethod.POST, null, params, null, callback);
	}

	public void postThirdPartyLogin(int thirdPartyType, String thirdPartyId, String thirdPartyToken, String birthday, String releasedSnsId, BaseActivityTask callback) {

		final String url = ApiEndpoints.getUserLoginUrl();

		Map<String, Object> header = new HashMap<>();
		// Only login sends a header, which carries the app's registration ID as deviceToken.
		header.put("deviceToken", VmApp.getInstance().getRegistrationId());

		Map<String, Object> params = new HashMap<>();
		params.put("osTypesId", 2);
		params.put("thirdPartyType", thirdPartyType);

		// Type 2 sends only the token, and types 3 and 4 send only the ID; any other type sends
		// neither. For type 3, for example, the token argument is dropped.
		if (thirdPartyType == 2) {
			params.put("thirdPartyToken", thirdPartyToken);
		} else if (thirdPartyType == 4 || thirdPartyType == 3) {
			params.put("thirdPartyId", thirdPartyId);
		}

		// Sent on every login, even when birthday is null, since HashMap accepts null values.
		params.put("birthday", birthday);
		params.put("appClipFlg", 0);

		// A released account ID is sent with releasedThirdPartyType fixed at 1, whatever
		// thirdPartyType is.
		if (releasedSnsId != null) {
			params.put("releasedThirdPartyId", releasedSnsId);
			params.put("releasedThirdPartyType", 1);
		}

		requestSingleKey(url, HttpRequest.HttpMethod.POST, header, params, null, callback);
	}

	public void releaseThirdParty(BaseActivityTask callback) {
		String url = ApiEndpoints.getUserLogoutUrl();
		requestSingleKey(url, HttpRequest.HttpMethod.POST, null, null, null, callback);
	}

	/**
	 * Same credential and released-account rules as login, but without the header, birthday or OS
	 * fields.
	 */
	public void postThirdPartyAssociation(int thirdPartyType, String thirdPartyId, String thirdPartyToken, String releasedSnsId, BaseActivityTask callback) {
		String url = ApiEndpoints.getThirdPartyUserUrl();
		Map<String, Object> params = new HashMap<>();
		params.put("thirdPartyType", thirdPartyType);

		if (thirdPartyType == 2) {
			params.put("thirdPartyToken", thirdPartyToken);
		} else if (thirdPartyType == 4 || thirdPartyType == 3) {
			params.put("thirdPartyId", thirdPartyId);
		}

		if (releasedSnsId != null) {
			params.put("releasedThirdPartyId", releasedSnsId);
			params.put("releasedThirdPartyType", 1);
		}

		requestSingleKey(url, HttpRequest.HttpMethod.POST, null, params, null, callback);
	}

	public void postThirdPartyType(int thirdPartyType, BaseActivityTask callback) {
		// Only the type is sent.
		String url = ApiEndpoints.getThirdPartyUnlinkUrl();
		Map<String, Object> params = new HashMap<>();
		params.put("thirdPartyType", thirdPartyType);

		requestSingleKey(url, HttpRequest.HttpMethod.POST, null, params, null, callback);
	}

	public void postThirdPartyIdentity(int thirdPartyType, String thirdPartyId, String thirdPartyToken, BaseActivityTask callback) {
		String url = ApiEndpoints.getWithdrawEntryUrl();
		Map<String, Object> params = new HashMap<>();
		params.put("thirdPartyType", thirdPartyType);

		// Same credential selection as login, with the 3 and 4 checks in the other order; no
		// released-account fields are added.
		if (thirdPartyType == 2) {
			params.put("thirdPartyToken", thirdPartyToken);
		} else if (thirdPartyType == 3 || thirdPartyType == 4) {
			params.put("thirdPartyId", thirdPartyId);
		}

		requestSingleKey(url, HttpRequest.HttpMethod.POST, null, params, null, callback);
	}
}
