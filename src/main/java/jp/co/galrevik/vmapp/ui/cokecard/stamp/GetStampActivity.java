/*
 * An Android activity that plays the stamp-award presentation after a purchase and then closes
 * itself. onCreate reads the intent extras, fills GetStampContentLayout, loads the stamp image and
 * requests the campaign URL. When the window first gains focus, the layout's stamp animation
 * plays, unless the count is zero. Then showStampOrFinish either runs the fade-out and light-frame
 * sequence for a granted special stamp or schedules a two-second finish. The close button, any key
 * event and the timer all end in checkTicketAndFinish, whose exitHandled flag lets the ticket
 * check run once before finish(). Most BaseActivity dialog and navigation hooks are overridden to
 * only log, so nothing else interrupts the presentation.
 */
package jp.co.galrevik.vmapp.ui.cokecard.stamp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.galrevik.vmapp.api.model.general.PurchaseInfoVO;
import jp.co.galrevik.vmapp.common.RoundFooterButton60dpLayout;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.common.FontFitTextView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConfettiBuilder;
import unnamed.OptionalUpdateDialog;
import unnamed.StatusBarHelper;
import unnamed.Logger2;
import unnamed.OptionalUpdateDialog;
import unnamed.VibrateUtil;
import com.bumptech.glide.request.RequestOptions;
import unnamed.ImageLoader;
import com.bumptech.glide.request.RequestOptions;

public class GetStampActivity extends BaseActivity {
    /**
     * 獲得したスタンプのドリンク
     */
    public static final int[] stampIcons = new int[]{
            R.mipmap.stamp_drink,
            R.mipmap.stamp_ko,
            R.mipmap.stamp_ga,
            R.mipmap.stamp_skb,
            R.mipmap.stamp_aquarius,
            R.mipmap.stamp_fa,
            R.mipmap.stamp_ilohas,
            R.mipmap.stamp_aya,
            R.mipmap.stamp_sprite,
            R.mipmap.stamp_drink,
            R.mipmap.stamp_cd,
            R.mipmap.stamp_kdn,
            R.mipmap.stamp_meguri,
            R.mipmap.stamp_drink,
            R.mipmap.stamp_kscw,
            R.mipmap.stamp_drink,
            R.mipmap.stamp_drink,
            R.mipmap.stamp_real,
            R.mipmap.stamp_mm,
            R.mipmap.stamp_drink,
            R.mipmap.stamp_costa,
            R.mipmap.stamp_ykn
    };

    /**
     * スタンプ + きらきらアニメーション フレームデータ
     */
    public static final int[] lightFrames = new int[]{
            R.mipmap.light_1,
            R.mipmap.light_2,
            R.mipmap.light_3
    };

    /**
     * 波紋エフェクトで表示させるドリンクのリソースID
     */
    public static final int[] rippleIcons = new int[]{
            R.mipmap.stamp_drink_ripple,
            R.mipmap.stamp_ko_ripple,
            R.mipmap.stamp_ga_ripple,
            R.mipmap.stamp_skb_ripple,
            R.mipmap.stamp_aq_ripple,
            R.mipmap.stamp_fa_ripple,
            R.mipmap.stamp_ilohas_ripple,
            R.mipmap.stamp_aya_ripple,
            R.mipmap.stamp_sprite_ripple,
            R.mipmap.stamp_drink_ripple,
            R.mipmap.stamp_cd_ripple,
            R.mipmap.stamp_kdn_ripple,
            R.mipmap.stamp_meguri_ripple,
            R.mipmap.stamp_drink_ripple,
            R.mipmap.stamp_kscw_ripple,
            R.mipmap.stamp_drink_ripple,
            R.mipmap.stamp_drink_ripple,
            R.mipmap.stamp_real_ripple,
            R.mipmap.stamp_mm_ripple,
            R.mipmap.stamp_drink_ripple,
            R.mipmap.stamp_costa_ripple,
            R.mipmap.stamp_ykn_ripple
    };

