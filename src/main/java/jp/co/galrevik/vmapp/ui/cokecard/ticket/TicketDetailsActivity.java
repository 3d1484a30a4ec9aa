/*
 * Shows the details of one ticket that arrives as Intent extras, and lets the user use it or
 * present it depending on its category and on whether a vending machine is connected. onCreate
 * builds a TicketInfo from the extras and starts an asynchronous fetch of the card's tickets into
 * the app-wide ticket map. It shows the ticket image from the cache or downloads it, and uses a
 * layout listener to place the expiry text relative to the scaled image. onResume sets which
 * buttons are shown and which images they carry, then lets TicketActions refresh them. Clicks pass
 * a one-second guard and are routed to TicketActions.
 */
package jp.co.galrevik.vmapp.ui.cokecard.ticket;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.cocacoladigitalticket.CCCardDTicketReaderEmulationHelper;
import jp.co.galrevik.cocacoladigitalticket.CCDTicket;
import jp.co.galrevik.cocacolasdk.CCCard;
import jp.co.galrevik.cocacolasdk.CCError;
import jp.co.galrevik.vmapp.common.ImageCache;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.cokecard.product.ProductListActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import unnamed.AppLog;
import unnamed.VendingMachineController;
import unnamed.DialogAction;
import unnamed.DialogManager;
import unnamed.ImageLoadTask;
import unnamed.DateUtils;
import unnamed.ImageUtils;
import unnamed.TicketActions;
import unnamed.TicketInfo;

/**
 * チケット詳細Activity
 */
public class TicketDetailsActivity extends BaseActivity implements OnClickListener {

    /**
     * Offsets in dp measured against the placeholder image at its intrinsic size; applyMargins
     * scales them, so with scaleX 1.5 and density 2 the left margin becomes round(22*1.5*2) = 66
     * px.
     */
    private static final Rect TEXT_MARGIN = new Rect(22, 117, 0, 0);

    /**
     * Pixels per dp, read once in onCreate and used to turn dp margins into pixels.
     */
    protected float density;

    /**
     * Ratio of the ticket image view's width to the placeholder's intrinsic width; stays 0 until
     * updateScale runs on the first layout pass.
     */
    private float scaleX;

    /**
     * Height ratio, kept like scaleX, so vertical margins follow the image's vertical stretch
     * separately.
     */
    private float scaleY;

    /**
     * Used both as the size reference for the scale factors and as the target size when downloaded
     * ticket images are decoded.
     */
    protected Drawable placeholderDrawable;

    private ImageView ticketImage;

    private ImageButton presentButton;

    private ImageButton useButton;

    private ImageView buttonLine;

    /**
     * Built once in onCreate from Intent extras; updateButtons, onClick and refresh all branch on
     * its category.
     */
    private TicketInfo ticket;

    private TicketActions ticketActions = new TicketActions();

    /**
     * Set by onClick and cleared one second later, so taps within that window are ignored.
     */
    private boolean isTouchTicket = false;

