/*
 * onCreate binds two title texts, two guide groups with animated GIFs loaded through Glide, the
 * header, the connect button and a close footer. initConnectButton then wires the button to the
 * controller's manual connect and syncs the screen to the controller's current button
 * availability. didChangeButtonAvailable is the one place that switches between the closing layout
 * and the nearby layout and enables the button. Several base-class dialog and guide callbacks are
 * overridden to only log, so they show nothing here.
 */
package jp.co.galrevik.vmapp.ui.vending;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.RoundFooterButtonLayout;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;

import unnamed.Logger;
import unnamed.OptionalUpdateDialog;
import unnamed.StatusBarHelper;
import unnamed.VendingMachineController;

/**
 * Disconnected-state screen. The connect button follows the availability reported by
 * the vending machine controller, and a completed connection closes this screen.
 */
public class VendingDisconnectedActivity extends BaseActivity {
    public TextView titleGuide1;
    public TextView titleGuide2;

    /**
     * Only closeGuide gets a secondaryView in onCreate; nearbyGuide's stays null, so its
     * setVisibility affects the GIF alone.
     */
    public DisconnectedGuideViews closeGuide = new DisconnectedGuideViews();
    public DisconnectedGuideViews nearbyGuide = new DisconnectedGuideViews();

    public VendingDisconnectHeaderView headerView;
    public VendingConnectButton connectButton;

    public RoundFooterButtonLayout footerButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarColor(this, "#fdf100");
        setContentView(R.layout.activity_vending_disconnected);

        titleGuide1 = this.findViewById(R.id.title_guide_1);
        titleGuide2 = this.findViewById(R.id.title_guide_2);

        closeGuide.primaryView = this.findViewById(R.id.vending_close_guide);
        closeGuide.primaryView.setContentDescription(getResources().getString(R.string.descriptionConnectImage)
                            + getResources().getString(R.string.descriptionImage));
        Glide.with(this).asGif()
                .load(R.mipmap.app_04_000_ani)
                .into((ImageView) closeGuide.primaryView);
        closeGuide.secondaryView = this.findViewById(R.id.description_guide_1);

        nearbyGuide.primaryView = this.findViewById(R.id.vending_nearby_guide);
        Glide.with(this).asGif()
                .load(R.mipmap.app_04_001_ani)
                .into((ImageView) nearbyGuide.primaryView);

        headerView = findViewById(R.id.disconnect_header);
        connectButton = this.findViewById(R.id.vending_connect);
        // Disabled until initConnectButton reads the real availability at the end of onCreate.
        connectButton.setEnabled(false);

        footerButton = this.findViewById(R.id.btn_close_holder);
        footerButton.setTitle(getResources().getString(R.string.strVendingGuideCloseBtn));
        footerButton.setLeftIcon(R.mipmap.btn_close);
        footerButton.setOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Must run after every view above is bound, because the availability sync writes to the
        // titles, guides and button.
        initConnectButton();
    }

    /**
     * Overridden to log only, so the base dialog for dormant users is not shown on this screen;
     * the two overrides below do the same for the ticket expiry and news dialogs.
     */
    @Override
    public void showVmDormantUserDialogFragment(String message) {
        Logger.info("休眠ユーザー向けの案内ダイアログは表示させない");
    }

    @Override
    public void showVmTicketExpirationReminderDialogFragment(String message) {
        Logger.info("チケット有効期限の案内ダイアログは表示させない");
    }

    @Override
    public void showVmNewsDialogFragment(String message) {
        Logger.info("新着ニュースを知らせるダイアログは表示させない");
    }

    public final void initConnectButton() {
        headerView.setTitle(getString(R.string.titleVendingDisconnect));

        connectButton.setOnConnectClickListener(new VendingConnectButton.ConnectClickListener() {
            @Override
            public void onConnectClick() {
                Logger.info("onClick: vendingConnectButton");
                VendingMachineController.getInstance().connectManually();
            }
        });

        didChangeButtonAvailable(VendingMachineController.getInstance().isButtonAvailable());
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreenView();
        VendingMachineController vendingManager = VendingMachineController.getInstance();
        // Readiness is checked only when the controller already has a current machine; with none,
        // resuming just tracks the screen.
        if (vendingManager.getCurrentMachine() != null) {
            vendingManager.checkReadiness();
        }
    }

    @Override
    public void didChangeButtonAvailable(boolean available) {
        Logger.debug("didChangeButtonAvailable. available=" + available);
        // Available: disconnected title with the second title shown and the nearby GIF visible.
        // Unavailable: closing title, second title removed and the close guide shown. INVISIBLE
        // keeps a hidden guide's space, while GONE removes titleGuide2 from the layout.
        if (available) {
            titleGuide1.setText(R.string.strVendingDisconnectedTitle);
            titleGuide2.setVisibility(View.VISIBLE);
            closeGuide.setVisibility(View.INVISIBLE);
            nearbyGuide.setVisibility(View.VISIBLE);
        } else {
            titleGuide1.setText(R.string.strVendingClosingTitle);
            titleGuide2.setVisibility(View.GONE);
            closeGuide.setVisibility(View.VISIBLE);
            nearbyGuide.setVisibility(View.INVISIBLE);
        }

        // The button's enabled state follows the same flag, so a click reaches connectManually
        // only while available.
        connectButton.setEnabled(available);
    }

    @Override
    public void showVendingGuideActivityOnReturnFromBackground() {
        Logger.debug("切断画面表示中は、この処理で近接案内を上に出さない。");
    }

    @Override
    public void dismissMustBuyDialogAndShowNewOneIfNecessary() {
        Logger.debug("dismissMustBuyDialogAndShowNewOneIfNecessary.");
        Logger.debug("自販機切断完了画面ではMustBuyダイアログを表示しない");
    }

    @Override
    public void showOptionalUpdateDialogFragmentIfExists(OptionalUpdateDialog fragment) {
        Logger.debug("showOptionalUpdateDialogFragmentIfExists start. fragment=" + fragment);
        Logger.debug("購買シーケンス離脱後に表示します。");
        // The update dialog is handed to VmApp rather than shown on this screen.
        VmApp.getInstance().setAdjustHelper(fragment);
    }

    @Override
    public void onConnect() {
        Logger.debug("onConnect.");
        finish();
    }

    public final void trackScreenView() {
        VmApp.getInstance().attachDataStore(this,"自販機切断完了");
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return super.onRetainCustomNonConfigurationInstance();
    }

    public class DisconnectedGuideViews {
        public View primaryView;
        public View secondaryView;

        public final void setVisibility(int visibility) {
            // A null primaryView skips both views; a null secondaryView stops after the primary,
            // as happens for nearbyGuide.
            if (primaryView == null) return;
            primaryView.setVisibility(visibility);
            if (secondaryView == null) return;
            secondaryView.setVisibility(visibility);
        }
    }
}
