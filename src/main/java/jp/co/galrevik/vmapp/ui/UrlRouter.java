/*
 * Picks the web-view activity that opens a URL and swaps pass-index URLs for their English
 * versions outside Japanese locales. buildIntent tests the URL categories in order. Payment URLs
 * (web-view payment or pass prefixes) go to PayWebViewActivity, then pay-touch URLs go to
 * PayTouchWebViewActivity, and after that the UrlType chooses between news detail and the generic
 * WebViewActivity intent. Every predicate is a prefix match against ApiEndpoints URLs and returns
 * false for null or empty input.
 */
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
     * A null or empty url becomes "", which no predicate matches, so routing then depends only on
     * type. Because payment is tested first, a URL that matches both payment and pay-touch
     * prefixes opens PayWebViewActivity.
     */
    public static Intent buildIntent(Context context, String url, UrlType type) {
        if(TextUtils.isEmpty(url)) {
            url = "";
        }
        // The payment, pay-touch and NEWS_DETAIL branches keep this bare intent and only set its
        // class; the remaining branches replace it.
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
            // NORMAL_MUST_CAMPAIGN_KEY, URL_JUDGE and a null type all end up with the same
            // createWebViewIntent result.
            intent = WebViewActivity.createWebViewIntent(url);
        }
        else {
            intent = WebViewActivity.createWebViewIntent(url);
        }

        // This is added after branching so the replaced intents receive it too; it overwrites any
        // existing "url" extra.
        intent.putExtra("url", UrlRouter.localizeUrl(url));
        return intent;
    }

    /**
     * Example: with language_code "en" and a url that starts with the pass-index URL plus a query,
     * the result is the bare English pass-index URL and the query is dropped. With "ja" the url is
     * returned unchanged, and null becomes "".
     */
    public static String localizeUrl(String url) {
        if(TextUtils.isEmpty(url)) {
            url = "";
        }

        String languageCode = VmApp.getAppContext().getString(R.string.language_code);
        if(url.startsWith(ApiEndpoints.getPassIndexWebUrl()) && !"ja".equals(languageCode)) {
            return ApiEndpoints.getPassIndexEnWebUrl();
        }

        if(url.startsWith(ApiEndpoints.getPassIndexLWebUrl()) && !"ja".equals(languageCode)) {
            return ApiEndpoints.getPassIndexLEnWebUrl();
        }

        return url;
    }

    /**
     * True when url starts with any of the wallet, registration, charge, history, ATM or help
     * endpoints listed below; two of those endpoints are built with a null argument.
     */
    public static boolean isCampaignUrl(String url) {
        boolean value = false;
        if(TextUtils.isEmpty(url)) {
            return value;
        }

        if(url.startsWith(ApiEndpoints.getWalletIndexUrl(null)) || url.startsWith(ApiEndpoints.getUserRegistrationUrl()) || url.startsWith(ApiEndpoints.getWalletChargeUrl()) || url.startsWith(ApiEndpoints.getChangeRegistrationInfoUrl()) || url.startsWith(ApiEndpoints.getUsageHistoryUrl()) || url.startsWith(ApiEndpoints.getSevenBankAtmChargeUrl()) || url.startsWith(ApiEndpoints.getWalletHelpUrl()) || url.startsWith(ApiEndpoints.getSerialChargeUrl(null)) || value) {
            value = true;
        }

        return value;
    }

    public static boolean isPayTouchUrl(String url) {
        boolean value = false;
        if(TextUtils.isEmpty(url)) {
            return value;
        }

        if(url.startsWith(ApiEndpoints.getIcTopWebUrl()) || url.startsWith(ApiEndpoints.getIcHelpWebUrl()) || url.startsWith(ApiEndpoints.getIcRegistUrl()) || url.startsWith(ApiEndpoints.getIcModifyUrl()) || url.startsWith(ApiEndpoints.getIcDeleteUrl()) || value) {
            value = true;
        }

        return value;
    }

    /**
     * Matches both the Japanese and English pass-index URLs, so a URL already localized by
     * localizeUrl still counts as payment.
     */
    public static boolean isPayUrl(String url) {
        boolean value = false;
        if(TextUtils.isEmpty(url)) {
            return value;
        }

        if(url.startsWith(ApiEndpoints.getPassIndexWebUrl()) || url.startsWith(ApiEndpoints.getPassIndexEnWebUrl()) || url.startsWith(ApiEndpoints.getPassIndexLWebUrl()) || url.startsWith(ApiEndpoints.getPassIndexLEnWebUrl()) || url.startsWith(ApiEndpoints.getPassCancelWebUrl()) || url.startsWith(ApiEndpoints.getPassConfirmWebUrl()) || url.startsWith(ApiEndpoints.getPassPaymentHistoryWebUrl()) || value) {
            value = true;
        }

        return value;
    }

    /**
     * Union of isWebViewUrl and isPayUrl; this is the first test buildIntent applies.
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

    /**
     * Checks a single prefix, the pack-ticket index URL.
     */
    public static boolean isSchemeUrl(String url) {
        if(TextUtils.isEmpty(url)) {
            return false;
        }

        return url.startsWith(ApiEndpoints.getPackTicketIndexWebUrl());
    }

    public static boolean isWebViewUrl(String url) {
        boolean value = false;
        if(TextUtils.isEmpty(url)) {
            return value;
        }

        if(url.startsWith(ApiEndpoints.getWebPaymentTopUrl()) || url.startsWith(ApiEndpoints.getPayTopLWebUrl()) || url.startsWith(ApiEndpoints.getPayHelpWebUrl()) || url.startsWith(ApiEndpoints.getPaymentRegistUrl()) || url.startsWith(ApiEndpoints.getPaymentModifyUrl()) || url.startsWith(ApiEndpoints.getPayDeleteUrl()) || url.startsWith(ApiEndpoints.getPaymentDeleteConfirmWebUrl()) || url.startsWith(ApiEndpoints.getPaymentMethodsConfirmWebUrl()) || value) {
            value = true;
        }

        return value;
    }

    /**
     * Only NEWS_DETAIL changes routing in buildIntent; the other values fall through to the
     * generic web view.
     */
    public enum UrlType {
        NEWS_DETAIL,
        NORMAL_MUST_CAMPAIGN_KEY,
        URL_JUDGE;
    }

}
