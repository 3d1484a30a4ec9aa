/*
 * Screen that fetches the user's invitation code with a status request, shows it, and shares it as
 * plain text. onCreate sets up the header and a share button that starts disabled, then calls
 * loadInvitationCode. Only when the response map holds a non-empty code does the callback store it
 * in invitationCode, fill the code text and enable the button. shareInvitationCode reads that
 * stored field, so the field and the enabled button are set together.
 */
package jp.co.galrevik.vmapp.ui.Invitefriends;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import unnamed.ApiResponse;
import unnamed.BaseActivityTask;
import unnamed.HttpAsyncTask;
import unnamed.VendingMachineApi;
import jp.co.galrevik.vmapp.api.model.MaintenanceType;

/**
 * 友だち紹介画面。自分の紹介コード（invitationCode）を取得して表示し、共有メニューで友だちに送る。
 */
public class InviteFriendsActivity extends BaseActivity {

    /** 取得した紹介コード。取得前は null */
    public String invitationCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, getString(R.string.strMenuInvite),
                VmHeaderLayout.RightButton.NONE);
        View shareButton = findViewById(R.id.inviteShareButton);
        // Stays disabled until a code arrives, so a tap made before the response does nothing;
        // shareInvitationCode also checks for null.
        shareButton.setEnabled(false);
        shareButton.setOnClickListener(v -> shareInvitationCode());
        loadInvitationCode();
    }

    @Override
    public void onResume() {
        super.onResume();
        VmApp.getInstance().attachDataStore(this, "友だち紹介");
    }

    public final void loadInvitationCode() {
        showProgress();
        new VendingMachineApi().postStatusRequest(new BaseActivityTask(this, this) {
            @Override
            public void onResponse(int statusCode, ApiResponse response) {
                // Each of the three callbacks closes the progress shown at the start before doing
                // anything else.
                finishProgress();
                String code = response.getMap().get("invitationCode");
                // An empty or missing code leaves invitationCode null and the button disabled, and
                // shows no message.
                if (TextUtils.isEmpty(code)) {
                    return;
                }
                invitationCode = code;
                ((TextView) findViewById(R.id.inviteCodeText)).setText(code);
                findViewById(R.id.inviteShareButton).setEnabled(true);
            }

            @Override
            public void onError(int statusCode, HttpAsyncTask task) {
                finishProgress();
                super.onError(statusCode, task);
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                finishProgress();
                super.onMaintenance(maintenanceType);
            }
        });
    }

    /** 紹介コードを共有メニューで送る。 */
    public final void shareInvitationCode() {
        if (invitationCode == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The code is passed as the format argument of the share text resource.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.coreInviteShareText, invitationCode));
        // The chooser uses the menu title and lets the user pick the target app each time.
        startActivity(Intent.createChooser(intent, getString(R.string.strMenuInvite)));
    }
}
