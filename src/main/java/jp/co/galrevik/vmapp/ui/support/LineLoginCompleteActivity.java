/*
 * Confirms a completed LINE login and offers three actions: open the profile editor, open the LINE
 * friend page after recording the event, or go back. Each resume records the screen with
 * attachDataStore and reloads tickets through MemberLoginCompleteActivity.loadTickets. Back
 * navigation, from the key or the button, goes through backToTheTargetActivity.
 */
package jp.co.galrevik.vmapp.ui.support;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zaltador.cokeon.R;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;
import jp.co.galrevik.vmapp.ui.mypage.profile.ProfileActivity;

import unnamed.ProfileAttribute;
import unnamed.ClickListener;
import unnamed.Logger3;
import unnamed.AnalyticsEvent5;

/**
 *###################################################
 *                LINE認証完了画面
 *###################################################
 */
public class LineLoginCompleteActivity extends BaseActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_line_login_complete);

        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, getString(R.string.titleLineLoginCompleteActivity), VmHeaderLayout.RightButton.NONE);

        findViewById(R.id.profileEditButton).setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                Logger3.debug("プロフィール設定画面に遷移します。");
                Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                // The activity is started from the application context, which requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        findViewById(R.id.addFriendCoke).setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                // First stores the friend-add marker with the login event label in VmApp's secure
                // data. It then logs an analytics event tagged FROM with the same label, and only
                // after that opens the page.
                VmApp.getInstance().updateSecureData("line-add-friend", "complete_KO", VmApp.getInstance().getGaLoginEventLabel());
                Map<ProfileAttribute, String> wFromAPP = new HashMap<>();
                wFromAPP.put(ProfileAttribute.FROM, VmApp.getInstance().getGaLoginEventLabel());
                AnalyticsTracker.logEvent(LineLoginCompleteActivity.this, AnalyticsEvent5.LOGIN_ADD_LINE_FRIEND, wFromAPP);
                // ACTION_VIEW with an https URI lets the system choose the LINE app or a browser
                // to open the page.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://line.me/ti/p/%40example-account"));
                startActivity(intent);
            }
        });

        findViewById(R.id.back).setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                finishAndBack();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger3.info("onStart is called.");
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger3.info("onResume is called.");

        VmApp.getInstance().attachDataStore(this, "LINE認証完了");

        // Runs on every resume, so tickets are reloaded each time the screen comes back.
        MemberLoginCompleteActivity.loadTickets(this);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // As in AppIDCheckActivity, only key-down triggers back navigation, and the event is still
        // passed on to the base class.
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
}
