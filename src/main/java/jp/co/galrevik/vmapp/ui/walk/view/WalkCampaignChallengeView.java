/*
 * Shows one walk campaign as a card. bindData cancels any image load still running for the
 * previous campaign, stores the new WalkCampaign and calls updateView. updateView resets every
 * part, then fills in the dates, title, thumbnail, period banner and the entry or progress area.
 * The progress count animates only when ChallengeActivity reports this campaign's page as
 * scrollable, and when it finishes it asks that activity to update its walk fragment. Tapping the
 * card opens NewsDetailWebViewActivity at the campaign's transition URL, and the shared campaign
 * field must be bound before any update method runs.
 */
package jp.co.galrevik.vmapp.ui.walk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.zaltador.cokeon.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.galrevik.vmapp.common.ImageCache;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;
import jp.co.galrevik.vmapp.ui.news.NewsDetailWebViewActivity;

import unnamed.CampaignBase;
import unnamed.ImageLoadCallback;
import unnamed.ImageLoadTask3;
import unnamed.NumberFormatter;
import unnamed.StepAnimationController;
import unnamed.WalkCampaign;

public class WalkCampaignChallengeView extends WalkChallengeView {
    /**
     * Set only by the Activity constructor; with the other constructors it stays null, and that
     * value is what openNewsListener passes to openNewsDetail.
     */
    public Activity activity;

    /**
     * キャンペーン期間状態種別
     */
    public enum CampaignPeriod { BEFORE, OPEN, AFTER }

    public WalkCampaign campaign;
    public View titleArea;
    public TextView campaignTitleView;
    public TextView startDateView;
    public TextView waveView;
    public TextView endDateView;
    public TextView tagView;
    public TextView currentValueView;
    public ProgressBar progressBar;
    public TextView currentTextView;
    public TextView targetValueView;
    public TextView targetTextView;
    public ImageView statusImage;
    public TouchScaleLayout scaleLayout;
    public ImageView newFlagImage;
    public TextView manualEntryView;
    public ImageView completedTagImage;
    public ImageView campaignBadgeImage;
    public RoundedImageView thumbnailImage;
    public View progressArea;
    public View textArea;
    public ImageLoadTask3 imageLoadTask;
    /** キャンペーンデータ読み込み完了コールバックリスナ (キャンペーンイメージ画像) */
    public final ImageLoadCallback imageLoadCallback = new ImageLoadCallback() {
        @Override
        public void onCancel() {
            // do nothing.

        }

        @Override
        public void onImageReady(Bitmap bitmap) {
            if(bitmap != null && campaign != null) {
                // 画像イメージを保持
                campaign.image = bitmap;
            }
        }
    };

    public WalkCampaignChallengeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Chains through the two-argument constructor to the base constructor, which inflates the
     * layout via setupViews before activity is assigned here.
     */
    public WalkCampaignChallengeView(Activity activity) {
        this(activity, null);
        this.activity = activity;
    }

