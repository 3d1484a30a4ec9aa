/*
 * Shows a notice that a purchase is delayed, with a close button that leaves through
 * finishAndBack. While it is on screen, the base activity's prompt hooks are overridden so that
 * the must-buy, ticket-expiry, dormant-user and news dialogs and the switch to the
 * vending-connected screen only log. An optional update dialog is handed to VmApp to be shown
 * later.
 */
package jp.co.galrevik.vmapp.ui.vending;

import android.os.Bundle;
import android.view.View;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;

import kotlin.jvm.internal.Intrinsics;
import unnamed.Logger2;
import unnamed.OptionalUpdateDialog;
import unnamed.PurchaseDelayBinding;
import unnamed.StatusBarHelper;

public final class PurchaseDelayActivity extends BaseActivity {

    /**
     * Assigned in onCreate from the inflated layout; it stays null until then.
     */
    public PurchaseDelayBinding binding;

    @Override
    public void dismissMustBuyDialogAndShowNewOneIfNecessary() {
        // Only logs. The second message records that must-buy dialogs are not shown while the
        // delay screen is up.
        Logger2.info("dismissMustBuyDialogAndShowNewOneIfNecessary.");
        Logger2.info("遅延画面表示中はMustBuyダイアログを表示しない");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PurchaseDelayBinding binding = PurchaseDelayBinding.inflate(getLayoutInflater());
        this.binding = binding;

        // Sets the status bar colour before the content view is attached.
        StatusBarHelper.setStatusBarColor(this, "#32c462");
        setContentView(binding.getRoot());


        binding.closeButton.setTitle(this.getString(R.string.strVendingGuideCloseBtn));
        binding.closeButton.setOnclick(v -> finishAndBack());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this screen under its stamp-delay guidance label each time the activity returns
        // to the foreground.
        VmApp.getInstance().attachDataStore(this, "スタンプ遅延案内");

    }

    @Override
    public void showOptionalUpdateDialogFragmentIfExists(OptionalUpdateDialog fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Logger2.info("showOptionalUpdateDialogFragmentIfExists start. fragment=" + fragment);
        Logger2.info("購買シーケンス離脱後に表示します。");
        // The fragment is not shown here but stored in VmApp; the log says it appears once the
        // purchase sequence has been left.
        VmApp.getInstance().setAdjustHelper(fragment);
    }

    @Override
    public void showVendingConnectedActivity() {
        Logger2.info("showVendingConnectedActivity.");
        Logger2.info(PurchaseDelayActivity.class.getSimpleName() + "では呼ばない。");
    }

    @Override
    public void showVmTicketExpirationReminderDialogFragment(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // Like the other suppressed hooks, this checks its argument first, so a null message
        // throws before the warning is logged.
        Logger2.warning("チケット有効期限の案内ダイアログは表示させない");
    }

    @Override
    public void showVmDormantUserDialogFragment(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        Logger2.warning("休眠ユーザー向けの案内ダイアログは表示させない");
    }

    @Override
    public void showVmNewsDialogFragment(String newsId) {
        Intrinsics.checkNotNullParameter(newsId, "newsId");
        Logger2.warning("新着ニュースを知らせるダイアログは表示させない");
    }

    /**
     * Static helper with the same effect as the close button's lambda; the view argument is
     * ignored.
     */
    public static final void onCloseButtonClick(PurchaseDelayActivity activity, View view) {
        activity.finishAndBack();
    }
}
