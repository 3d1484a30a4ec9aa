/*
 * Shows the menu and sends taps on its nine rows to other screens. onCreate registers the activity
 * itself as the click listener for every row, and onClick switches on the tapped view's id. Most
 * rows open in-app screens, or WebViewActivity with "url" and "title" extras. The privacy-policy
 * row instead opens an external browser through ACTION_VIEW. onStart passes the menu label to
 * attachDataStore each time the screen starts.
 */
package jp.co.galrevik.vmapp.ui.support;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;
import jp.co.galrevik.vmapp.ui.support.announce.AnnounceActivity;

import unnamed.AppLog;
import unnamed.AppUtils;

/**
 * メニュー画面を表すクラスです。
 */
public class SupportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        // The menu has no left button and only a close button on the right.
        setupHeaderMenu(VmHeaderLayout.LeftButton.NONE, "MENU", VmHeaderLayout.RightButton.CLOSE);

        RelativeLayout layoutForAnnounce = (RelativeLayout) findViewById(R.id.layoutAnnounceOfSupport);
        RelativeLayout layoutForSetting = (RelativeLayout) findViewById(R.id.layoutAppSettingOfSupport);
        RelativeLayout layoutForVmHistory = (RelativeLayout) findViewById(R.id.layoutVmHistoryOfSupport);
        RelativeLayout layoutForDeviceChange = (RelativeLayout) findViewById(R.id.layoutDeviceChangeOfSupport);
        RelativeLayout layoutForHowTo = (RelativeLayout) findViewById(R.id.layoutAppManualOfSupport);
        RelativeLayout layoutForFaq = (RelativeLayout) findViewById(R.id.layoutFaqOfSupport);
        RelativeLayout layoutForPrivacy = (RelativeLayout) findViewById(R.id.layoutPrivacyPolicyOfSupport);
        RelativeLayout layoutForTerms = (RelativeLayout) findViewById(R.id.layoutTermsOfServiceOfSupport);
        RelativeLayout layoutForContact = (RelativeLayout) findViewById(R.id.layoutContactOfSupport);

        // All rows share this activity as their listener, and onClick tells them apart by view id,
        // so a new row needs both a registration here and a case there.
        layoutForAnnounce.setOnClickListener(this);
        layoutForSetting.setOnClickListener(this);
        layoutForVmHistory.setOnClickListener(this);
        layoutForDeviceChange.setOnClickListener(this);
        layoutForHowTo.setOnClickListener(this);
        layoutForFaq.setOnClickListener(this);
        layoutForPrivacy.setOnClickListener(this);
        layoutForTerms.setOnClickListener(this);
        layoutForContact.setOnClickListener(this);
    }

    /*
     * 画面表示
     * 
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        VmApp.getInstance().attachDataStore("メニュー");
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.layoutAppManualOfSupport: // 使い方
            // Each in-app intent is built from the application context with
            // FLAG_ACTIVITY_NEW_TASK; new rows follow the same pattern.
            Intent intentHowToVm = new Intent(VmApp.getAppContext(), WebViewActivity.class);
            intentHowToVm.putExtra("url", "https://secure.vendor.example/spn/app/howto/");
            intentHowToVm.putExtra("title", "使い方");
            intentHowToVm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentHowToVm);
            break;
        case R.id.layoutAnnounceOfSupport: // お知らせ
            Intent intentAnnounce = new Intent(VmApp.getAppContext(), AnnounceActivity.class);
            intentAnnounce.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentAnnounce);
            break;
        case R.id.layoutVmHistoryOfSupport: // Vm 購入履歴
            Intent intentVmHistory = new Intent(VmApp.getAppContext(), VmHistoryActivity.class);
            intentVmHistory.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentVmHistory);
            break;
        case R.id.layoutAppSettingOfSupport: // アプリ設定
            Intent intentSetting = new Intent(VmApp.getAppContext(), AppSettingActivity.class);
            intentSetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentSetting);
            break;
        case R.id.layoutDeviceChangeOfSupport: // 機種変更
            Intent intentDeviceChange = new Intent(VmApp.getAppContext(), DeviceChangeActivity.class);
            intentDeviceChange.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentDeviceChange);
            break;
        case R.id.layoutFaqOfSupport: // よくある質問
            Intent intentFaq = new Intent(VmApp.getAppContext(), WebViewActivity.class);
            intentFaq.putExtra("url", "https://secure.vendor.example/spn/app/faq/");
            intentFaq.putExtra("title", "よくある質問");
            intentFaq.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentFaq);
            break;
        case R.id.layoutPrivacyPolicyOfSupport: // プライバシーポリシー
            // This is the only row that calls attachDataStore itself; it does so before handing
            // the URI to an external browser.
            VmApp.getInstance().attachDataStore("プライバシーポリシー");
            Uri uriPrivacyPolicy = Uri.parse("http://www.vendor.example/company-information/privacy-policy");
            AppLog.info("ブラウザで以下のURLを開きます：" + uriPrivacyPolicy);
            startActivity(new Intent(Intent.ACTION_VIEW, uriPrivacyPolicy));
            break;
        case R.id.layoutTermsOfServiceOfSupport: // 利用規約
            Intent intentTermsOfService = new Intent(VmApp.getAppContext(), WebViewActivity.class);
            intentTermsOfService.putExtra("url", "https://secure.vendor.example/spn/app/term/");
            intentTermsOfService.putExtra("title", "利用規約");
            intentTermsOfService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentTermsOfService);
            break;
        case R.id.layoutContactOfSupport: // お問い合わせ
            // The app id and version name fill the two %s slots: app id "A1" and version "2.0"
            // give "...?appid=A1&version=2.0". A null app id is formatted as the text "null".
            String contactUrl = String.format("https://secure.vendor.example/spn/app_contact/?appid=%s&version=%s", VmApp
                    .getInstance().getAppId(), AppUtils.getAppVersionName());
            Intent intentContact = new Intent(VmApp.getAppContext(), WebViewActivity.class);
            intentContact.putExtra("url", contactUrl);
            intentContact.putExtra("title", "お問い合わせ");
            intentContact.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentContact);
            break;
        // Ids not listed above are ignored.
        default:
            break;
        }
    }
}
