/*
 * Shows the migration-complete screen with a header, a profile button and a back view. The profile
 * button opens the profile screen. The back key's down event and the back view both call
 * finishAndBack, which goes to the home page rather than to the previous screen. The key event is
 * still passed to the base dispatch afterwards. On each resume the activity attaches itself to the
 * VmApp data store under this screen's own label.
 */
package jp.co.galrevik.vmapp.ui.support;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;
import jp.co.galrevik.vmapp.ui.mypage.profile.ProfileActivity;

import unnamed.ClickListener;
import unnamed.Logger2;

public class MigrationActivity extends BaseActivity {
    /**
     * バックキー押下時
     * @param event キーイベント
     * @return 結果
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finishAndBack();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 戻るボタン押下時
     */
    @Override
    public void finishAndBack() {
        // Unlike the login-complete screen, which returns to a target activity, back here always
        // leads to the home page.
        this.showHomePage();
    }

    /**
     * アクティビティ生成
     * @param savedInstanceState 保存状態
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_migration);
        this.setupHeaderMenu(
                VmHeaderLayout.LeftButton.BACK,
                getString(R.string.migrationActivityCompleteTitle),
                VmHeaderLayout.RightButton.NONE);


        // Both click listeners are bound once per created instance, right after the layout is
        // inflated, because findViewById needs the views to exist.
        this.findViewById(R.id.profileEditButton).setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(final View viewValue) {
                Logger2.logEvent("プロフィール設定画面に遷移します。");
                final Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        this.findViewById(R.id.back).setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(final View viewValue) {
                finishAndBack();
            }
        });
    }

    /** アクティビティ再開時 */
    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume and passes this activity together with the label that
        // identifies this screen.
        VmApp.getInstance().attachDataStore(this, "マイグレーション　完了");
    }
}