    /**
     * Shared by the ticket view and both buttons, so touching any one of them dims all three
     * together as press feedback.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // タッチ処理
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // LightingColorFilter multiplies each colour channel by 0xCC/0xFF, about 80 %,
                    // and adds nothing.
                    ticketImage.setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0));
                    presentButton.setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0));
                    useButton.setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    ticketImage.clearColorFilter();
                    presentButton.clearColorFilter();
                    useButton.clearColorFilter();
                    break;
            }
            // Returning false leaves the event unconsumed, so the click listeners still receive
            // the tap.
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_details);
        setupHeaderMenu(VmHeaderLayout.LeftButton.NONE, null, VmHeaderLayout.RightButton.CLOSE);

        // 画面密度とプレースホルダ画像を取得する。
        density = getResources().getDisplayMetrics().density;
        // The trial ticket image doubles as the placeholder and the size reference.
        placeholderDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.drinktichet_onedrink_free, null);

        // Intentからチケット情報を取得する
        Intent intent = getIntent();
        // A missing extra falls back to -1 for the numeric fields and to null for the strings.
        Long ticketsId = intent.getLongExtra("ticketsId", -1L);
        Long trialTicketId = intent.getLongExtra("trialTicketId", -1L);
        Integer type = intent.getIntExtra("type", -1);
        Integer category = intent.getIntExtra("category", -1);
        Integer presentFlg = intent.getIntExtra("presentFlg", -1);
        String expirationDatetime = intent.getStringExtra("expirationDatetime");
        String ticketImageUrl = intent.getStringExtra("ticketImage");
        ticket = new TicketInfo(ticketImageUrl, expirationDatetime, type, category, presentFlg, ticketsId, trialTicketId, null, null);
        AppLog.info("ticketVO=" + ticket);

        // チケット
        View currentTicketView = findViewById(R.id.currentTicket);
        currentTicketView.setOnClickListener(this);
        // The ticket area handles both taps and the dimming feedback; the two buttons only get
        // their click listeners later, in updateButtons.
        currentTicketView.setOnTouchListener(touchListener);

        // 画像
        this.ticketImage = (ImageView) findViewById(R.id.ticketImage);

        // チケット有効期限テキスト
        final TextView expirationText = (TextView) findViewById(R.id.ticketExpirationDatetimeText);

        // レイアウト確定時の処理（有効期限表示の位置調整用）
        OnGlobalLayoutListener onGlobalLayoutListener = new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass and is never removed, so the scale is recomputed
                // before the margins whenever the image view changes size.
                updateScale(ticketImage);
                applyMargins(expirationText, TEXT_MARGIN);
            }
        };
        this.ticketImage.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        // New表示
        ImageView newTicket = (ImageView) findViewById(R.id.newTicket);

        // 所持チケット情報を取得
        loadDTickets();

        // チケット（画像・有効期限）表示
        if (ticket.type != null && ticket.type == 0) {
            // 本番チケット画像表示処理
            String imageKey = ticket.ticketImage;
            // The cache is keyed by the image URL string within the TICKET category.
            Bitmap bitmap = VmApp.getInstance().getImageCache(ImageCache.CacheCategory.TICKET, imageKey);
            if (bitmap != null) {
                // キャッシュあり
                AppLog.debug("キャッシュあり：" + imageKey);
                this.ticketImage.setImageBitmap(bitmap);
            } else {
                // キャッシュなし
                AppLog.debug("キャッシュなし：" + imageKey);
                // On a cache miss the image is fetched on the shared thread pool, so several
                // detail screens can download at once.
                new ImageLoadTask(ImageCache.CacheCategory.TICKET, this.ticketImage) {
                    @Override
                    public Bitmap download(String imageUrl) throws IOException {
                        // The bitmap is decoded against the placeholder's intrinsic width and
                        // height, keeping downloaded images on the same scale basis as
                        // updateScale.
                        return DateUtils.decodeBitmap(new URL(imageUrl), placeholderDrawable.getIntrinsicWidth(), placeholderDrawable.getIntrinsicHeight());
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ticket.ticketImage);
            }
        } else {
            // 体験チケット画像表示処理
            this.ticketImage.setImageResource(R.mipmap.drinktichet_onedrink_free);
        }

        // プレゼントボタン
        presentButton = (ImageButton) findViewById(R.id.presentTicketImageButton);
        // The touch listener is attached here for dimming; whether this button gets a click
        // listener depends on the category in updateButtons.
        presentButton.setOnTouchListener(touchListener);

        // 利用ボタン
        useButton = (ImageButton) findViewById(R.id.useTicketImageButton);
        useButton.setOnTouchListener(touchListener);

        // ボタンライン
        buttonLine = (ImageView) findViewById(R.id.ticketButtonLine);

        // チケット有効期限テキスト
        expirationText.setVisibility(View.VISIBLE);
        expirationText
                .setText(getString(R.string.ticketExpirationDatetimeText, ImageUtils.formatDateTime(ticket.expirationDatetime)));
        // Styling is applied after the text is set.
        ImageUtils.applyTextStyle(expirationText, VmApp.getAppContext(), 0, 5);
        newTicket.setVisibility(View.VISIBLE);
    }

    /**
     * 所持チケット情報を取得
     */
    private void loadDTickets() {

        // 接続されたカードを取得する。
        CCCard card = VendingMachineController.getInstance().getCard();

        // 所持チケット情報を取得
        CCCardDTicketReaderEmulationHelper.clearDTickets();
        // The helper's cached list is cleared first, so the callback reports a fresh read from the
        // card returned by the controller.
        CCCardDTicketReaderEmulationHelper.getDTickets(card,
                new CCCardDTicketReaderEmulationHelper.OnGetDTicketsListener() {
                    @Override
                    public void onGetDTickets(List<CCDTicket> ccdTicketList, CCError error) {
                        AppLog.trace();
                        AppLog.info("onGetDTickets ccdTicketList=" + ccdTicketList + ", error=" + error);
                        // A null or empty result leaves the app-wide ticket map unchanged; only
                        // error code 11 offers a retry, and any other error is just logged.
                        if (ccdTicketList == null || ccdTicketList.isEmpty()) {
                            // 所持チケットなし
                            AppLog.info("所持チケットがありません。");
                            if (error != null && error.getCode() == 11) {
                                AppLog.info("通信エラーによる取得失敗は、ダイアログを出してリトライ");
                                DialogManager.getInstance().showCommunicationErrorDialog(new DialogAction.DialogClickListener() {
                                    @Override
                                    public void onClick(DialogAction dialogAction, int which) {
                                        // A retry repeats the whole clear-and-fetch, so each
                                        // further code-11 failure shows the dialog again.
                                        TicketDetailsActivity.this.loadDTickets();
                                    }
                                });
                            }
                        } else {
                            AppLog.trace();
                            // The map is keyed by ticket serial, so if two tickets share a serial
                            // the later one in the list wins; the new map replaces the app-wide
                            // one.
                            Map<Long, CCDTicket> ccdTickets = new HashMap<Long, CCDTicket>();
                            for (CCDTicket ccdTicket : ccdTicketList) {
                                ccdTickets.put(ccdTicket.getTicketSerial(), ccdTicket);
                            }
                            VmApp.getInstance().setTicketMap(ccdTickets);
                        }
                    }
                });

    }