    /**
     * Assigned in onCreate from R.id.content; the campaign URL callback reads it through
     * getContentLayout, so that callback relies on onCreate having set it first.
     */
    public GetStampContentLayout contentLayout;
    // 演出終了後の動作が複数回呼び出されないようにフラグ管理する
    public boolean exitHandled = false;

    public ImageView stampGif;

    public TextView stampText;

    public TextView congratulations;

    public LinearLayout manyStamps;

    public ImageView stampOne;

    public ImageView stampTwo;

    public ImageView animFrameImage;

    public ImageView animImage;

    public FontFitTextView acquiredText;

    public FontFitTextView stampTime;

    /**
     * Keeps index 0 when brandStampId is outside the array, because onCreate swallows the
     * resulting exception.
     */
    public int stampIconRes = stampIcons[0];

    public int rippleIconRes = rippleIcons[0];

    // 終了時のチケット確認に渡すパラメータ
    public boolean isGettingTicket;
    /**
     * Read from the "othwid_key" extra and passed unchanged to checkDrinkTicketGet when exiting.
     */
    public String othwid;
    /**
     * The obtainNumber extra capped at 5; zero skips the content animation and goes straight to
     * showStampOrFinish, and the value also selects thanksTitles and the onResume tracking label.
     */
    public int obtainCount;

    /**
     * Ensures the animation starts only on the first focus gain, not each time a dialog or app
     * switch returns focus.
     */
    public boolean focusHandled = false;

    /**
     * Deserialized from the "specialStamps" extra; only the first element is ever read, and every
     * use checks for null or empty except startGrantAnimation, which is reached only after that
     * check.
     */
    public List<PurchaseInfoVO.SpecialStamp> specialStamps;

    /**
     * Indexed by obtainCount - 1, e.g. obtainCount 3 picks the triple message; the cap of 5 keeps
     * the index inside these five entries.
     */
    public final int[] thanksTitles = new int[]{
            R.string.strThanksTitleSingleMessage,
            R.string.strThanksTitleDoubleMessage,
            R.string.strThanksTitleTripleMessage,
            R.string.strThanksTitleQuadrupleMessage,
            R.string.strThanksTitleQuintupleMessage
    };

    private void onCloseClick(View v) {
        checkTicketAndFinish();
    }

    @Override
    public void didChangeButtonAvailable(boolean enabled) {
        Logger2.debug("スタンプ獲得演出では処理をスキップする。");
    }

    @Override
    public void dismissMustBuyDialogAndShowNewOneIfNecessary() {
        Logger2.debug("dismissMustBuyDialogAndShowNewOneIfNecessary.");
        Logger2.debug("スタンプ獲得演出中はMustBuyダイアログを表示しない");
    }

    /**
     * 送られたスタンプを獲得したら演出を行い、そうでなければ終了処理を行う。
     */
    public final void showStampOrFinish() {
        if (specialStamps != null
                && specialStamps.size() > 0
                && specialStamps.get(0).getStampGrantCount().intValue() >= 1) {
            startGrantAnimationOnUi();
        } else {
            finishAfterDelay();
        }
    }

    /**
     * 終了処理を行う。
     */
    public final synchronized void checkTicketAndFinish() {
        if (exitHandled) {
            Logger2.debug("終了処理を呼び出し済みなのでスキップ。");
        } else {
            exitHandled = true;

            checkDrinkTicketGet(isGettingTicket, othwid, GetStampActivity.this::onTicketFinished);
        }
    }

