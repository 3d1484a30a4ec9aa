/*
 * Hosts the stamp-earned screen: it inflates its content, fills in the message, date, name,
 * description and point texts, and sizes the stamp images to the display. playStampAnimation
 * starts the stamp animation in GetStampView, then posts runFinishAnimation on the main thread
 * after the returned duration plus 200 ms. That method fades in the message and bottom info, and
 * the end of that fade hands control to AnimationEndListener. The wallet and campaign flags, views
 * and URL are kept in fields and exposed through static getters that the listener reads later, so
 * the setters run before the animation ends.
 */
package jp.co.galrevik.vmapp.ui.cokecard.stamp;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import unnamed.AnimationUtil;

/**
 * スタンプ獲得レイアウト
 */
public class GetStampContentLayout extends FrameLayout {

    /**
     * StampAnimationエンドリスナ
     */
    public interface FinishListener {
        /**
         * アニメーションエンド
         */
        void onFinish();
    }

    /**
     * Image size as a fraction of 30% of the real display height, indexed by StampGroup ordinal in
     * onMeasure in the order G1, G2, G3_4, G5; its length must match the number of StampGroup
     * values.
     */
    private final static float[] SIZE_RATIOS = {0.65f, 0.45f, 0.4f, 0.35f};

    /**
     * Set only by setWalletPoints; AnimationEndListener reads it to decide whether to show the
     * wallet area and whether to add 500 ms to its wait.
     */
    private boolean walletVisible = false; // ウォレットポイント表示/非表示状態
    /**
     * Set only by setCampaignVisibility, which looks up the campaign views in the same call, so a
     * true value means campaignArea, coinImage and both campaign images have been assigned.
     */
    private boolean campaignVisible = false; // キャンペーンポイント表示/非表示状態
    /**
     * Assigned by setWalletPoints; when wallet points are hidden, AnimationEndListener reassigns
     * it through setWalletPointsArea.
     */
    private LinearLayout walletPointsArea; // ウォレットポイントエリア
    private LinearLayout campaignArea; // キャンペーンエリア
    private ImageView pointDesView; // ウォレットポイントdesc image
    private ImageView campaignPointsImage; // キャンペーンポイントimage
    private ImageView campaignKeyImage; // キャンペーンキーimage
    private ImageView coinImage; // ポイントコインimage
    private GetStampView stampView; // スタンプアイコンview
    /**
     * Stays null until setCampaignPointURL is called; a null or empty value hides the coin image
     * when the points appear.
     */
    private String campaignPointUrl; // キャンペーンポイントコインURL
    private TextView pointNumView;// ポイント数TextView
    /**
     * Bound to the main Looper, so runFinishAnimation, which starts view animators, runs on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GetStampContentLayout(@NonNull Context context) {
        this(context, null);
    }

    public GetStampContentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GetStampContentLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * These static accessors take the layout instance so AnimationEndListener can read the private
     * fields; each returns the field unchanged, so a view not yet looked up comes back null.
     */
    public static LinearLayout getCampaignArea(GetStampContentLayout layout) {
        return layout.campaignArea;
    }

    public static String getCampaignPointUrl(GetStampContentLayout layout) {
        return layout.campaignPointUrl;
    }

    public static ImageView getCoinImage(GetStampContentLayout layout) {
        return layout.coinImage;
    }

    public static ImageView getCampaignPointsImage(GetStampContentLayout layout) {
        return layout.campaignPointsImage;
    }

    public static ImageView getCampaignKeyImage(GetStampContentLayout layout) {
        return layout.campaignKeyImage;
    }

    public static boolean isCampaignVisible(GetStampContentLayout layout) {
        return layout.campaignVisible;
    }

    public static boolean isWalletVisible(GetStampContentLayout layout) {
        return layout.walletVisible;
    }

    public static ImageView getPointDesView(GetStampContentLayout layout) {
        return layout.pointDesView;
    }

    public static TextView getPointNumView(GetStampContentLayout layout) {
        return layout.pointNumView;
    }

    public static LinearLayout getWalletPointsArea(GetStampContentLayout layout) {
        return layout.walletPointsArea;
    }

    public static void setWalletPointsArea(GetStampContentLayout layout, LinearLayout area) {
        layout.walletPointsArea = area;
    }

