/*
 * Builds the camera campaign page URL by appending a fixed relative path, with no separator added,
 * to the campaign base URL that VmApp holds.
 */
package unnamed;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * アプリ内で開くページのURL。
 */
public final class InternalConstant {

    private InternalConstant() {
    }

    /** @return Coke ON カメラのキャンペーンページ */
    public static String GET_WEBVIEW_CAMERA_CAMPAIGN_URL() {
        return VmApp.getInstance().getCampaignUrl() + "web/camera/campaign.html";
    }
}