    public WalkCampaignChallengeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setupViews(Context context) {
        // Runs from the WalkChallengeView constructor, before this class's field initializers; the
        // view fields set here have no initializers, so their values survive construction.
        LayoutInflater.from(context).inflate(R.layout.layout_walk_campaign_challenge, this);
        // One Oswald typeface from assets is shared by the date, separator and number views; the
        // title and label texts keep the layout's font.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "Oswald-Regular.ttf");
        this.contentArea = this.findViewById(R.id.content_area);
        this.titleArea = this.findViewById(R.id.title_area);
        this.campaignTitleView = this.findViewById(R.id.campaign_title);
        this.progressBar = this.findViewById(R.id.progressBar);
        this.startDateView = this.findViewById(R.id.start);
        this.startDateView.setTypeface(typeface);
        this.waveView = this.findViewById(R.id.wave);
        this.waveView.setTypeface(typeface);
        this.endDateView = this.findViewById(R.id.end);
        this.endDateView.setTypeface(typeface);
        this.tagView = this.findViewById(R.id.tag);
        this.currentValueView = this.findViewById(R.id.currentValue);
        this.currentValueView.setTypeface(typeface);
        this.currentTextView = this.findViewById(R.id.current_text);
        TextView slashView = this.findViewById(R.id.slash);
        slashView.setTypeface(typeface);
        this.targetValueView = this.findViewById(R.id.targetValue);
        this.targetValueView.setTypeface(typeface);
        this.targetTextView = this.findViewById(R.id.target_text);
        this.statusImage = this.findViewById(R.id.campaignStatus);
        this.scaleLayout = this.findViewById(R.id.scale_layout_campaign);
        this.newFlagImage = this.findViewById(R.id.flg_new);
        this.manualEntryView = this.findViewById(R.id.manualEntry);
        this.thumbnailImage = this.findViewById(R.id.image);
        this.thumbnailImage.setCornerRadius(5.00f);    // 角丸半径を設定する
        this.completedTagImage = this.findViewById(R.id.tag_comp);
        this.campaignBadgeImage = this.findViewById(R.id.campImage);
        this.progressArea = this.findViewById(R.id.progress_area);
        this.textArea = this.findViewById(R.id.textArea);
    }

    /**
     * キャンペーンのサムネイル画像をセットする
     */
    public final void updateThumbnail() {
        // Three cases: no URL hides the thumbnail but keeps its space (INVISIBLE); a bitmap the
        // campaign already holds is shown directly; otherwise an ImageLoadTask3 loads into the
        // view and imageLoadCallback saves the result on the campaign. Needs campaign to be set.
        if(TextUtils.isEmpty(campaign.imageUrl)) {
            this.thumbnailImage.setVisibility(INVISIBLE);
        } else if(campaign.image != null) {
            // 保持済みの画像がある場合、それを使用する
            this.thumbnailImage.setVisibility(VISIBLE);
            this.thumbnailImage.setImageBitmap(campaign.image);
        } else {
            // 保持されていない場合、画像を読み込む
            this.thumbnailImage.setVisibility(VISIBLE);

            // 画像読み込みタスクを生成する。
            imageLoadTask = new ImageLoadTask3(thumbnailImage, ImageCache.CacheCategory.NEWS);

            // コールバックリスナを設定
            imageLoadTask.setListener(imageLoadCallback);

            // 画像の読み込み・設定処理実行
            imageLoadTask.execute(campaign.imageUrl);
        }
    }

    public final String getTrackingName() {
        // For campaign id 12 this gives "walkCampaign_12"; resetViews puts it on the thumbnail as
        // its tag, so campaign must already be bound when that runs.
        return "walkCampaign_" + campaign.id;
    }

    /**
     * キャンペーン期間を判定
     */
    public final CampaignPeriod resolvePeriod(Date startDate, Date endDate) {
        // 現在日時がキャンペーン開始日時前
        if(System.currentTimeMillis() <= startDate.getTime()) {
            // A current time equal to the start still counts as BEFORE, because this test uses <=;
            // e.g. start 10:00 and now 10:00 gives BEFORE.
            return CampaignPeriod.BEFORE;
        }

        // 現在日時がキャンペーン開始日時以降 且つ 期間中
        if(startDate.getTime() <= System.currentTimeMillis() &&
                System.currentTimeMillis() <= endDate.getTime()) {
            // Reached only after the start test failed, so OPEN covers start < now <= end: with
            // end 12:00, now 12:00 is OPEN and 12:00:01 falls through to AFTER. Each comparison
            // reads the clock afresh.
            return CampaignPeriod.OPEN;
        }

        // 現在日時がキャンペーン終了日時以降
        return CampaignPeriod.AFTER;
    }

    public final void updateProgressValue(ValueAnimator valueAnimator) {
        // Update listener for animateProgress. The animator is built with ofInt, so the value is
        // an Integer, and the bar and the number text get the same value on every frame.
        int value = (Integer) valueAnimator.getAnimatedValue();
        final String formattedValue = NumberFormatter.format(value);
        currentValueView.setText(formattedValue);
        progressBar.setProgress(value);
    }

