/*
 * Proximity guide screen, built like the disconnected screen. onCreate binds the title texts, two
 * animated guide groups, the welcome header, a connect button that starts disabled and a close
 * footer. initView then wires the button to the controller's manual connect, syncs to current
 * availability and notifies the controller through onGuideShown. Availability changes swap which
 * title and which guide is visible and enable the button. A finished connection closes the screen,
 * while region, disconnect and several dialog callbacks only log.
 */
package jp.co.galrevik.vmapp.ui.vending;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.RoundFooterButtonLayout;
import jp.co.galrevik.vmapp.common.ScreenName2;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;

import unnamed.Logger;
import unnamed.OptionalUpdateDialog;
import unnamed.StatusBarHelper;
import unnamed.VendingMachineController;

public class VendingGuideActivity extends BaseActivity {
    public TextView titleGuide1;
    public TextView titleGuide2;

    public GuideViews closeGuide = new GuideViews();
    /**
     * nearbyGuide never gets a secondaryView, so only its GIF is toggled.
     */
    public GuideViews nearbyGuide = new GuideViews();

    public WelcomeHeaderView welcomeHeader;
    public VendingConnectButton connectButton;

    public RoundFooterButtonLayout footerButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarColor(this, "#fdf100");
        setContentView(R.layout.activity_vending_guide);

        titleGuide1 = this.findViewById(R.id.title_guide_1);
        titleGuide2 = this.findViewById(R.id.title_guide_2);

        closeGuide.primaryView = this.findViewById(R.id.vending_close_guide);
        Glide.with(this).asGif()
                .load(R.mipmap.app_04_000_ani)
                .into((ImageView) closeGuide.primaryView);

        closeGuide.secondaryView = this.findViewById(R.id.description_guide_1);

        nearbyGuide.primaryView = this.findViewById(R.id.vending_nearby_guide);
        // Both guide images get the same accessibility description.
        closeGuide.primaryView.setContentDescription(getResources().getString(R.string.descriptionConnectImage)
                            + getResources().getString(R.string.descriptionImage));
        nearbyGuide.primaryView.setContentDescription(getResources().getString(R.string.descriptionConnectImage)
                + getResources().getString(R.string.descriptionImage));

        Glide.with(this).asGif()
                .load(R.mipmap.app_04_001_ani)
                .into((ImageView) nearbyGuide.primaryView);

        welcomeHeader = this.findViewById(R.id.welcome_header);
        connectButton = this.findViewById(R.id.vending_connect);
        // Kept disabled until initView applies the controller's real availability.
        connectButton.setEnabled(false);

        footerButton = this.findViewById(R.id.btn_close_holder);
        footerButton.setTitle(getResources().getString(R.string.strVendingGuideCloseBtn));
        footerButton.setLeftIcon(R.mipmap.btn_close);
        footerButton.setOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.info("onClick: close");
                finish();
            }
        });

        // Runs last, after all views it touches are bound.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reports the screen twice: to the app's data store and as an analytics
        // screen-view event.
        VmApp.getInstance().attachDataStore(this, "自販機近接案内");
        AnalyticsTracker.logEvent(this, ScreenName2.SCREEN_VIEW_VM_PROXIMITY, null);
    }

    /**
     * Region entry and exit only log; the screen reacts to availability changes instead.
     */
    @Override
    public void didEnterRegion() {
        Logger.debug("didEnterRegion.");
    }

    @Override
    public void didExitRegion() {
        Logger.debug("didExitRegion.");
    }

    @Override
    public void didChangeButtonAvailable(boolean available) {
        Logger.debug("didChangeButtonAvailable. available=" + available);
        // The disconnected screen rewrites the first title's text; this screen instead toggles
        // which of the two titles is visible. Available shows titleGuide2 and the nearby GIF;
        // unavailable shows titleGuide1 and the close guide.
        if (available) {
            titleGuide1.setVisibility(View.GONE);
            titleGuide2.setVisibility(View.VISIBLE);
            closeGuide.setVisibility(View.INVISIBLE);
            nearbyGuide.setVisibility(View.VISIBLE);
        } else {
            titleGuide1.setVisibility(View.VISIBLE);
            titleGuide2.setVisibility(View.GONE);
            closeGuide.setVisibility(View.VISIBLE);
            nearbyGuide.setVisibility(View.INVISIBLE);
        }

        connectButton.setEnabled(available);
    }

    @Override
    public void showVendingGuideActivityOnReturnFromBackground() {
        // Suppresses the base behaviour of bringing up this guide on return from background, since
        // it is already shown.
        Logger.debug("近接案内表示中なので、表示はキャンセル。");
    }

    @Override
    public void showOptionalUpdateDialogFragmentIfExists(OptionalUpdateDialog fragment) {
        Logger.debug("showOptionalUpdateDialogFragmentIfExists start. fragment=" + fragment);
        Logger.debug("購買シーケンス離脱後に表示します。");
        // The update dialog is passed to VmApp instead of being shown during the guide.
        VmApp.getInstance().setAdjustHelper(fragment);
    }

    /**
     * This and the next two overrides log only, so dormant-user, ticket-expiry and news dialogs
     * are not shown over the guide.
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

    public final void initView() {
        // The listener is an empty anonymous implementation of WelcomeHeaderListener.
        welcomeHeader.setWelcomeHeaderListener(new WelcomeHeaderView.WelcomeHeaderListener() {
        });

        connectButton.setOnConnectClickListener(new VendingConnectButton.ConnectClickListener() {
            @Override
            public void onConnectClick() {
                Logger.info("onClick: vendingConnectButton");
                VendingMachineController.getInstance().connectManually();
            }
        });

        // The UI is synced to the current availability before the controller is told the guide is
        // shown.
        didChangeButtonAvailable(VendingMachineController.getInstance().isButtonAvailable());

        VendingMachineController.getInstance().onGuideShown();
    }

    /**
     * A disconnect only logs; the guide stays open.
     */
    @Override
    public void onDisConnect() {
        Logger.debug("onDisConnect.");
    }

    @Override
    public void onConnect() {
        Logger.debug("接続が完了したため、自販機近接案内は終了します。");
        // A reported connection finishes the guide, as the log message states.
        finish();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return super.onRetainCustomNonConfigurationInstance();
    }

    public class GuideViews {
        public View primaryView;
        public View secondaryView;

        /**
         * Same null handling as the disconnected screen's helper: a null primaryView skips both
         * views, and a null secondaryView stops after the primary.
         */
        public final void setVisibility(int visibility) {
            if (primaryView == null) return;
            primaryView.setVisibility(visibility);
            if (secondaryView == null) return;
            secondaryView.setVisibility(visibility);
        }
    }
}
