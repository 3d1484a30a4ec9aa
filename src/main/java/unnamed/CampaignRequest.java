/*
 * Builds parameters for two authorized API calls and hands them with the callback to
 * requestAuthorized, which delivers the outcome. The GET fetches charge settings for an optional
 * campaign key. The POST reports a vending result with machine codes, status, optional price and
 * result code.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.cocacolasdk.CCVMInfo;
import jp.co.galrevik.cocacolasdk.CCVendingMachine;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CampaignRequest extends BaseApiRepository {

    public static final Companion Companion = new Companion(null);

    public final void fetchCampaign(final String password, final ResponseCallback<ApiResponse> listener) {

        final Map<String, Object> params = new HashMap<>();
        final Map<String, Object> headers = new HashMap<>();
        final String url = ApiEndpoints.getVmChargeSettingsUrl();
        // campaignKey is added only when it is non-empty; otherwise the request has no parameters.
        if (password != null && !TextUtils.isEmpty(password)) {
            params.put("campaignKey", password);
        }
        requestAuthorized(url, HttpRequest.HttpMethod.GET, params, headers, null, listener);
    }

    public final void postVendingStatus(final String campaignKey, final String othwid,
            final int status, final CCVendingMachine vm,
            final Integer price, final String resultCode,final ResponseCallback<ApiResponse> listener) {

        final Map<String, Object> params = new HashMap<>();
        final Map<String, Object> headers = new HashMap<>();
        final String url = ApiEndpoints.getChargeResultsNotifyUrl();
        // Here the campaign key goes into the headers map, not the parameter map.
        if (campaignKey != null && !TextUtils.isEmpty(campaignKey)) {
            headers.put("campaignKey", campaignKey);
        }

        // vm must not be null. Its info may be null, and then the three code fields are left out.
        CCVMInfo vmInfo = vm.getVMInfo();

        if (vmInfo != null) {
            // Each code is turned into a string and passed to padStart with a width (2 for
            // bottler, 10 for machine and location) and '0' as the fill.
            params.put("bottlersCode", StringUtils.padStart(String.valueOf(vmInfo.getBottlerCode()),2,'0'));
            params.put("machineCode", StringUtils.padStart(String.valueOf(vmInfo.getMachineCode()),10,'0'));
            params.put("locationCode", StringUtils.padStart(String.valueOf(vmInfo.getLocationCode()),10,'0'));
        }

        params.put("othwid", othwid);
        params.put("status", status);
        // A null price leaves chargePrice out instead of sending zero.
        if (price != null) {
            params.put("chargePrice", price.intValue());
        }
        params.put("resultCode", resultCode);

        requestAuthorized(url, HttpRequest.HttpMethod.POST, headers, params, null, listener);
    }

    public final static class Companion {
        /**
         * The marker argument is ignored; this constructor only delegates to the no-argument one.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
