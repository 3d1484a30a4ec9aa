/*
 * Lets the user replace the app PIN with a new 8-character value. onStart prefills the field from
 * the "PIN" extra sent by AppIDCheckActivity and wires the submit button to validateAndSubmit.
 * validateAndSubmit checks the length locally before calling requestPinChange. On success the
 * wallet cache is cleared, the new PIN is stored in VmApp and the info message is shown. A local
 * length failure or a server validation error shows the error message instead, and the two
 * messages are toggled together so that only one of them is visible.
 */
package jp.co.galrevik.vmapp.ui.support;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import unnamed.Logger3;
import unnamed.ApiCallback;
import unnamed.ApiResponse;
import unnamed.MemberApiClient;
import unnamed.WalletInfoCache;
import unnamed.AsyncRequestTask;

/**
 *###################################################
 *          アプリID確認 PIN変更
 *###################################################
 */
public class AppIdPinInputActivity extends BaseActivity {

    public static final String title = VmApp.getAppContext().getString(R.string.titleAppIdPinInputActivity);
    /**
     * Both fields are assigned in onCreate, and the callbacks below rely on them, so onCreate must
     * have run before any submit.
     */
    public TextView errorText;
    public TextView infoText;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_id_pin_input);

        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, title, VmHeaderLayout.RightButton.NONE);

        errorText = (TextView) findViewById(R.id.textPinInputErr);
        infoText = (TextView) findViewById(R.id.textView2);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 画面表示の度に以下を呼ぶ必要がある。
        VmApp.getInstance().attachDataStore(this, "PINの変更");
    }

    @Override
    public void onStart() {
        super.onStart();

        final Intent request = getIntent();
        // Read again on every start, so the field is reset to the passed PIN whenever the screen
        // comes back, discarding any unsent edit.
        String pinCode = request.getStringExtra("PIN");
        final EditText appPinEdit = (EditText) findViewById(R.id.appPinChangeEdit);
        appPinEdit.setText(pinCode);

        ((TouchScaleLayout) findViewById(R.id.appIdPinInputImgBtn)).setOnClickListener(v -> validateAndSubmit(appPinEdit, v));
    }

    // バリデーションしてPIN変更を申し込む
    public final void validateAndSubmit(final EditText appPinEdit, final View v) {

        // Only the length is checked here: exactly 8 characters. The server may still reject the
        // content, which onError shows as the same error.
        if (appPinEdit.getText().length() == 8) {
            // Progress is shown before the request is sent. In this class it is dismissed only by
            // the success path and by the validation-error branch below; other errors go to
            // ApiCallback's default handling.
            AppIdPinInputActivity.this.showProgress();
            requestPinChange(appPinEdit.getText().toString());
        } else {
            infoText.setVisibility(View.INVISIBLE);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    public void requestPinChange(String newPin) {
        new MemberApiClient().changePin(newPin, new ApiCallback(this, this) {

            @Override
            public void onResponse(int statusCode, ApiResponse response) {
                // Drops the wallet info held by WalletInfoCache, which
                // AppIDCheckActivity.loadAppIdAndPin reads, because any info it holds predates
                // this PIN change.
                WalletInfoCache.Companion.getInstance().clearWalletCache();
                String pinCode = response.getMap().get("pinCode");
                Logger3.debug("pinCode updated");
                VmApp.getInstance().setAppPin(pinCode);
                AppIdPinInputActivity.this.finishProgress();
                infoText.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(int statusCode, int apiMemberErrorCode, AsyncRequestTask error) {
                // A server-side validation failure arrives as HTTP 200 with member error code 2,
                // and it is shown with the same message as the local length check.
                if (statusCode == 200 && apiMemberErrorCode == 2) {
                    AppIdPinInputActivity.this.finishProgress();

                    Logger3.info("バリデーションエラーです。");
                    infoText.setVisibility(View.INVISIBLE);
                    errorText.setVisibility(View.VISIBLE);
                } else {
                    super.onError(statusCode, apiMemberErrorCode, error);
                }
            }
        });
    }
}
