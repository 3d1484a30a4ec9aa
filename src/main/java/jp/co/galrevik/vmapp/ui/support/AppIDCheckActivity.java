/*
 * Shows the user's app ID and PIN, fetched through WalletInfoCache each time the screen starts,
 * and lets the user edit the PIN or mail both values. onStart calls loadAppIdAndPin. That method
 * covers the layout with a progress view, stores the ID and the AES-decrypted PIN in VmApp, and
 * hands them to populateAppIdAndPin, which fills the text views and wires the two buttons. The
 * click handlers capture the values from that load, so the PIN screen and the mail draft get what
 * was last displayed. Back navigation, whether from the key or the header, goes through
 * backToTheTargetActivity.
 */
package jp.co.galrevik.vmapp.ui.support;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import java.util.Map;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import unnamed.ApiCallback;
import unnamed.ApiResponse;
import unnamed.AppUtils;
import unnamed.Logger3;
import unnamed.WalletInfoCache;
import unnamed.HttpAsyncTask;

/**
 *###################################################
 *                アプリＩＤ確認
 *###################################################
 */
public class AppIDCheckActivity extends BaseActivity {

    /**
     * Resolved once, when the class is initialised, from the application context rather than from
     * this activity.
     */
    public static final String title = VmApp.getAppContext().getString(R.string.titleAppIDCheckActivity);

    /**
     * 戻るキー押下時に前の画面へ戻る
     *
     * @param event
     * @return 処理結果
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Only the key-down half of a back press triggers navigation, so one press is handled
        // once; the event is still passed to the base class afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    finishAndBack();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finishAndBack() {
        backToTheTargetActivity();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_id_check);

        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, title, VmHeaderLayout.RightButton.NONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 画面表示の度に以下を呼ぶ必要がある。
        VmApp.getInstance().attachDataStore(this, "アプリID・PINの確認");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so returning from the PIN change screen fetches and redisplays the
        // values again.
        loadAppIdAndPin();
    }

    /**
     * アプリＩＤ・アプリＰＩＮの送信(mail)
     *
     * @param appId
     * @param appPin
     */
    public final void sendAppIdPinMail(final String appId, final String appPin) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        // An ACTION_SENDTO intent with a bare mailto: URI limits the chooser to mail apps and
        // leaves the recipient empty for the user to fill in.
        intent.setData(Uri.parse("mailto:"));// ToアドレスなのでMailtoスキーマ
        intent.putExtra(Intent.EXTRA_SUBJECT, "Vending App アプリID・PIN");
        // The body puts the ID and the PIN on two lines separated by CRLF.
        intent.putExtra(Intent.EXTRA_TEXT, "アプリID：" + appId + "\r\n" + "PIN：" + appPin);
        startActivity(intent);
    }

    /**
     * アプリID・アプリPINをAPIで取得する
     */
    public void loadAppIdAndPin() {
        // The progress view stays up until one of the two callbacks below calls
        // finishProgressAndDisplayView on the same layout id.
        showProgressBeforeDisplay(R.id.appIdCheckLayout);
        WalletInfoCache.Companion.getInstance().getWalletInfo(new ApiCallback(this, this) {
            @Override
            public void onResponse(int responseStatusCode, ApiResponse response) {
                Map<String, String> map = response.getMap();
                String appId = map.get("appId");
                VmApp.getInstance().setAppId(appId);
                // The PIN arrives encrypted from the server and is decrypted before it is cached
                // in VmApp and displayed.
                String pinCode = AppUtils.decryptAes(map.get("pinCode"));
                VmApp.getInstance().setAppPin(pinCode);

                // アプリID・PINの表示
                displayAppIdAndPin(AppIDCheckActivity.this, appId, pinCode);
                AppIDCheckActivity.this.finishProgressAndDisplayView(R.id.appIdCheckLayout);
            }

            @Override
            public void onError(int errorStatusCode, HttpAsyncTask apiError) {
                Logger3.debug("アプリID・PINを取得するときエラーが発生しました！statusCode=" + errorStatusCode);
                // Status 400 and status 500 each get an account-specific dialog, and the 500
                // dialog passes 0 for the link resource. Any other status falls back to
                // ApiCallback's default handling. In every case the progress view is removed
                // afterwards.
                if (errorStatusCode == 400) {
                    AppIDCheckActivity.this.showAccountErrorDialog(R.string.strAccountErrorDialogTitle, R.string.strAccountErrorDialogMessage, R.string.strAccountErrorDialogLink);
                }  else if (errorStatusCode == 500) {
                    AppIDCheckActivity.this.showAccountErrorDialog(R.string.strAccountConnectErrorDialogTitle, R.string.strAccountConnectErrorDialogMessage, 0);
                } else {
                    super.onError(errorStatusCode, apiError);
                }
                AppIDCheckActivity.this.finishProgressAndDisplayView(R.id.appIdCheckLayout);
            }
        });

    }

    /**
     * アプリIDおよびアプリPINの表示
     *
     * @param appId
     * @param appPin
     */
    public static void displayAppIdAndPin(final AppIDCheckActivity activity, final String appId, final String appPin) {
        // Static entry point that only forwards to the instance method on the given activity.
        activity.populateAppIdAndPin(appId, appPin);
    }

    public final void onPinClick(final String pinCode, final View v) {
        final Intent request = new Intent(getApplicationContext(), AppIdPinInputActivity.class);
        // AppIdPinInputActivity reads this "PIN" extra to prefill its edit field.
        request.putExtra("PIN", pinCode);
        startActivity(request);
    }

    public final void onMailClick(final String userId, final String pinCode, final View v) {
        sendAppIdPinMail(userId, pinCode);
    }

    // ボタンとかを押せるようにする
    public final void populateAppIdAndPin(String userId, String pinCode) {
        // アプリID・PINの表示
        final TextView IdView = (TextView) findViewById(R.id.appIdCheckId);
        final TextView PinView = (TextView) findViewById(R.id.appIdCheckPin);

        IdView.setText(userId);
        PinView.setText(pinCode);

        // The listeners are set again on each load, replacing the previous ones, so they capture
        // the latest ID and PIN.
        findViewById(R.id.pinCodeArea).setOnClickListener(
                (v) -> {
                    onPinClick(pinCode, v);
                }
        );

        final TouchScaleLayout appIdCheckMailButton = (TouchScaleLayout) findViewById(R.id.appIdCheckMailImgBtn);
        appIdCheckMailButton.setOnClickListener(
                (v) -> {
                    onMailClick(userId, pinCode, v);
                }
        );
    }
}