    /**
     * Called from the constructor, so stampView is set before the first onMeasure, which resizes
     * its images.
     */
    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_get_stamp_content, this);
        stampView = findViewById(R.id.get_stamp);
    }

    /**
     * メッセージ表示。
     *
     * @param messageResId メッセージリソースID
     */
    public void setMessage(int messageResId) {
        ((TextView) findViewById(R.id.thanks_msg)).setText(messageResId);
    }

    /**
     * スタンプ日データ。
     *
     * @param data スタンプ日データ
     */
    public void setDate(String data) {
        ((TextView) findViewById(R.id.text_stamp_date)).setText(data);
    }

    /**
     * スタンプ名表示。
     *
     * @param name スタンプ名
     */
    public void setStampName(String name) {
        ((TextView) findViewById(R.id.text_stamp_title)).setText(name);
    }

    /**
     * スタンプ説明表示。
     *
     * @param description スタンプ説明
     */
    public void setStampDescription(String description) {
        ((TextView) findViewById(R.id.text_stamp_description)).setText(description);
    }

    /**
     * ウォレットポイント表示。
     *
     * @param isVisible ウォレットポイントVisibility
     * @param walletPoint ウォレットポイント
     */
    public void setWalletPoints(boolean isVisible, int walletPoint) {
        //ウォレットポイント初期化
        walletPointsArea = findViewById(R.id.walletPointsArea);
        pointNumView = findViewById(R.id.point_num_view);
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Oswald-Bold.ttf");
        pointNumView.setTypeface(tf);
        pointDesView = findViewById(R.id.point_des_view);
        ((TextView) findViewById(R.id.point_num_view)).setText(String.valueOf(walletPoint));
        walletVisible = isVisible;
        // When hidden, the area is set GONE at once; when visible, it is left as it is here, and
        // AnimationEndListener makes it VISIBLE after the finish fade-in.
        if (!walletVisible) {
            walletPointsArea.setVisibility(View.GONE);
        }
    }

    /**
     * キャンペーンポイントURL設定
     *
     * @param url キャンペーンポイントURL
     */
    public void setCampaignPointURL(String url) {
        campaignPointUrl = url;
    }

    /**
     * キャンペーンポイント表示
     *
     * @param isVisible キャンペーンポイントVisibility
     */
    public void setCampaignVisibility(boolean isVisible) {
        //キャンペーンポイント初期化
        View campaignPointsArea = findViewById(R.id.campaignPointsArea);
        campaignPointsImage = findViewById(R.id.campaignPointsImage);
        campaignKeyImage = findViewById(R.id.campaignKeyImage);
        campaignArea = findViewById(R.id.campaignArea);
        coinImage = findViewById(R.id.campaignPointsCoinImage);
        // campaignPointsArea is used only for hiding and is not kept; the other campaign views are
        // stored whether or not campaign points are shown.
        if (!isVisible) {
            campaignPointsArea.setVisibility(GONE);
        }
        campaignVisible = isVisible;
    }

    /**
     * スタンプアニメーション
     *
     * @param stampGroupIndex スタンプ数(1〜5)
     * @param stampType       スタンプ画像リソースID
     * @param interval        波画像リソースID
     * @param fromDegree      縮小しない場合のY方向オフセット
     * @param onStampAnimationFinishListener アニメーションエンドLister
     * @return スタンプアニメーション時間(ms)
     */
    public int playStampAnimation(int stampGroupIndex, int stampType, int interval, int fromDegree, FinishListener onStampAnimationFinishListener) {
        View measureSpace = findViewById(R.id.measure_space);
        // requestLayout only schedules a new pass, so the position and measured size read just
        // below come from the last completed layout of measure_space.
        requestLayout();
        // The arguments map onto startStampAnimation as follows: stampGroupIndex is the stamp
        // count, stampType the stamp image, interval the wave image and fromDegree the Y offset,
        // followed by the x, y, width and height of measure_space as the placement area.
        int animationTime = stampView.startStampAnimation(stampGroupIndex, stampType, interval, fromDegree,
                measureSpace.getX(), measureSpace.getY(), measureSpace.getMeasuredWidth(), measureSpace.getMeasuredHeight());
        // For example, with 3 stamps startStampAnimation returns 1100 + 2 * 100 = 1300 ms, so the
        // finish fade-ins start 1500 ms after this call.
        handler.postDelayed(() -> runFinishAnimation(onStampAnimationFinishListener), animationTime + 200);
        return animationTime;
    }

    /**
     * 完了表示アニメーション
     *
     * @param  onStampAnimationFinishListener アニメーションエンドLister
     */
    public final void runFinishAnimation(FinishListener onStampAnimationFinishListener) {
        // Both 500 ms fade-ins start together, but only the bottom_info set carries the listener,
        // so its end alone leads to the point display and onFinish.
        AnimationUtil.showAnimatorSet(findViewById(R.id.thanks_msg), 500).start();

        AnimatorSet animatorSet = AnimationUtil.showAnimatorSet(findViewById(R.id.bottom_info), 500);
        animatorSet.addListener(new AnimationEndListener(this, onStampAnimationFinishListener));
        animatorSet.start();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The stamp views are resized first so that super measures them at their final sizes.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        // For example, a real display height of 2400 px gives a scaleLength of 720, so stamps and
        // waves become 468 px for G1, 324 for G2, 288 for G3_4 and 252 for G5; getRealSize counts
        // the whole screen, system bars included.
        int scaleLength = (int) (point.y * 0.3);
        int i = 0;
        // i follows the enum order so each group picks its own ratio; the stamp and wave views of
        // a group get the same square size.
        for (GetStampView.StampGroup stampGroup : GetStampView.StampGroup.values()) {
            View[] stampViews = stampView.getStampViews(stampGroup);
            View[] waveViews = stampView.getWaveViews(stampGroup);
            final int imageWidth = (int) (scaleLength * SIZE_RATIOS[i]);
            for (View iv : stampViews) {
                ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
                // Layout params are replaced only when the size differs, because setLayoutParams
                // requests another layout and doing so on every measure would keep scheduling
                // passes.
                if (layoutParams.width != imageWidth || layoutParams.height != imageWidth) {
                    layoutParams.width = imageWidth;
                    layoutParams.height = imageWidth;
                    iv.setLayoutParams(layoutParams);
                }
            }
            for (View iv : waveViews) {
                ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
                if (layoutParams.width != imageWidth || layoutParams.height != imageWidth) {
                    layoutParams.width = imageWidth;
                    layoutParams.height = imageWidth;
                    iv.setLayoutParams(layoutParams);
                }
            }
            i++;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