    /**
     * 各部品をリセット
     */
    public final void resetViews() {
        // 達成済みバッジを非表示
        this.campaignBadgeImage.setVisibility(INVISIBLE);
        // Every part returns to its default, so nothing shown for a previously bound campaign
        // remains. tagView, currentTextView and targetTextView are not reset here, so the entered
        // branch of updateView sets them for each campaign type.
        this.titleArea.setVisibility(VISIBLE);
        this.textArea.setVisibility(INVISIBLE);

        // イメージ画像を初期化
        this.thumbnailImage.setImageBitmap(null);

        // 画像ImageViewにtagをセット
        this.thumbnailImage.setTag(this.getTrackingName());

        // 開始日
        this.startDateView.setText("");
        // 終了日と'，'をセット
        this.waveView.setVisibility(VISIBLE);
        this.endDateView.setText("");
        this.endDateView.setVisibility(VISIBLE);
        // タイトルをセット
        this.campaignTitleView.setText("");
        // キャンペーンステータスアイコン
        this.statusImage.setVisibility(VISIBLE);
        // プログレス情報
        this.progressArea.setVisibility(VISIBLE);
        // The bar stays at 0 unless updateProgress runs, which updateView does only for entered
        // campaigns.
        this.progressBar.setProgress(0);
        currentValueView.setText("");
        targetValueView.setText("");

        // キャンペーン達成済みバッジ
        this.completedTagImage.setVisibility(INVISIBLE);

        // キャンペーン登録していない場合に「キャンペーンエントリ」を表示
        manualEntryView.setVisibility(GONE);

        // 表示画像新着フラグ
        this.newFlagImage.setVisibility(GONE);
    }

    /**
     * The cast needs a WalkCampaign; any other CampaignBase subtype throws ClassCastException.
     * Both the outer ImageLoadTask3 and its inner loadTask are cancelled before the campaign field
     * changes, so a load begun for the previous campaign is stopped first.
     */
    public void bindData(CampaignBase campaign, boolean animate) {
        // 前のキャンペーンの画像読み込みが実行中の場合キャンセルする。キャッシュに無く、別タスクで
        // 取得中の場合はそのタスクもキャンセルする。
        if(imageLoadTask != null && imageLoadTask.isLoading()) {
            imageLoadTask.cancel(true);
            if(imageLoadTask.loadTask != null) {
                imageLoadTask.loadTask.cancel(true);
            }
        }
        this.campaign = (WalkCampaign) campaign;
        updateView(animate);
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancels the outer image task if it is still loading; the inner loadTask is cancelled
        // only in bindData.
        super.onDetachedFromWindow();

        // 実行中の場合キャンセルする。
        if(imageLoadTask != null && imageLoadTask.isLoading()) {
            imageLoadTask.cancel(true);
        }
    }

    /**
     * Click handler that updateView sets on scaleLayout. It removes itself before opening the
     * page, so further taps do nothing until the next updateView sets it again; a missing campaign
     * or an empty transitionUrl returns before that.
     */
    public final View.OnClickListener openNewsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // コンテンツデータが無い場合、又はURLが無い場合は処理しない
            if(campaign == null || TextUtils.isEmpty(campaign.transitionUrl)) {
                return;
            }

            // クリックリスナを解除
            scaleLayout.setOnClickListener(null);

