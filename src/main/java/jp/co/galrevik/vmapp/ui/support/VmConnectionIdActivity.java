/*
 * Lets the user change the five-character connection number. onCreate pre-fills the field from the
 * "vmConnectionId" extra. The button checks the length, shows progress and calls
 * requestConnectionIdChange, which sends the number to the server. On success, the returned PIN
 * and connection id are stored in VmApp, card info is flagged as changed, the controller is set up
 * and a success dialog appears. A reply with status 200 and apiResult 2 shows the format error
 * dialog instead.
 */
package jp.co.galrevik.vmapp.ui.support;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zaltador.cokeon.R;

import java.util.Map;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import unnamed.ApiCallback;
import unnamed.ApiResponse;
import unnamed.AppLog;
import unnamed.VendingMachineController;
import unnamed.RegistrationApi;
import unnamed.VmErrorMessageDialogFragment;
import unnamed.VmMessageDialogFragment;
import unnamed.AsyncRequestTask;

/**
 * 接続確認番号入力の画面です。
 */
public class VmConnectionIdActivity extends BaseActivity {

    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vm_connection_id);

        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, "接続確認番号(5桁)", VmHeaderLayout.RightButton.NONE);

        String vmConnectionId = getIntent().getStringExtra("vmConnectionId");

        final EditText vmConnectionIdEdit = (EditText) findViewById(R.id.vmConnectIdChangeNewId);
        vmConnectionIdEdit.setText(vmConnectionId);

        Button btn = (Button) findViewById(R.id.vmConnectIdChangeBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked here: any five characters pass, such as "12a45", and
                // a rejection from the server arrives in onError as apiResult 2.
                if (vmConnectionIdEdit.getText().length() == 5) {
                    String connId = vmConnectionIdEdit.getText().toString();
                    // Progress is shown before the request; it is closed in onResponse, or in the
                    // apiResult 2 branch of onError.
                    showProgress();
                    requestConnectionIdChange(connId);
                } else {
                    showInvalidIdDialog();
                }
            }
        });
    }

    /**
     * 画面表示を記録します。
     * 
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        VmApp.getInstance().attachDataStore("接続確認番号の変更");
    }

    /**
     * 接続確認番号の変更が無事完了した旨を告げるメッセージダイアログの表示をします。
     */
    public void showChangeSuccessDialog() {
        VmMessageDialogFragment.newInstance("接続確認番号を変更しました。").show(
                getFragmentManager(), "VmMessageDialogFragment");
    }

    /**
     * 接続確認番号の形式が誤っている旨を告げるエラーダイアログの表示をします。
     */
    public void showInvalidIdDialog() {
        VmErrorMessageDialogFragment.newInstance("接続確認番号は5桁の数字で入力してください。").show(
                getFragmentManager(), "VmErrorMessageDialogFragment");
    }

    /**
     * 接続確認番号の変更をリクエストします。
     * 
     * @param connId 接続確認番号
     */
    protected void requestConnectionIdChange(String connId) {
        new RegistrationApi().changeVmConnectionId(connId, new ApiCallback(this) {
            @Override
            public void onError(int status, int apiResult, AsyncRequestTask error) {
                // Status 200 with apiResult 2 is treated as a validation error and shows the same
                // message as the local length check. Any other failure goes to ApiCallback's
                // default handling.
                if ((status == 200) && (apiResult == 2)) {
                    finishProgress();
                    AppLog.info("バリデーションエラーです。");
                    VmErrorMessageDialogFragment.newInstance("接続確認番号は5桁の数字で入力してください。").show(
                            getFragmentManager(), "VmErrorMessageDialogFragment");
                } else {
                    super.onError(status, apiResult, error);
                }
            }

            @Override
            public void onResponse(int status, ApiResponse response) {
                // The stored PIN and connection id come from the server response, not from the
                // entered text.
                Map<String, String> data = response.getMap();
                String pinCode = data.get("pinCode");
                String vmConnectionId = data.get("vmConnectionId");

                AppLog.debug(vmConnectionId);

                VmApp app = VmApp.getInstance();
                app.setAppPin(pinCode);
                app.setVmConnectionId(vmConnectionId);
                // The changed flag and the card setup come after the new PIN and
                // connection id are stored.
                app.setCardInfoChanged(true);

                VendingMachineController.getInstance().setup(getApplicationContext());

                // Progress is closed before the success dialog is shown.
                finishProgress();
                showChangeSuccessDialog();
            }
        });
    }
}
