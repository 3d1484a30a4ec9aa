/*
 * Shows the drink-ticket guide after a ticket is gained. It reads the expiration text, colour code
 * and ticket id from the launching intent, fills the ticket and date views, and on first window
 * focus works out where the ticket lands and how large it becomes. With animation, DrinkTicketView
 * slides the ticket in, and the listener then fades in the top image, date frame and confirm
 * button. Without animation, the same end state is set directly. Confirm leads to a
 * product-exchanged screen for one machine type and otherwise to a ticket screen, and several
 * base-class hooks are overridden so that dialogs and screen changes stay suppressed here.
 */
package jp.co.galrevik.vmapp.ui.cokecard.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.RoundFooterButtonLayout;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.cokecard.CokeCardActivity;
import jp.co.galrevik.vmapp.ui.cvmproduct.CvmProductExchangedActivity;

import unnamed.AnimationUtil;
import unnamed.AppUtils;
import unnamed.FontUtil;
import unnamed.Logger2;
import unnamed.OptionalUpdateDialog;
import unnamed.StatusBarHelper;
import unnamed.VendingMachineController;
import unnamed.VibrateUtil;

public class DrinkTicketGetGuideActivity extends BaseActivity {
    /**
     * Expiration text from the intent. When it is null, the date views and the ticket's date area
     * are hidden.
     */
    public String expirationDateTime;
    public String expirationDateColorCode;
    /**
     * Defaults to 0 when the intent has no ticketsId extra. It is passed on later as a string
     * serial.
     */
    public Long ticketsId;
    public TextView imageTopView;
    public View confirmButton;
    public DrinkTicketView drinkTicketView;
    public View expirationDateText;
    public View expirationSeparator;
    public View fromText;
    public TextView drinkDateText;
    /**
     * Keeps a later focus gain, such as after a dialog closes, from running the ticket placement
     * again.
     */
    private boolean animationStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper.setStatusBarColor(this, "#32c462");
        setContentView(R.layout.activity_drink_ticket_get_guide);

        Intent intent   = getIntent();
        expirationDateTime   = intent.getStringExtra("expirationDatetime");
        expirationDateColorCode   = intent.getStringExtra("expirationDateColorCode");
        ticketsId   = intent.getLongExtra("ticketsId",0);

        imageTopView = findViewById(R.id.image_top);
        confirmButton = findViewById(R.id.confirm_drink_ticket);
        drinkTicketView = findViewById(R.id.drink_ticket);
        expirationDateText = findViewById(R.id.expiration_date_text);
        expirationSeparator = findViewById(R.id.expiration_separator);
        fromText = findViewById(R.id.from_text);
        RoundFooterButtonLayout close = findViewById(R.id.btn_close);
        close.setTitle(getString(R.string.strVendingGuideCloseBtn));
        close.setLeftIcon(R.mipmap.btn_close);
        close.setOnclick(this::onCloseClicked);
        drinkDateText = findViewById(R.id.text_drink_date);

