/*
 * Shows the login-complete screen and, on every resume, refreshes the user's stored ticket ids.
 * onResume attaches the activity to the VmApp data store and shows a rating dialog if the
 * launching intent asks for one. It then calls loadTickets, which asks VendingMachineController
 * for tickets with onTicketsLoaded as the callback. That callback keeps only tickets of types 2, 0
 * and 16 through filterTickets, joins their ids and writes the same string to two fields on the
 * VmApp singleton. The back key and the back view both call finishAndBack, and the profile button
 * opens the profile screen.
 */
package jp.co.galrevik.vmapp.ui.support;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;
import jp.co.galrevik.vmapp.ui.mypage.profile.ProfileActivity;

import unnamed.BaseDialogFragment3;
import unnamed.BleConnectionEvent;
import unnamed.ClickListener;
import unnamed.Logger2;
import unnamed.RateDialogs;
import unnamed.TicketInfo;
import unnamed.VendingMachineController;

public class MemberLoginCompleteActivity extends BaseActivity {
    /**
     * 取得したチケットのうち対象のものを保存します。
     */
    public static void onTicketsLoaded(final BleConnectionEvent.Request event, final BleConnectionEvent.Response response) {
        ArrayList<TicketInfo> tickets = response.getTickets();

        // An empty response stores the same empty joined value as a non-empty response with no
        // matching ticket, so both stored values are overwritten either way.
        if (tickets.isEmpty()) {
            final String emptyStr = VmApp.joinIds(new ArrayList<TicketInfo>());
            VmApp.getInstance().setUserTicketsListData(emptyStr);
            VmApp.getInstance().setTicketListIds(emptyStr);
            return;
        }

        // Filtering keeps input order: tickets of types 0, 5 and 16 keep the first and third
        // before their ids are joined.
        String ticketsStr = VmApp.joinIds(filterTickets(tickets));

        VmApp.getInstance().setUserTicketsListData(ticketsStr);

        // Both fields always receive the identical string, so either one holds the same filtered
        // ids.
        VmApp.getInstance().setTicketListIds(ticketsStr);
    }

    /** 種別が 2, 0, 16 のチケットのみを抽出します。 */
    public static List<TicketInfo> filterTickets(final ArrayList<TicketInfo> tickets) {
        final List<TicketInfo> filtered = new ArrayList<>();

        for (final TicketInfo ticket : tickets) {
            // The type is boxed, so a null one is skipped before the int comparisons below would
            // unbox it and throw.
            if (ticket.type == null) {
                continue;
            }

            // Each comparison unboxes the value, so type 16 is kept and type 1 is dropped.
            if ((ticket.type == 2) || (ticket.type == 0) || (ticket.type == 16)) {
                filtered.add(ticket);
            }
        }

        return filtered;
    }

    /**
     * ユーザーチケット取得
     */
    public static void loadTickets(final BaseActivity activity) {
        // The activity is only null-checked; the fetch itself never uses it because the callback
        // is a static method.
        if (activity == null) {
            return;
        }
        // Only exceptions thrown while the fetch call runs are caught here; they are logged and
        // not rethrown, so onResume still finishes normally.
        try {
            // The method reference is the completion callback, and the second argument is passed
            // as null.
            VendingMachineController.getInstance().fetchDTickets(
                    MemberLoginCompleteActivity::onTicketsLoaded, null);
        } catch (Exception e) {
            Logger2.logError("ユーザチケット取得に失敗", e);
        }
    }

    /**
     * バックキー押下時
     * @param event キーイベント
     * @return 結果
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // finishAndBack runs on the key's down event only, and the event still reaches the base
        // dispatch afterwards.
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
        this.backToTheTargetActivity();
    }

    /**
     * アクティビティ生成
     * @param savedInstanceState 保存状態
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_member_login_complete);
        this.setupHeaderMenu(
                VmHeaderLayout.LeftButton.BACK,
                getString(R.string.titleMemberLoginCompleteActivity),
                VmHeaderLayout.RightButton.NONE);

        this.setupViews();
    }

    /** アクティビティ再開時 */
    @Override
    public void onResume() {
        super.onResume();
        Logger2.logInfo("onResume is called.");
        VmApp.getInstance().attachDataStore(this, "ログイン完了");

        // The extra defaults to false, so the dialog appears only when the launching intent sets
        // it. Because this runs in onResume, it appears again on each resume while that intent
        // keeps the flag.
        boolean isNecessaryToShowReviewFragment = getIntent().getBooleanExtra("IsNecessaryToShowReviewFragment", false);
        if (isNecessaryToShowReviewFragment) {
            final BaseDialogFragment3 dialogFragment = RateDialogs.createDialog();
            dialogFragment.show(getFragmentManager(), dialogFragment.getClass().getSimpleName());
        }

        // Tickets are fetched again on every resume, and each callback overwrites both stored id
        // fields.
        loadTickets(this);
    }

    /** アクティビティ開始時 */
    @Override
    public void onStart() {
        super.onStart();
        Logger2.logInfo("onStart is called.");
    }

    /** ビューを設定します。 */
    public final void setupViews() {
        Logger2.logInfo("setViewsForLoginUser is called.");

        this.findViewById(R.id.profileEditButton).setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(final View viewValue) {
                Logger2.logEvent("プロフィール設定画面に遷移します。");
                final Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                // The intent is built on the application context and carries
                // FLAG_ACTIVITY_NEW_TASK, but it is started through this activity.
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
}
