/*
 * Carries one named environment as eight strings: the name shown in the spinner and seven endpoint
 * values copied into the screen's text fields. The constructor and every setter reject null with
 * Intrinsics.checkNotNullParameter before storing, while the getters return the stored reference
 * as is. When Gson builds instances from JSON, it sets fields by name without calling the
 * constructor, so those null checks apply only to instances made or changed in code.
 */
package jp.co.galrevik.vmapp.endpoint;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class InternalEnvironmentItem implements Serializable {
    /**
     * Serves both as the spinner label and as the key the selection listener matches on, so two
     * items with the same name are told apart only by list order.
     */
    private String name;
    private String nextArchAPIWapiBaseUrl;
    /**
     * Kept as text, not a number; it is shown in a text field and handed on as a string, so no
     * range check applies here.
     */
    private String pioServerPort;
    private String pioServerUrl;
    private String purchaseLogUrl;
    private String swapiBaseUrl;
    private String wapiBaseUrl;
    private String webViewCampaignURL;

    /**
     * Arguments are checked in parameter order, so the first null in that order is the one
     * reported; no field is assigned until all eight checks pass.
     */
    public InternalEnvironmentItem(String name, String wapiBaseUrl, String swapiBaseUrl, String webViewCampaignURL, String nextArchAPIWapiBaseUrl, String purchaseLogUrl, String pioServerUrl, String pioServerPort) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(wapiBaseUrl, "wapiBaseUrl");
        Intrinsics.checkNotNullParameter(swapiBaseUrl, "swapiBaseUrl");
        Intrinsics.checkNotNullParameter(webViewCampaignURL, "webViewCampaignURL");
        Intrinsics.checkNotNullParameter(nextArchAPIWapiBaseUrl, "nextArchAPIWapiBaseUrl");
        Intrinsics.checkNotNullParameter(purchaseLogUrl, "purchaseLogUrl");
        Intrinsics.checkNotNullParameter(pioServerUrl, "pioServerUrl");
        Intrinsics.checkNotNullParameter(pioServerPort, "pioServerPort");
        this.name = name;
        this.wapiBaseUrl = wapiBaseUrl;
        this.swapiBaseUrl = swapiBaseUrl;
        this.webViewCampaignURL = webViewCampaignURL;
        this.nextArchAPIWapiBaseUrl = nextArchAPIWapiBaseUrl;
        this.purchaseLogUrl = purchaseLogUrl;
        this.pioServerUrl = pioServerUrl;
        this.pioServerPort = pioServerPort;
    }

    public final String getName() {
        return this.name;
    }

    public final String getNextArchAPIWapiBaseUrl() {
        return this.nextArchAPIWapiBaseUrl;
    }

    public final String getPioServerPort() {
        return this.pioServerPort;
    }

    public final String getPioServerUrl() {
        return this.pioServerUrl;
    }

    public final String getPurchaseLogUrl() {
        return this.purchaseLogUrl;
    }

    public final String getSwapiBaseUrl() {
        return this.swapiBaseUrl;
    }

    public final String getWapiBaseUrl() {
        return this.wapiBaseUrl;
    }

    public final String getWebViewCampaignURL() {
        return this.webViewCampaignURL;
    }

    public final void setName(String name) {
        // '<set-?>' is the parameter label reported when the value is null; a rejected call leaves
        // the old value in place.
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final void setNextArchAPIWapiBaseUrl(String nextArchAPIWapiBaseUrl) {
        Intrinsics.checkNotNullParameter(nextArchAPIWapiBaseUrl, "<set-?>");
        this.nextArchAPIWapiBaseUrl = nextArchAPIWapiBaseUrl;
    }

    public final void setPioServerPort(String pioServerPort) {
        Intrinsics.checkNotNullParameter(pioServerPort, "<set-?>");
        this.pioServerPort = pioServerPort;
    }

    public final void setPioServerUrl(String pioServerUrl) {
        Intrinsics.checkNotNullParameter(pioServerUrl, "<set-?>");
        this.pioServerUrl = pioServerUrl;
    }

    public final void setPurchaseLogUrl(String purchaseLogUrl) {
        Intrinsics.checkNotNullParameter(purchaseLogUrl, "<set-?>");
        this.purchaseLogUrl = purchaseLogUrl;
    }

    public final void setSwapiBaseUrl(String swapiBaseUrl) {
        Intrinsics.checkNotNullParameter(swapiBaseUrl, "<set-?>");
        this.swapiBaseUrl = swapiBaseUrl;
    }

    public final void setWapiBaseUrl(String wapiBaseUrl) {
        Intrinsics.checkNotNullParameter(wapiBaseUrl, "<set-?>");
        this.wapiBaseUrl = wapiBaseUrl;
    }

    public final void setWebViewCampaignURL(String webViewCampaignURL) {
        Intrinsics.checkNotNullParameter(webViewCampaignURL, "<set-?>");
        this.webViewCampaignURL = webViewCampaignURL;
    }
}