        // Called after every view lookup, since setupTicketView uses all of these fields.
        setupTicketView();
    }

    @Override
    public void onResume() {
        super.onResume();
        VmApp.getInstance().attachDataStore(this, "ドリンクチケット獲得案内");
        // Runs on every resume, not only on the first display.
        VibrateUtil.vibrate(this, 4, 100L, 1);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Intent intent   = getIntent();
        // A missing extra means the animation plays.
        boolean playAnimation   = intent.getBooleanExtra("isNecessaryToPlayAnimation", true);
        // アクティビティの初回表示時のみアニメーション開始
        if (hasFocus && !animationStarted && !drinkTicketView.isAnimationDone()) {
            // Set right away so later focus gains skip this block even while the slide-in is still
            // running and isAnimationDone is still false.
            animationStarted = true;
            View root = findViewById(R.id.content);
            View date = findViewById(R.id.frame_date);

            // Measured sizes are read here because they are set once layout has run by focus time.
            // The start position centres the ticket in the root: a 1000 px root and a 600 px
            // ticket give 200.
            float ticketStartPos = (root.getMeasuredHeight() - drinkTicketView.getMeasuredHeight()) * 0.5f;
            // The free band between the bottom of the top image and the top of the date frame.
            float height = date.getTop() - imageTopView.getBottom();
            // Centres the unscaled ticket in that band. With image bottom 300, date top 900 and a
            // 500 px ticket: 300 + (600 - 500) / 2 = 350.
            float ticketEndPos = imageTopView.getBottom() + (height - drinkTicketView.getMeasuredHeight()) * 0.5f;
            // The scale fills 90% of the band: 600 / 500 * 0.9 = 1.08.
            float ticketEndScale = (height / drinkTicketView.getMeasuredHeight()) * 0.9f;

            if(playAnimation) {
                drinkTicketView.animateIn(ticketStartPos, ticketEndPos, ticketEndScale);
            }else {
                // Sets the end state with no animation. As on the animated path, the confirm
                // button stays hidden while a payment is pending.
                drinkTicketView.setVisibility(View.VISIBLE);
                drinkTicketView.setY(ticketEndPos);
                drinkTicketView.setScaleX(ticketEndScale);
                drinkTicketView.setScaleY(ticketEndScale);
                imageTopView.setVisibility(View.VISIBLE);
                date.setVisibility(View.VISIBLE);
                if(VmApp.getInstance().isPaymentPending()){
                    confirmButton.setVisibility(View.INVISIBLE);
                }else{
                    confirmButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 画面を閉じる。
     * @param v 呼び出し元のボタン等
     */
    private void onCloseClicked(final View v) {
        finish();
    }

    /**
     * チケット確認ボタンがタップされた場合、CokeCardActivityに遷移する。
     * @param v 呼び出し元
     */
    public final void onConfirmClicked(final View v) {
        // The CVM machine type goes to the product-exchanged screen with the controller's
        // transaction id and closes this guide. Every other type checks readiness and continues
        // below.
        final VendingMachineController controller = VendingMachineController.getInstance();
        boolean isConnected   = controller.isConnected2();
        if (controller.getStrictVmType() == VendingMachineController.MachineType.CVM) {
            Intent nextIntent = new Intent(VmApp.getAppContext(), CvmProductExchangedActivity.class);
            nextIntent.putExtra("othwid_key", controller.transactionId);
            nextIntent.putExtra("isPurchased", true);
            startActivity(nextIntent);
            this.finish();
            return;
        } else {
            VendingMachineController.getInstance().checkReadiness();
            // On the non-CVM path the connection flag handed on is false, whatever isConnected2
            // returned.
            isConnected = false;
        }

        // ドリンクチケットの情報を見せる画面に遷移
        Logger2.warn("チケット一覧の表示 ticketsId=" + ticketsId);
        Intent intent = new Intent(VmApp.getAppContext(), CokeCardActivity.class);
        // The id is sent as a string, so the 0 from a missing extra becomes "0".
        intent.putExtra("ticketSerial", String.valueOf(ticketsId));
        intent.putExtra("isVmConnected", isConnected);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * ドリンクチケットの表示内容をセット.
     */
    public final void setupTicketView() {

        // A null expiration hides the four date views with INVISIBLE, which keeps their space so
        // the layout does not shift. Otherwise the text is set in the regular font.
        if (expirationDateTime == null) {
            expirationDateText.setVisibility(View.INVISIBLE);
            expirationSeparator.setVisibility(View.INVISIBLE);
            fromText.setVisibility(View.INVISIBLE);
            drinkDateText.setVisibility(View.INVISIBLE);
        } else {
            expirationDateText.setVisibility(View.VISIBLE);
            expirationSeparator.setVisibility(View.VISIBLE);
            fromText.setVisibility(View.VISIBLE);
            drinkDateText.setText(expirationDateTime);
            FontUtil.setFont(drinkDateText, FontUtil.FontStyle.REGULAR);
        }

        drinkTicketView.setDrinkTicketListener(new DrinkTicketView.DrinkTicketListener() {
            @Override
            public void onSlideInEnd() {
                // Waits 100 ms after the slide-in before fading in the surrounding views, while
                // the ticket's settle animation is already running.
                new Handler().postDelayed(this::animateTicketAway, 100);
            }

            @Override
            public void onTicketSettled() {
            }

            private void animateTicketAway() {
                AnimationUtil.fadeIn(imageTopView, 500).start();
                AnimationUtil.fadeIn(findViewById(R.id.frame_date), 500).start();
                // While a payment is pending, the confirm button stays hidden, as on the static
                // path.
                if(VmApp.getInstance().isPaymentPending()){
                    confirmButton.setVisibility(View.INVISIBLE);
                }else {
                    AnimationUtil.fadeIn(confirmButton, 500).start();
                }
            }
        });
        // A null date makes the ticket hide its own date area too.
        drinkTicketView.setDate(expirationDateTime);

        // The colour is applied only when the code is present and passes AppUtils.isHexColor.
        // Otherwise the layout's colours stay as they are.
        if(expirationDateColorCode != null && AppUtils.isHexColor(expirationDateColorCode)){
            drinkTicketView.setTextDateTopColor(expirationDateColorCode);
        }
        confirmButton.setOnClickListener(this::onConfirmClicked);
    }
    /**
     * Changes in button availability are ignored on this screen, and only a log line is written.
     */
    @Override
    public void didChangeButtonAvailable(final boolean available) {
        Logger2.log("チケット獲得案内では処理をスキップする。");
    }
    @Override
    public void dismissMustBuyDialogAndShowNewOneIfNecessary() {
        Logger2.log("dismissMustBuyDialogAndShowNewOneIfNecessary.");
        Logger2.log("チケット獲得案内ではMustBuyダイアログを表示しない");
    }
    @Override
    public void showOptionalUpdateDialogFragmentIfExists(final OptionalUpdateDialog fragment) {
        Logger2.log("showOptionalUpdateDialogFragmentIfExists start. fragment=" + fragment);
        Logger2.log("購買シーケンス離脱後に表示します。");
        // The optional update dialog is stored with setAdjustHelper instead of being shown on this
        // screen.
        VmApp.getInstance().setAdjustHelper(fragment);
    }
    @Override
    public void showVendingConnectedActivity() {
        Logger2.log("showVendingConnectedActivity.");
        Logger2.log(getClass().getSimpleName() + "では呼ばない。");
    }
    @Override
    public void showVendingGuideActivityOnReturnFromBackground() {
        Logger2.log("チケット獲得案内表示中なので、表示はキャンセル。");
    }
    /**
     * The news, expiration-reminder and dormant-user dialogs are suppressed here, and each hook
     * only logs a warning.
     */
    @Override public void showVmNewsDialogFragment(String message) {
        Logger2.warn("新着ニュースを知らせるダイアログは表示させない");
    }
    @Override public void showVmTicketExpirationReminderDialogFragment(String message) {
        Logger2.warn("チケット有効期限の案内ダイアログは表示させない");
    }
    @Override public void showVmDormantUserDialogFragment(String message) {
        Logger2.warn("休眠ユーザー向けの案内ダイアログは表示させない");
    }
}