    /**
     * キャンペーンポイントのURL取得
     */
    public final void loadCampaignPointUrl() {
        // Expects a JSON body with a "url" string; an empty response, a missing key or a parse
        // error leaves the layout without a URL, and a failed request is ignored.
        CampaignPointUrlApi.Companion.getInstance().fetch(new CampaignPointUrlApi.Callback() {
            @Override
            public void onSuccess(@Nullable String response) {
                if (TextUtils.isEmpty(response)) {
                    return;
                }

                try {
                    JSONObject json = new JSONObject(response);
                    getContentLayout(GetStampActivity.this).setCampaignPointURL(json.getString("url"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure() {
            }
        });
    }


    /**
     * Must run after setContentView and before loadStampImage and the text setters in onCreate,
     * which use these fields.
     */
    public void bindViews() {
        stampGif = this.findViewById(R.id.stamp_gif);

        animFrameImage = this.findViewById(R.id.anim_frame_image);

        stampText = this.findViewById(R.id.stamp_text);

        congratulations = this.findViewById(R.id.congratulations);

        manyStamps = this.findViewById(R.id.many_stamps);

        stampOne = this.findViewById(R.id.stamp_one);

        stampTwo = this.findViewById(R.id.stamp_two);

        animImage = this.findViewById(R.id.anim_image);

        acquiredText = this.findViewById(R.id.stamp_acquiredText);

        stampTime = this.findViewById(R.id.stamp_time);
    }

    public final void onTicketFinished() {
        Logger2.debug("OnGetUserTicketListener.onFinish");
        finish();
    }

    /**
     * Hides the light frames; for two or more granted stamps it swaps the single animated image
     * for the row holding stampOne and stampTwo before the delayed exit.
     */
    public final void onAnimationFinished(int grantedCount) {
        animFrameImage.setVisibility(View.GONE);

        if (grantedCount > 1) {
            animImage.setVisibility(View.GONE);
            manyStamps.setVisibility(View.VISIBLE);
        }

        finishAfterDelay();
    }

    /**
     * 2秒後、Activityが終了中でなければ終了処理を行う。
     */
    public void finishAfterDelay() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    finishFromActivity(GetStampActivity.this);
                }
            }
        }, 2 * 1000);
    }

    /**
     * Third step of the grant sequence: it vibrates, plays lightFrames over animFrameImage and,
     * when the frames end, calls onAnimationFinished with the same count.
     */
    public final void playLightAnimation(int grantedCount) {
        VibrateUtil.vibrate(this, 4, 100L, 2);
        ConfettiBuilder.FrameAnimation config = ConfettiBuilder.getInstance().create(animFrameImage, lightFrames);
        config.setFps(10);
        config.setRepeatCount(1);
        config.setOnFinishListener(() -> onAnimationFinished(grantedCount));
        config.start();
        // Made visible only after the frame animation has been configured and started.
        animFrameImage.setVisibility(View.VISIBLE);

    }

    /**
     * The chain runs fadeOutStampViews, then playLightAnimation, then onAnimationFinished, then
     * finishAfterDelay; the tracking event is sent as soon as the fade starts, not after it ends.
     */
    public final void startGrantAnimation() {
        StampAnimationController controller = new StampAnimationController();
        // Safe to read index 0 here only because showStampOrFinish has already checked that the
        // list is non-empty with a count of at least 1.
        int grantedCount = specialStamps.get(0).getStampGrantCount().intValue();

        controller.setFinishCallback(() -> playLightAnimation(grantedCount));
        controller.fadeOutStampViews(congratulations, acquiredText, stampTime, stampText, stampGif, contentLayout, animImage);

        trackStampAcquired(grantedCount);
    }

    /**
     * Shows stamp_loading until the download completes; with no stamps or an empty URL the three
     * image views keep their layout defaults.
     */
    public void loadStampImage() {
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.stamp_loading);

        if (specialStamps != null && specialStamps.size() > 0) {
            String imageUrl = specialStamps.get(0).getImageUrl();

            if (!TextUtils.isEmpty(imageUrl)) {
                loadImageInto(options, imageUrl);
            }
        }
    }

    /**
     * The same URL goes into all three views so that whichever one onAnimationFinished leaves
     * visible already holds the image.
     */
    public void loadImageInto(RequestOptions options, String imageUrl) {
        ImageLoader.load(animImage, options, imageUrl, this, getApplicationContext());
        ImageLoader.load(stampOne, options, imageUrl, this, getApplicationContext());
        ImageLoader.load(stampTwo, options, imageUrl, this, getApplicationContext());
    }

    /**
     * A count of 1 or less sends the single label and anything larger sends the doubled label,
     * each suffixed with the first stamp's name.
     */
    public void trackStampAcquired(int grantedCount) {
        if (grantedCount <= 1) {
            VmApp.getInstance().attachDataStore(this, "+1スタンプ獲得演出_" + specialStamps.get(0).getName());
        } else {
            VmApp.getInstance().attachDataStore(this, "+1スタンプ獲得演出（2倍）_" + specialStamps.get(0).getName());
        }
    }

    /**
     * Lets showStampOrFinish be called from any thread while the view changes in
     * startGrantAnimation run on the main thread.
     */
    public final void startGrantAnimationOnUi() {
        runOnUiThread(this::startGrantAnimation);
    }

    // ------------------------------------------- BaseActivity 実装
    // -------------------- Dialog関連
    @Override
    public void showOptionalUpdateDialogFragmentIfExists(OptionalUpdateDialog fragment) {
        Logger2.debug("showOptionalUpdateDialogFragmentIfExists start. fragment=" + fragment);
        Logger2.debug("購買シーケンス離脱後に表示します。");
        VmApp.getInstance().setAdjustHelper(fragment);    // 購買シーケンス終了時に表示させる
    }

    @Override
    public void showVmNewsDialogFragment(String vmNewsId) {
        Logger2.info("新着ニュースを知らせるダイアログは表示させない");
    }

    @Override
    public void showVmDormantUserDialogFragment(String dormantUserId) {
        Logger2.info("休眠ユーザー向けの案内ダイアログは表示させない");
    }

    @Override
    public void showVmTicketExpirationReminderDialogFragment(String alertId) {
        Logger2.info("チケット有効期限の案内ダイアログは表示させない");
    }


    // -------------------- その他
    @Override
    public void showVendingGuideActivityOnReturnFromBackground() {
        Logger2.debug("スタンプ獲得演出表示中なので、表示はキャンセル。");
    }

    @Override
    public void showVendingConnectedActivity() {
        Logger2.debug("showVendingConnectedActivity.");
        Logger2.debug(this.getClass().getSimpleName() + "では呼ばない。");
    }

    /**
     * Any key event, down or up, starts the exit, and the flag makes repeats no-ops; super is not
     * called, so views never receive key events.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        checkTicketAndFinish();
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setUpNavigationBarBack(this, "#32c462");
        setContentView(R.layout.activity_get_stamp);

        // スタンプ画像を表示するのに必要なパラメータを取得
        if (getIntent().hasExtra("specialStamps")) {
            // Unchecked cast of the serialized list; when the extra is absent the field stays
            // null.
            specialStamps = (List<PurchaseInfoVO.SpecialStamp>) getIntent()
                    .getSerializableExtra("specialStamps");
        }

        bindViews();
        loadStampImage();

        Intent intent = getIntent();
        othwid = intent.getStringExtra("othwid_key");
        isGettingTicket = getIntent().getBooleanExtra("isGettingTicket", false);

        // Defaults to 1 stamp when the caller omits the count.
        int obtainNumber = getIntent().getIntExtra("obtainNumber", 1);
        int walletPoint = getIntent().getIntExtra("wallet_point_key", 0);

        if (obtainNumber > 5) {
            obtainCount = 5;    // スタンプ演出は5回まで
        } else {
            obtainCount = obtainNumber;
        }

        // Default 19 maps to the generic drink icon in both icon arrays.
        int brandStampId = getIntent().getIntExtra("brandStampId", 19);
        String brandName = getIntent().getStringExtra("brandName");

        // スタンプの内容は内訳が複数の場合のみ表示する
        String stampDescription = (obtainNumber > 1) ?
                getIntent().getStringExtra("reason") : null;

        String date = getIntent().getStringExtra("acquisitionDate");
        if (specialStamps != null && specialStamps.size() > 0) {
            PurchaseInfoVO.SpecialStamp specialStamp = specialStamps.get(0);

            if (!TextUtils.isEmpty(specialStamp.getReason())) {
                acquiredText.setText(specialStamp.getReason());
            }

            // Falls back to the date alone; with a name it becomes name + stamp suffix, then a
            // line break, then the date.
            String stampTimeText = date;
            if (!TextUtils.isEmpty(specialStamp.getName())) {
                stampTimeText = specialStamp.getName() + getString(R.string.strStamp) + "\n" + date;
            }

            stampTime.setText(stampTimeText);
        }

        // An id outside 0..21 throws ArrayIndexOutOfBoundsException, which is caught so both icons
        // keep their index-0 defaults; equal array lengths mean both lookups succeed or fail
        // together.
        try {
            stampIconRes = stampIcons[brandStampId];
            rippleIconRes = rippleIcons[brandStampId];
        }
        catch (RuntimeException ignored) {
        }

        String stampName = brandName + getString(R.string.stampDetailStamp);
        contentLayout = findViewById(R.id.content);
        contentLayout.setStampName(stampName);

        // Maps obtainCount 0 to the single message, and otherwise count n to index n - 1, e.g. 2
        // becomes index 1.
        final int thankIndex = (obtainCount == 0) ? 0 : obtainCount - 1;
        contentLayout.setMessage(thanksTitles[thankIndex]);
        contentLayout.setDate(date);
        contentLayout.setStampDescription(stampDescription);
        // Any positive balance enables the wallet display; zero or negative hides it.
        boolean isWalletPoint = walletPoint > 0;
        contentLayout.setWalletPoints(isWalletPoint, walletPoint);
        contentLayout.setCampaignVisibility(getIntent().getBooleanExtra("isGrantCampaignPoints", false));


        // 閉じるボタン設定
        RoundFooterButton60dpLayout btnClose = findViewById(R.id.btn_close);
        btnClose.setContentDescription(getString(R.string.strVendingGuideCloseBtn) + getString(R.string.descriptionButton));
        btnClose.setTitle(getString(R.string.strVendingGuideCloseBtn));
        btnClose.setLeftIcon(R.mipmap.btn_close);
        btnClose.setOnclick(this::onCloseClick);

        // キャンペーンポイントのURL
        loadCampaignPointUrl();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; e.g. obtainCount 3 sends the bonus label with 3 formatted in, and
        // 0 sends nothing.
        if (obtainCount != 0) {
            if (obtainCount == 1) {
                VmApp.getInstance().attachDataStore(this, "スタンプ獲得演出");
            } else {
                VmApp.getInstance().attachDataStore(this, String.format(Locale.JAPAN, "スタンプ獲得演出_ボーナス（%d倍）", obtainCount));
            }
        }
        VibrateUtil.vibrate(this, 4, 100L, 1);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !focusHandled) {
            if (obtainCount == 0) {
                showStampOrFinish();
            } else {
                View contentView = findViewById(R.id.content);
                // Shifts the animation up by one percent of the content height, e.g. a measured
                // height of 800 px gives offsetY -8.
                float amount = 0.01f * contentView.getMeasuredHeight();
                int offsetY = -(int) amount;
                contentLayout.playStampAnimation(
                        obtainCount, stampIconRes, rippleIconRes,
                        offsetY, this::showStampOrFinish
                );
            }
            focusHandled = true;
        }
    }

    public static GetStampContentLayout getContentLayout(GetStampActivity activity) {
        return activity.contentLayout;
    }

    public static void finishFromActivity(GetStampActivity activity) {
        activity.checkTicketAndFinish();
    }
}