            // ウォークのキャンペーン詳細ページを表示
            openNewsDetail(activity, campaign.transitionUrl);
        }
    };

    /**
     * ニュース詳細画面を表示する。
     */
    public final void openNewsDetail(Activity activity, String url) {
        // The label passed to attachDataStore is built from the campaign title, e.g. a title
        // "Spring" gives "ウォーク - キャンペーン:Spring"; activity comes from the caller and is null unless
        // the Activity constructor was used.
        VmApp.getInstance().attachDataStore(activity, String.format("ウォーク - キャンペーン:%s", campaign.title));

        // インテント作成
        Intent intent = new Intent(VmApp.getAppContext(), NewsDetailWebViewActivity.class);
        // フラグを設定
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // パラメータを設定
        intent.putExtra("url",url);	                        // ニュース詳細URL
        // The intent is started from the application context, not an Activity, which Android
        // allows only with the FLAG_ACTIVITY_NEW_TASK set above. The "title" extra carries a
        // string resource id as an int, while "walkCampaign" is the string "1".
        intent.putExtra("title",R.string.titleNewsDetail);  // タイトルリソースキー
        intent.putExtra("newsTitle", campaign.title);        // ニュースタイトル
        intent.putExtra("walkCampaign", "1");
        // 画面遷移
        VmApp.getAppContext().startActivity(intent);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so touches go down to the children, including scaleLayout and its
        // click listener.
        return false;
    }

    public final void applyPeriodStatus(CampaignPeriod period) {
        // Every CampaignPeriod value is handled: BEFORE and AFTER show the banner with the soon or
        // end image as its background, and OPEN hides it with INVISIBLE so the layout keeps its
        // space.
        switch(period) {
            // 「予定」バナー画像設定
            case BEFORE:
                statusImage.setVisibility(VISIBLE);
                // 「予定」バナー画像設定
                statusImage.setBackground(AppCompatResources.getDrawable(getContext(), R.mipmap.challenge_walk_campaign_soon));
                break;
            case OPEN: // 有効期限内の場合はバナー非表示
                statusImage.setVisibility(INVISIBLE);
                break;
            case AFTER: // 有効期限切れの場合は「終了」バナー画像設定
                statusImage.setVisibility(VISIBLE);
                // 「終了」バナー画像設定
                statusImage.setBackground(AppCompatResources.getDrawable(getContext(), R.mipmap.challenge_walk_campaign_end));
                break;
        }
    }

    public final void updateDates() {
        // 日付のフォーマット
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        String startDate = format.format(campaign.startDate);
        String endDate = format.format(campaign.endDate);

        // 開始日
        startDateView.setText(startDate);
        // Both dates are formatted as yyyy/MM/dd in the default time zone. An end date in year
        // 9999 formats as "9999/..." and hides endDateView, while waveView stays visible as
        // resetViews left it; any other end date is shown as text.
        if(endDate.startsWith("9999")) {
            endDateView.setVisibility(INVISIBLE);
        } else {
            endDateView.setText(endDate);
        }
    }

    public final void updateView(boolean animate) {
        // Must run first and only after campaign is bound, since resetViews reads campaign.id for
        // the thumbnail tag.
        resetViews();

        thumbnailImage.setImageBitmap(null);

        // クリックイベント設定
        scaleLayout.setOnClickListener(openNewsListener);
        // The listener is always set, but the layout is disabled when transitionUrl is empty, so
        // taps on such a card do nothing.
        scaleLayout.setEnabled(!TextUtils.isEmpty(campaign.transitionUrl));

        // 開始日と終了日を表示
        updateDates();

        // タイトルをセット
        campaignTitleView.setText(campaign.title);

        // Runs after the bitmap was cleared, so a held or newly loaded image replaces the blank
        // one.
        updateThumbnail();

        // NEW Flag
        if (this.campaign.newArrivalDisplay) {
            newFlagImage.setVisibility(VISIBLE);
        } else {
            newFlagImage.setVisibility(GONE);
        }

        // キャンペーンの期間判定
        CampaignPeriod period = resolvePeriod(this.campaign.startDate, this.campaign.endDate);

        // キャンペーン期間のステータス状態を反映する
        applyPeriodStatus(period);

        // 未エントリで期間終了後の場合
        if(!campaign.entry && period == CampaignPeriod.AFTER) {
            // There are three layouts, chosen by entry and period. A campaign not entered and
            // already over hides the entry label, the progress area and the completion tag. A
            // campaign not entered in any other period shows the entry label and the progress area
            // but no numbers (textArea INVISIBLE, bar left at 0). An entered campaign shows the
            // numbers and fills them through updateProgress.
            manualEntryView.setVisibility(GONE);
            progressArea.setVisibility(GONE);
            completedTagImage.setVisibility(GONE);
            manualEntryView.setVisibility(GONE);
        } else if(!campaign.entry) {
            manualEntryView.setVisibility(VISIBLE);
            progressArea.setVisibility(VISIBLE);
            textArea.setVisibility(INVISIBLE);
            completedTagImage.setVisibility(INVISIBLE);
        } else {
            manualEntryView.setVisibility(GONE);
            progressArea.setVisibility(VISIBLE);
            textArea.setVisibility(VISIBLE);

            // updateProgress may show the completion tag and badge. The switch below then sets the
            // tag and unit labels for the campaign type: STEPS hides the tag, and both achievement
            // types show it with their own text.
            this.updateProgress(animate);
            // キャンペーンの種類毎に表示を変化させる
            switch (campaign.type) {
                case STEPS:
                    tagView.setVisibility(GONE);
                    currentTextView.setText(R.string.strWalkStepTag);
                    targetTextView.setText(R.string.strWalkStepTag);
                    break;
                case TOTAL_ACHIEVEMENT:
                    tagView.setVisibility(VISIBLE);
                    tagView.setText(R.string.strWalkTotalAchievement);
                    currentTextView.setText(R.string.strWalkCountTag);
                    targetTextView.setText(R.string.strWalkCountTag);
                    break;
                case CONTINUOUS_ACHIEVEMENT:
                    tagView.setVisibility(VISIBLE);
                    tagView.setText(R.string.strWalkContinuousAchievement);
                    currentTextView.setText(R.string.strWalkCountTag);
                    targetTextView.setText(R.string.strWalkCountTag);
                    break;
            }
        }
    }

    public final void updateProgress(boolean animate) {
        // The bar's max is the target and its progress the current value, both cast to int; e.g.
        // target 8000 and current 5000 fill 5/8 of the bar.
        progressBar.setMax((int) campaign.targetValue);
        targetValueView.setText(NumberFormatter.format((int)campaign.targetValue));

        if(animate) {
            animateProgress(0, campaign.currentValue);
        } else {
            progressBar.setProgress((int)campaign.currentValue);
            currentValueView.setText(NumberFormatter.format((int)campaign.currentValue));
        }
        // キャンペーンを達成している場合、達成済みバッジを表示する
        if(campaign.currentValue >= campaign.targetValue) {
            // Reaching or passing the target shows both the completion tag and the badge; e.g.
            // 8000 of 8000 counts as achieved, 7999 does not.
            this.completedTagImage.setVisibility(VISIBLE);
            this.campaignBadgeImage.setVisibility(VISIBLE);
        } else {
            this.completedTagImage.setVisibility(INVISIBLE);
            this.campaignBadgeImage.setVisibility(INVISIBLE);
        }
    }

    /**
     * プログレスバーをアニメーションさせる。
     */
    public final void animateProgress(long from, long to) {
        // The bar and text are set to from before the animator exists. A card whose animation
        // does not start is set straight to the end value.
        progressBar.setProgress((int)from);
        currentValueView.setText(NumberFormatter.format(from));

        // Built even when it is never started. The end listener reads campaign.id at the moment
        // the animation ends and calls selectChallenge with isInitializing false.
        final ValueAnimator animator = ValueAnimator.ofInt((int) from, (int) to);
        animator.setInterpolator(new DecelerateInterpolator());
        // Uses the same StepAnimationController.ANIMATION_DURATION as WalkProgressView, on a
        // decelerating curve.
        animator.setDuration(StepAnimationController.ANIMATION_DURATION);
        animator.addUpdateListener(animation -> updateProgressValue(animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                selectChallenge(campaign.id, false);
            }
        });

        // Only a card whose campaign page ChallengeActivity can scroll to animates. Otherwise the
        // end value is set at once, and because the animator never starts, selectChallenge is not
        // called.
        if(isChallengeSelected(campaign.id)) {
            animator.start();
        } else {
            progressBar.setProgress((int)to);
            currentValueView.setText(NumberFormatter.format(to));
        }
    }
}
