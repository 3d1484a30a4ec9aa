package jp.co.galrevik.vmapp.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.news.NewsDetailWebViewActivity;
import jp.co.galrevik.vmapp.ui.pay.PayWebViewActivity;
import jp.co.galrevik.vmapp.ui.paytouch.PayTouchWebViewActivity;

import unnamed.ApiEndpoints;

public class UrlRouter {
    /**
     * Order decides the target: payment URLs win over pay-touch URLs, and both win over the
     * requested type.
     */
    public static Intent createIntent(Context context, String url, UrlType type) {
        // Null or empty becomes "", which no predicate matches, so only type picks the activity.
        if(TextUtils.isEmpty(url)) {
            url = "";
        }
        Intent intent = new Intent();
        if(UrlRouter.isPaymentUrl(url)) {
            intent.setClass(context, PayWebViewActivity.class);
        }
        else if(UrlRouter.isPayTouchUrl(url)) {
            intent.setClass(context, PayTouchWebViewActivity.class);
        }
        else if(type == UrlType.NEWS_DETAIL) {
            intent.setClass(context, NewsDetailWebViewActivity.class);
        }
        else if(type == UrlType.NORMAL_MUST_CAMPAIGN_KEY) {
            intent = WebViewActivity.createWebViewIntent(url);
        }
        else {
            intent = WebViewActivity.createWebViewIntent(url);
        }

        // The localized URL is always put under "url", replacing any value createWebViewIntent
        // stored there.
        intent.putExtra("url", UrlRouter.localizeUrl(url));
        return intent;
    }

    /**
     * When the language_code resource is not "ja", a URL starting with either Ja pay prefix is
     * swapped for the whole Intl URL, so any path or query after the prefix is dropped. Null or
     * empty returns "".
     */
    public static String localizeUrl(String url) {
        if(TextUtils.isEmpty(url)) {
            url = "";
        }

        String languageCode = VmApp.getAppContext().getString(R.string.language_code);
        if(url.startsWith(ApiEndpoints.getPayUrl1Ja()) && !"ja".equals(languageCode)) {
            return ApiEndpoints.getPayUrl1Intl();
        }

        if(url.startsWith(ApiEndpoints.getPayUrl2Ja()) && !"ja".equals(languageCode)) {
            return ApiEndpoints.getPayUrl2Intl();
        }

        return url;
    }

    /**
     * All these checks are prefix matches; null or empty is never a match.
     */
    public static boolean isCampaignUrl(String url) {
        boolean value = false;
        if(TextUtils.isEmpty(url)) {
            return value;
        }

        if(url.startsWith(ApiEndpoints.getCampaignUrl1(null)) || url.startsWith(ApiEndpoints.getCampaignUrl2()) || url.startsWith(ApiEndpoints.getCampaignUrl3()) || url.startsWith(ApiEndpoints.getCampaignUrl4()) || url.startsWith(ApiEndpoints.getCampaignUrl5()) || url.startsWith(ApiEndpoints.getCampaignUrl6()) || url.startsWith(ApiEndpoints.getCampaignUrl7()) || url.startsWith(ApiEndpoints.getCampaignUrl8(null)) || value) {
            value = true;
        }

        return value;
    }

    public static boolean isPayTouchUrl(String url) {
        boolean value = false;
        if(TextUtils.isEmpty(url)) {
            return value;
        }

        if(url.startsWith(ApiEndpoints.getPayTouchUrl1()) || url.startsWith(ApiEndpoints.getPayTouchUrl2()) || url.startsWith(ApiEndpoints.getPayTouchUrl3()) || url.startsWith(ApiEndpoints.getPayTouchUrl4()) || url.startsWith(ApiEndpoints.getPayTouchUrl5()) || value) {
            value = true;
        }

        return value;
    }

    /**
     * Both Ja and Intl forms are listed, so a URL still counts after localizeUrl rewrites it.
     */
    public static boolean isPayUrl(String url) {
        boolean value = false;
        if(TextUtils.isEmpty(url)) {
            return value;
        }

        if(url.startsWith(ApiEndpoints.getPayUrl1Ja()) || url.startsWith(ApiEndpoints.getPayUrl1Intl()) || url.startsWith(ApiEndpoints.getPayUrl2Ja()) || url.startsWith(ApiEndpoints.getPayUrl2Intl()) || url.startsWith(ApiEndpoints.getPayUrl3()) || url.startsWith(ApiEndpoints.getPayUrl4()) || url.startsWith(ApiEndpoints.getPayUrl5()) || value) {
            value = true;
        }

        return value;
    }

    /**
     * True for web view pay URLs or pay URLs; createIntent tests this before pay-touch.
     */
    public static boolean isPaymentUrl(String url) {
        boolean value = false;
        if(TextUtils.isEmpty(url)) {
            return value;
        }

        if(UrlRouter.isWebViewUrl(url) || UrlRouter.isPayUrl(url) || value) {
            value = true;
        }

        return value;
    }

    public static boolean isSchemeUrl(String url) {
        if(TextUtils.isEmpty(url)) {
            return false;
        }

        return url.startsWith(ApiEndpoints.getSchemeUrl());
    }

    public static boolean isWebViewUrl(String url) {
        boolean value = false;
        if(TextUtils.isEmpty(url)) {
            return value;
        }

        if(url.startsWith(ApiEndpoints.getWebViewPayUrl1()) || url.startsWith(ApiEndpoints.getWebViewPayUrl2()) || url.startsWith(ApiEndpoints.getWebViewPayUrl3()) || url.startsWith(ApiEndpoints.getWebViewPayUrl4()) || url.startsWith(ApiEndpoints.getWebViewPayUrl5()) || url.startsWith(ApiEndpoints.getWebViewPayUrl6()) || url.startsWith(ApiEndpoints.getWebViewPayUrl7()) || url.startsWith(ApiEndpoints.getWebViewPayUrl8()) || value) {
            value = true;
        }

        return value;
    }

    public enum UrlType {
        NEWS_DETAIL,
        NORMAL_MUST_CAMPAIGN_KEY,
        URL_JUDGE;
    }

}