    @Override
    public void onStart() {
        super.onStart();

        // 画面名「チケット詳細」を通知
        VmApp.getInstance().attachDataStore("チケット詳細");
    }

    @Override
    public void onResume() {
        // updateButtons must run before refresh so TicketActions sees the visibility and listeners
        // chosen for the category.
        super.onResume();
        // 有効ボタンチェック
        updateButtons();
        // 再描写
        refresh();
        // 商品一覧画面を履歴から除く
        VmApp.activityTracker.finishActivitiesOf(ProductListActivity.class);
    }

    @Override
    public void onClick(View v) {
        AppLog.debug("onClick. ticketVO=" + ticket);
        // Repeated taps return here without restarting the timer, so the guard ends one second
        // after the first accepted tap.
        if (isTouchTicket) {
            AppLog.debug("isTouchTicket=true.");
            return;
        }
        // 連打防止
        isTouchTicket = true;
        // The Handler is created on the UI thread that delivers clicks, so the reset also runs
        // there and needs no synchronization.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppLog.debug("set isTouchTicket=false.");
                isTouchTicket = false;
            }
        }, 1000);
        switch (v.getId()) {
            case R.id.currentTicket://チケット
                // A null category falls through to break and does nothing; category 3 can only be
                // presented; every other category is used on a tap of the ticket itself.
                if (ticket.category == null) {
                    AppLog.debug("ticketVO.category is null.");
                } else if (ticket.category == 3) {
                    if (VendingMachineController.getInstance().isConnected()) {
                        // 自販機接続中は友達用チケットを利用できない
                        AppLog.debug("自販機接続中：友達用チケットは利用できません");
                        return;
                    } else {
                        AppLog.debug("自販機未接続：友達用チケットをプレゼントします");
                        ticketActions.presentTicket(this, ticket);
                        return;
                    }
                } else {
                    AppLog.debug("チケットを利用します");
                    ticketActions.useTicket(this, ticket);
                    return;
                }
                break;
            case R.id.presentTicketImageButton://プレゼント
                AppLog.debug("チケットをプレゼントします");
                // While connected the tap is dropped silently, which matches the "off" present
                // images that updateButtons shows in that state.
                if (VendingMachineController.getInstance().isConnected()) {
                    // 自販機接続中はプレゼントできない
                    AppLog.debug("自販機接続中：チケットをプレゼントできません");
                    return;
                } else {
                    AppLog.debug("自販機未接続：チケットをプレゼントします");
                    ticketActions.presentTicket(this, ticket);
                    return;
                }
            case R.id.useTicketImageButton://利用
                AppLog.debug("チケットを利用します");
                // No connection check is made here; the call goes straight to TicketActions.
                ticketActions.useTicket(this, ticket);
                return;
        }
    }

    /**
     * 自販機接続中かどうかでボタン有効無効を設定する
     */
    private void updateButtons() {

        // 自販機接続中かどうかでボタン有効無効を設定する
        if (ticket.category == null) {
            AppLog.debug("ticketVO.category is null...");
        } else if (ticket.category == 2) {
            // Category 2 shows only the use button, with its bright image when connected and its
            // "off" image otherwise.
            useButton.setVisibility(View.VISIBLE);
            useButton.setOnClickListener(this);
            presentButton.setVisibility(View.GONE);
            presentButton.setOnClickListener(null);
            buttonLine.setVisibility(View.GONE);
            // 接続中の場合は有効なボタン画像を表示する
            if (VendingMachineController.getInstance().isConnected()) {
                useButton.setImageResource(R.mipmap.drinkticket_btn_use_large);
            } else {
                useButton.setImageResource(R.mipmap.drinkticket_btn_use_large_off);
            }
        } else if (ticket.category == 3) {
            // Category 3 is the reverse: only the present button, with its "off" image when
            // connected.
            useButton.setVisibility(View.GONE);
            useButton.setOnClickListener(null);
            presentButton.setVisibility(View.VISIBLE);
            presentButton.setOnClickListener(this);
            buttonLine.setVisibility(View.GONE);
            // 接続中の場合は無効なボタン画像を表示する
            if (VendingMachineController.getInstance().isConnected()) {
                presentButton.setImageResource(R.mipmap.drinkticket_btn_present_large_off);
            } else {
                presentButton.setImageResource(R.mipmap.drinkticket_btn_present_large);
            }
        } else {
            // Any other category shows both buttons separated by the line, with the images swapped
            // according to the connection state.
            useButton.setVisibility(View.VISIBLE);
            useButton.setOnClickListener(this);
            presentButton.setVisibility(View.VISIBLE);
            presentButton.setOnClickListener(this);
            buttonLine.setVisibility(View.VISIBLE);
            // 接続中の場合はプレゼントボタンを無効、利用ボタンを有効な画像で表示する
            if (VendingMachineController.getInstance().isConnected()) {
                presentButton.setImageResource(R.mipmap.drinkticket_btn_present_off);
                useButton.setImageResource(R.mipmap.drinkticket_btn_use);
            } else {
                presentButton.setImageResource(R.mipmap.drinkticket_btn_present);
                useButton.setImageResource(R.mipmap.drinkticket_btn_use_off);
            }
        }

    }

    /**
     * ボタンの表示を更新する
     */
    public void refresh() {
        // TicketActions receives the views and may override what updateButtons set.
        ticketActions.refreshButtons(ticket, useButton, presentButton, buttonLine);
    }

    /**
     * Applies margins scaled to the displayed ticket image size.
     *
     * @param view   View.
     * @param margin Margins.
     */
    protected void applyMargins(View view, Rect margin) {
        // The cast requires the view's parent layout to supply MarginLayoutParams; any other type
        // throws ClassCastException.
        MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
        // Horizontal margins use scaleX and vertical ones use scaleY; for example, top 117 with
        // scaleY 1.2 and density 2 gives round(280.8) = 281 px.
        params.setMargins(Math.round(margin.left * scaleX * density),
                Math.round((margin.top) * scaleY * density),
                Math.round(margin.right * scaleX * density),
                Math.round((margin.bottom) * scaleY * density));
        // Setting the params again is what makes the new margins take effect on the next layout.
        view.setLayoutParams(params);
    }

    /**
     * Updates the scale from the view size relative to the placeholder image size.
     *
     * @param view View to measure.
     */
    protected void updateScale(View view) {
        int intrinsicWidth = placeholderDrawable.getIntrinsicWidth();
        int intrinsicHeight = placeholderDrawable.getIntrinsicHeight();
        int currentWidth = view.getWidth();
        int currentHeight = view.getHeight();

        // For example, a view 540 px wide over a placeholder 360 px wide gives scaleX 1.5; the
        // view is measured in pixels and the drawable in its own intrinsic units.
        scaleX = (float) currentWidth / (float) intrinsicWidth;
        scaleY = (float) currentHeight / (float) intrinsicHeight;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = false;
        switch (keyCode) {
            // Back closes only this screen and reports the key as handled.
            case KeyEvent.KEYCODE_BACK:
                AppLog.info("チケット明細画面を閉じる");
                this.finish();
                ret = true;
                break;
            default:
                // Other keys return false, so they count as unhandled.
                ret = false;
        }

        return ret;
    }

}
