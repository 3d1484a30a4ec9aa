/*
 * Builds the request and page URLs the app uses, each by appending a fixed path to a base URL read
 * from the VmApp singleton on every call. Most server endpoints hang off getLegacyApiBaseUrl and
 * web pages off getCampaignUrl. The weather forecast alone uses getApiBaseUrl, and a few URLs are
 * absolute. Group helpers such as getPaymentBaseUrl, getWalkBaseUrl, getIcBaseUrl and
 * getTicketPresentBaseUrl end in a slash and are extended by other methods here, so editing one
 * changes every URL built from it. Results containing %s are format templates that callers must
 * fill before use.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import java.util.HashSet;
import java.util.Set;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * Holds only static methods and one static set. No method keeps instance state or caches a result.
 */
public class ApiEndpoints {
    public static String getUserInfoUrl() {
        // The base is looked up on each call rather than stored, so a base URL changed in VmApp
        // applies to the next URL built. The appended paths carry no leading slash, so the base is
        // joined exactly as VmApp returns it.
        return VmApp.getInstance().getLegacyApiBaseUrl() + "user/info";
    }

    public static String getWithdrawEntryUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "user/withdraw/entry";
    }

    public static String getStepsCountUrl() {
        // Built on getWalkBaseUrl, so the result is the legacy base plus "walk/stepsCount".
        // getSetPrimaryWalkUrl, getWalkTargetUrl, getWalkUserUrl and getWalkInfoUrl follow the
        // same pattern.
        return getWalkBaseUrl() + "stepsCount";
    }

    public static String getTransitionRegistrationUrl() {
        // Returns a template with one %s for the transition type, added as a query to the user
        // registration URL. For example, String.format(url, "A") gives the legacy base plus
        // "wallet/userRegistration?transitionType=A".
        return getUserRegistrationUrl() + "?transitionType=%s";
    }

    /**
     * Shared prefix for the payment endpoints in this class (authorize, card, modify, regist,
     * delete, paymentMethod, the multi_payment pair and purchaseReceipt). Because it ends in a
     * slash, each of them only appends its own name.
     */
    public static String getPaymentBaseUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "pay/";
    }

    public static String getReceiptApplyUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "receipt/apply";
    }

    public static String getRelatedNewsUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "article/relatedNews";
    }

    public static String getInvitationBonusUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "invitationBonus";
    }

    public static String getReceiptImageUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "receipt_info/image";
    }

    public static String getStampCardUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "stampCard";
    }

    public static String getUserReassociatedUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "user/reassociated";
    }

    public static String getReceiptHelpUrl() {
        // Help and other web pages come from the campaign host rather than the API host, so the
        // two hosts can be configured separately in VmApp.
        return VmApp.getInstance().getCampaignUrl() + "web/receipt/help.html";
    }

    public static String getJanCodeHelpUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/janCode/help.html";
    }

    public static String getAuthorizeUrl() {
        return getPaymentBaseUrl() + "authorize";
    }

    public static String getPaymentCardUrl() {
        return getPaymentBaseUrl() + "card";
    }

    public static String getUserLoginUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "user/login";
    }

    public static String getPaymentModifyUrl() {
        // getPaymentModifyWithServiceTypeUrl builds on this result, so a change here also moves
        // that template.
        return getPaymentBaseUrl() + "modify";
    }

    public static String getWalkBaseUrl() {
        // Ends in a slash, and every walk endpoint here is built by appending a name to it.
        return VmApp.getInstance().getLegacyApiBaseUrl() + "walk/";
    }

    public static String getMustBuyUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wapi/getMustBuy";
    }

    public static String getPaymentTopWithAppParamsUrl() {
        // Two placeholders, filled in order: appid first, then version. For example,
        // String.format(url, "a", "3") gives the campaign base plus
        // "web/pay/paytop.html?appid=a&version=3". Swapping the arguments swaps the values in the
        // query.
        return getWebPaymentTopUrl() + "?appid=%s&version=%s";
    }

    public static String getVmChargeWebUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/wallet/vmcharge.html";
    }

    public static String getPinsCollectionUrl() {
        // getPinsConnectUrl, getPinsConnectSpbUrl, getPinsRightUrl, getPinsSelectUrl and
        // pinsCloseAllTopUrl spell out the same folder prefix, so moving the folder means editing
        // every one of these strings.
        return VmApp.getInstance().getCampaignUrl() + "promotion/olympic202003/pins_collection/collection";
    }

    public static String getWebPaymentTopUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/pay/paytop.html";
    }

    public static String getMultiPaymentPurchaseUrl() {
        return getPaymentBaseUrl() + "multi_payment/purchase";
    }

    public static String getChangeRegistrationInfoUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wallet/changeRegistrationInfo";
    }

    public static String getProductInfoUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wapi/getProductInfo";
    }

    public static String getPinsCollectionDisconnectUrl() {
        // Unlike the pages of the same collection, this call goes to the legacy API host, not the
        // campaign host.
        return VmApp.getInstance().getLegacyApiBaseUrl() + "pinsCollection/disconnect";
    }

    public static String getPaymentDeleteConfirmWithServiceTypeUrl() {
        // Adds ?serviceType=%s to the delete confirmation page. The placeholder must be filled
        // with String.format before the URL is loaded, or the literal %s is sent.
        return getPaymentDeleteConfirmWebUrl() + "?serviceType=%s";
    }

    public static String getCheckAppVersionUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wapi/checkAppVersion";
    }

    public static String getPinsConnectUrl() {
        return VmApp.getInstance().getCampaignUrl() + "promotion/olympic202003/pins_collection/connect";
    }

    public static String getPaymentMethodUrl() {
        return getPaymentBaseUrl() + "paymentMethod";
    }

    public static String getPinsConnectSpbUrl() {
        return VmApp.getInstance().getCampaignUrl() + "promotion/olympic202003/pins_collection/connect_spb";
    }

    public static String getUserRegistrationUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wallet/userRegistration";
    }

    public static String getPinsRightUrl() {
        return VmApp.getInstance().getCampaignUrl() + "promotion/olympic202003/pins_collection/right";
    }

    public static String getSetPrimaryWalkUrl() {
        return getWalkBaseUrl() + "setPrimary";
    }

    public static String getPaymentMethodsConfirmWithServiceTypeUrl() {
        // The same serviceType template pattern, applied to the payment methods confirmation page.
        return getPaymentMethodsConfirmWebUrl() + "?serviceType=%s";
    }

    public static String getTicketMessageUrl() {
        // Ticket present endpoints share getTicketPresentBaseUrl, so this yields the legacy base
        // plus "wapi/ticketPresent/getMessage".
        return getTicketPresentBaseUrl() + "getMessage";
    }

    public static String getUpdateUserInfoUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wapi/updateUserInfo";
    }

    public static String getRevertUserInfoUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wapi/revertUserInfo";
    }

    public static String getPaymentRegistUrl() {
        return getPaymentBaseUrl() + "regist";
    }

    public static String getPinsSelectUrl() {
        return VmApp.getInstance().getCampaignUrl() + "promotion/olympic202003/pins_collection/select";
    }

    public static String getArticleListUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "article/list";
    }

    public static String getUsageHistUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "usageHist";
    }

    public static String getVmInfoQueryUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wapi/getVmInfo";
    }

    public static String getProductDischargedUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "product/discharged";
    }

    /**
     * A static set of path fragments that holds data only. Nothing in this class compares a URL
     * against it, so how the entries are matched is decided by the code that reads the set.
     */
    public static final Set<String> ALLOWED_PATHS = new HashSet<>();

    static {
        // Filled once, when the class is initialized. All six entries begin and end with a slash,
        // so they read as complete path segments.
        ALLOWED_PATHS.add("/app/news/");
        ALLOWED_PATHS.add("/app/cp/");
        ALLOWED_PATHS.add("/couponcode/");
        ALLOWED_PATHS.add("/promotion/");
        ALLOWED_PATHS.add("/sampling/");
        ALLOWED_PATHS.add("/stamprally/");
    }

    public static String getUpdateDeviceTokenUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wapi/updateDeviceToken";
    }

    public static String getWalkTargetUrl() {
        return getWalkBaseUrl() + "target";
    }

    public static String getVmInfoUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "vmInfo";
    }

    public static String getIcTopWithParamsUrl() {
        // Two placeholders, appid then version, added to the IC top page in the same way as
        // getPaymentTopWithAppParamsUrl.
        return getIcTopWebUrl() + "?appid=%s&version=%s";
    }

    public static String getOsaifuHelpUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/osaifu/help.html";
    }

    public static String getPassCancelWebUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/pass/cancel.html";
    }

    public static String getIcHelpWebUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/ic/help.html";
    }

    public static String getPassConfirmWebUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/pass/confirm.html";
    }

    public static String getCouponCodeBaseWebUrl() {
        // Ends in a slash. getCouponCampaignUrl writes out the same "couponcode/" prefix instead
        // of calling this method.
        return VmApp.getInstance().getCampaignUrl() + "couponcode/";
    }

    public static String getCardListUrl() {
        return getIcBaseUrl() + "cardList";
    }

    public static String getCouponTopWebUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/coupon/coupontop.html";
    }

    /**
     * Picks a localized tutorial image for the current language.
     */
    public static String getTutorialImageUrl() {
        // Fixed absolute host. Unlike most URLs here, it does not depend on VmApp configuration.
        String baseUrl = "https://contents.app.example/images/team_challenge/tutorial/";

        // Read from a string resource, so the value follows whatever resource set Android selects
        // for the current locale.
        String languageCode = VmApp.getAppContext().getString(R.string.language_code);

        final String fileName;
        // The file suffixes do not always match the codes: "ko" maps to "_kr" and "zh-CN" to
        // "_ch". For example, "ko" gives the base plus "challenge_team_tutorial_kr.png".
        switch (languageCode) {
            case "en":
                fileName = "challenge_team_tutorial_en.png";
                break;
            case "ko":
                fileName = "challenge_team_tutorial_kr.png";
                break;
            case "zh-CN":
                fileName = "challenge_team_tutorial_ch.png";
                break;
            default:
                // Any other code, or an unlisted variant such as "zh-TW", falls back to the "_jp"
                // image.
                fileName = "challenge_team_tutorial_jp.png";
                break;
        }

        return baseUrl + fileName;
    }

    public static String getLaunchLatestDateTimeUpdateUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "user/launchLatestDateTime/update";
    }

    public static String getTicketExchangeUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "pass/tickets/exchange";
    }

    public static String getPaymentMethodsConfirmWebUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/pay/paymentmethods/confirm.html";
    }

    public static String getTeamChallengeHelpUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/team_challenge/help.html";
    }

    public static String getTicketCheckMatchingUrl() {
        return getTicketPresentBaseUrl() + "checkMatching";
    }

    public static String getPersonalInfoUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "personalInfo";
    }

    public static String getProfileUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "profile";
    }

    public static String getPassIndexLEnWebUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/pass/index_l_en.html";
    }

    public static String getChallengeTeamInfoUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "challenge/team/info";
    }

    public static String getChallengeTeamJoinUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "challenge/team/join";
    }

    public static String getSerialChargeUrl(@Nullable String serialCode) {
        // A null code yields the bare endpoint. Any non-null value, even an empty one, adds
        // "?serialCode=" followed by the value, so "ABC" gives the legacy base plus
        // "wallet/serial_charge?serialCode=ABC".
        if (serialCode != null) {
            return VmApp.getInstance().getLegacyApiBaseUrl() + "wallet/serial_charge?serialCode=" + serialCode;
        } else {
            return VmApp.getInstance().getLegacyApiBaseUrl() + "wallet/serial_charge";
        }
    }

    public static String getCampaignKeyUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wapi/getCampaignKey";
    }

    public static String getModelDependentInfoUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wapi/getModelDependentInfo";
    }

    public static String getTicketCheckReceiptUrl() {
        return getTicketPresentBaseUrl() + "checkReceipt";
    }

    public static String getPaymentModifyWithServiceTypeUrl() {
        return getPaymentModifyUrl() + "?serviceType=%s";
    }

    public static String getVmChargeSettingsUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "vm_charge/charge_settings";
    }

    public static String getPackTicketHistoryWebUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/pack_ticket/history.html";
    }

    public static String getPassPaymentHistoryWebUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/pass/paymentHistory.html";
    }

    public static String getSevenAtmChargeCompleteUrl() {
        // An absolute URL that ignores VmApp. getSevenAtmChargeCompleteStgUrl differs only in
        // host, so the caller must choose between the two.
        return "https://prod-web.wallet.example/app/sevenAtmCharge/complete";
    }

    public static String getPaymentDeleteConfirmWebUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/pay/paymentmethods/payservice/delete_confirm.html";
    }

    public static String getMyVmFavoriteUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "myvm/favorite";
    }

    public static String getChallengeTeamUpdateUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "challenge/team/update";
    }

    public static String getCardModifyUrl() {
        // Template built on getIcModifyUrl: the legacy base plus "ic/modify?cardId=%s".
        // getCardDeleteUrl does the same for "ic/delete".
        return getIcModifyUrl() + "?cardId=%s";
    }

    public static String getTicketSelectReceiptUrl() {
        return getTicketPresentBaseUrl() + "selectReceipt";
    }

    public static String getStampCollectionUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "stampCollection";
    }

    public static String getMyVmFavoriteListUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "myvm/favorite_list";
    }

    public static String getPaymentRegistWithTransitionUrl() {
        // Two placeholders in order: serviceType, then transitionType. For example,
        // String.format(url, "s", "t") gives "…pay/regist?serviceType=s&transitionType=t".
        return getPaymentRegistUrl() + "?serviceType=%s&transitionType=%s";
    }

    public static String getArticleBaseUrl() {
        // getArticleListUrl and getArticlePickupUrl write out "article/" themselves rather than
        // calling this method, so changing the prefix here does not move them.
        return VmApp.getInstance().getLegacyApiBaseUrl() + "article/";
    }

    public static String getArticlePickupUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "article/pickup";
    }

    public static String getPassContractUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "pass/contract";
    }

    public static String getStampDialogUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "stampDialog";
    }

    public static String getLanguageUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "language";
    }

    public static String getCardDeleteUrl() {
        return getIcDeleteUrl() + "?cardId=%s";
    }

    public static String getTicketReceiptListUrl() {
        return getTicketPresentBaseUrl() + "getReceiptList";
    }

    public static String getIcDeleteUrl() {
        return getIcBaseUrl() + "delete";
    }

    public static String getSoloChallengeLimitedUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "challenge/solo/limited";
    }

    public static String getIcRegistUrl() {
        return getIcBaseUrl() + "regist";
    }

    public static String getCodeCampaignUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "codeCampaign/url";
    }

    public static String getMultiPaymentSettingsUrl() {
        return getPaymentBaseUrl() + "multi_payment/settings";
    }

    public static String getPayTopLWebUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/pay/paytop_l.html";
    }

    public static String getTicketSendLocationUrl() {
        return getTicketPresentBaseUrl() + "sendLocation";
    }

    public static String getSevenAtmChargeCompleteStgUrl() {
        // Absolute URL paired with getSevenAtmChargeCompleteUrl. Only the host differs.
        return "https://stg2-web.wallet.example/app/sevenAtmCharge/complete";
    }

    public static String getTicketCancelUrl() {
        return getTicketPresentBaseUrl() + "cancel";
    }

    public static String getIcTopWebUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/ic/ictop.html";
    }

    public static String getPayDeleteUrl() {
        return getPaymentBaseUrl() + "delete";
    }

    public static String getTwoWeeksChallengeHelpUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/2weeks_challenge/help.html";
    }

    public static String getChargeResultsNotifyUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "vm_charge/charge_results/notify";
    }

    public static String getNewsUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "news";
    }

    public static String getPassIndexLWebUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/pass/index_l.html";
    }

    public static String getUsageHistoryUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wallet/usageHistory";
    }

    public static String getTrackerNewsUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wapi/getTrackerNews";
    }

    public static String getSevenBankAtmChargeUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wallet/sevenBankAtmCharge";
    }

    public static String getPassIndexWebUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/pass/index.html";
    }

    public static String getCvmProductInfoUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "getCvmProductInfo";
    }

    public static String getChallengeTeamCreateUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "challenge/team/create";
    }

    public static String getCapcodeInputUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/capcode/input.html";
    }

    public static String getChallengeTeamChangeLeaderUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "challenge/team/change_leader";
    }

    public static String getWalkUserUrl() {
        return getWalkBaseUrl() + "walkUser";
    }

    public static String getSoloStatusUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "challenge/solo/status";
    }

    public static String getThirdPartyUserUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "user/third_party";
    }

    public static String getSoloCampaignsUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "challenge/solo/campaigns";
    }

    public static String getPayHelpWebUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/pay/help.html";
    }

    public static String getInvitationCodeUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "invitationCode";
    }

    public static String getUpdateTargetingIdUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wapi/updateTargetingId";
    }

    public static String getTicketSendUrl() {
        return getTicketPresentBaseUrl() + "send";
    }

    public static String getWeatherForecastUrl() {
        // The only URL built on getApiBaseUrl. It ends in a slash, leaving room for a path segment
        // to be appended.
        return VmApp.getInstance().getApiBaseUrl() + "v1/weather/forecasts/";
    }

    public static String getThirdPartyUnlinkUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "user/third_party/unlink";
    }

    public static String getReceiptMaintenanceUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "receipt/maintenance";
    }

    public static String getPointsByPurchaseUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wallet/points/get_by_purchase";
    }

    public static String getMyVmHelpUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/vm/my_vm_help.html";
    }

    public static String getChallengeTeamInviteCodeUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "challenge/team/invite_code";
    }

    public static String getReceiptInfoHistoryUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "receipt_info/history";
    }

    public static String getChallengeTeamHistoryUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "challenge/team/history";
    }

    public static String getPassIndexEnWebUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/pass/index_en.html";
    }

    public static String getBalanceInquiryUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wallet/balanceInquiry";
    }

    public static String getChallengeTeamRemoveUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "challenge/team/remove";
    }

    public static String getWalletHelpUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/wallet/help.html";
    }

    public static String getPayIntegrationHelpUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/pay/integration.html";
    }

    public static String getUserTicketUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wapi/getUserTicket";
    }

    public static String getLoginHelpUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/login/help.html";
    }

    public static String getWalkInfoUrl() {
        return getWalkBaseUrl() + "walkInfo";
    }

    public static String getWalletIndexUrl(@Nullable String serialCode) {
        // Same null rule as getSerialChargeUrl: the query is added only for a non-null code, and
        // the value is joined directly after the "=".
        if (serialCode != null) {
            return VmApp.getInstance().getCampaignUrl() + "web/wallet/index.html?serialCode=" + serialCode;
        } else {
            return VmApp.getInstance().getCampaignUrl() + "web/wallet/index.html";
        }
    }

    public static String getUserLogoutUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "user/logout";
    }

    public static String getWalletChargeUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wallet/charge";
    }

    public static String getCompensateStampUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "compensateStamp";
    }

    public static String getCreateUserUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wapi/createUser";
    }

    public static String getCreateTicketBuyingTempUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wapi/createTicketBuyingTemp";
    }

    public static String getCreateTrackerUsersHistUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wapi/createTrackerUsersHist";
    }

    public static String getChallengeTeamNoticesUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "challenge/team/notices";
    }

    public static String getIcBaseUrl() {
        // Prefix for cardList, delete, regist and modify. The cardId templates build on the last
        // two.
        return VmApp.getInstance().getLegacyApiBaseUrl() + "ic/";
    }

    public static String getChallengeTeamRankingUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "challenge/team/ranking";
    }

    public static String getCpEndWebUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/cp/common/end.html";
    }

    public static String getTicketPresentBaseUrl() {
        // Prefix for every ticket present call here (getMessage, checkMatching, checkReceipt,
        // selectReceipt, getReceiptList, sendLocation, cancel, send).
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wapi/ticketPresent/";
    }

    public static String getPurchaseInfoUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "purchaseInfo";
    }

    public static String getIcModifyUrl() {
        return getIcBaseUrl() + "modify";
    }

    public static String getChallengeTeamExitUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "challenge/team/exit";
    }

    public static String getPackTicketIndexWebUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/pack_ticket/index.html";
    }

    public static String getAppSettingUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "appSetting";
    }

    public static String getChallengeTeamBingoUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "challenge/team/bingo";
    }

    public static String getPurchaseReceiptUrl() {
        return getPaymentBaseUrl() + "purchaseReceipt";
    }

    public static String getPurchaseTransactionErrorUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "purchase/transactionError";
    }

    public static String getValidExchangeUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "pass/tickets/valid_exchange";
    }

    public static String getCouponCampaignUrl(String campaignId) {
        // The id is placed between two slashes by string concatenation. For example, "42" gives
        // the campaign base plus "couponcode/campaign/42/", and a null id becomes the text "null".
        return VmApp.getInstance().getCampaignUrl() + "couponcode/campaign/" + campaignId + "/";
    }

    public static String getPurchaseHistUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wapi/getPurchaseHist";
    }

    public static String getTicketHistUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wapi/getTicketHist";
    }

    public static String getNoticeListUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "wapi/getNoticeList";
    }

    /**
     * A page the web view must not load again on restart (see WebViewActivity.isReloadableUrl).
     */
    public static String noReloadUrl() {
        // Ends in a slash, so the result names a folder, not a page.
        return VmApp.getInstance().getCampaignUrl() + "web/noreload/";
    }

    public static String pinsCloseAllTopUrl() {
        return VmApp.getInstance().getCampaignUrl() + "promotion/olympic202003/pins_collection/top";
    }

    /**
     * Loaded in the web view once the PayPay page has been handed to the browser.
     */
    public static String payPayReturnUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/pay/paypay_return.html";
    }

    public static String passPlanUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/pass/plan.html";
    }

    public static String passCardUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/pass/card.html";
    }

    public static String passEntryUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/pass/entry.html";
    }

    public static String getAboutWalletUrl() {
        return VmApp.getInstance().getCampaignUrl() + "web/wallet/about.html";
    }

    /**
     * The camera scan of a campaign target (mark): whether its point can still be had today.
     */
    public static String getScanTargetCheckUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "camera/target/check";
    }

    /**
     * The survey answer sent after a camera scan.
     */
    public static String getScanSurveyUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "camera/survey";
    }

    public static String getArCampaignUrl() {
        return VmApp.getInstance().getLegacyApiBaseUrl() + "ar/campaign";
    }

    public static String getMusicPlaylistUrl() {
        // Like the other legacy endpoints, it carries no query string, so any parameters must be
        // added by the caller.
        return VmApp.getInstance().getLegacyApiBaseUrl() + "music/playlist";
    }
}
