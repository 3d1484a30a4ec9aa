/*
 * Shows one walking campaign as a card with its title, current steps, target steps and a progress
 * bar. bind stores the campaign, sets the bar's maximum to the target and fills the labels. It
 * then either writes the current step count directly or runs a ValueAnimator from zero, whose
 * frames pass through applyAnimatedValue. Tapping the card opens the campaign's transition URL in
 * WebViewActivity. That tap is enabled only when the URL is non-empty and is turned off in
 * inactive mode. setupViews must have found the views before bind runs, since bind and its helpers
 * use them without null checks.
 */
package jp.co.galrevik.vmapp.ui.walk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

import unnamed.CampaignBase;
import unnamed.NumberFormatter;
import unnamed.StepAnimationController;
import unnamed.WalkCampaign;

public class WalkTotalChallengeView extends WalkChallengeView {

	public TouchScaleLayout scaleLayout;

	public TextView campaignTitleText;

	public ProgressBar progressBar;

	public TextView stepsText;

	public TextView totalTargetStepsText;

	public WalkCampaign challengeData;

	public Activity activity;

	/**
	 * Taps that arrive before bind, or for a campaign with an empty or null URL, do nothing, so
	 * the listener can be attached before data exists.
	 */
	public final View.OnClickListener contentClickListener = v -> {
		if (challengeData == null) {
			return;
		}
		String url = challengeData.transitionUrl;
		if (TextUtils.isEmpty(url)) {
			return;
		}
		openWebPage(activity, url);
	};

	/**
	 * Only this constructor stores the Activity that the click listener later passes to
	 * openWebPage; the other constructors leave that field null.
	 */
	public WalkTotalChallengeView(Activity activity) {
		this(activity, null);
		this.activity = activity;
	}

	public WalkTotalChallengeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WalkTotalChallengeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void applyAnimatedValue(ValueAnimator animator) {
		// The cast holds because animateProgress builds the animator with ofInt, so every animated
		// value is an Integer.
		int intValue = (int) animator.getAnimatedValue();
		String stepsLabel = NumberFormatter.format(intValue);
		stepsText.setText(stepsLabel);
		// The bar uses the same step units as the maximum set in bind, so the label and the fill
		// move together.
		progressBar.setProgress(intValue);
	}

	@Override
	public void setupViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_walk_total_challenge, this);
		Typeface typefaceOswald = Typeface.createFromAsset(getContext().getAssets(),
				"Oswald-Regular.ttf");
		contentArea = findViewById(R.id.content_area);
		campaignTitleText = findViewById(R.id.campaign_title);
		progressBar = findViewById(R.id.progress);
		inactiveImage = findViewById(R.id.inactive);
		stepsText = findViewById(R.id.steps);
		stepsText.setTypeface(typefaceOswald);
		TextView dividerText = findViewById(R.id.divider);
		dividerText.setTypeface(typefaceOswald);
		totalTargetStepsText = findViewById(R.id.total_target_steps);
		totalTargetStepsText.setTypeface(typefaceOswald);
		scaleLayout = findViewById(R.id.scale_layout);
	}

	/**
	 * 対応するキャンペーンの情報をセットする
	 * @param info キャンペーン情報
	 * @param animated アニメーションさせる条件フラグ
	 */
	public void bind(CampaignBase info, boolean animated) {
		// The cast throws ClassCastException for any CampaignBase that is not a WalkCampaign.
		challengeData = (WalkCampaign) info;
		scaleLayout.setOnClickListener(contentClickListener);
		// An empty or null transitionUrl leaves the card disabled, so it does not react to taps.
		scaleLayout.setEnabled(!TextUtils.isEmpty(challengeData.transitionUrl));
		// The long target is narrowed to int for the bar, as are the current values below.
		progressBar.setMax((int) challengeData.targetValue);
		updateLabels();
		if (animated) {
			// Animated binds always count up from zero, not from whatever the bar showed before.
			animateProgress(0, challengeData.currentValue);
		} else {
			progressBar.setProgress((int) challengeData.currentValue);
			stepsText.setText(NumberFormatter.format((int) challengeData.currentValue));
		}
	}

	/**
	 * ビューのラベルを更新する
	 */
	public final void updateLabels() {
		campaignTitleText.setText(challengeData.title);
		totalTargetStepsText.setText(NumberFormatter.format((int) challengeData.targetValue));
	}

	/**
	 * 歩数背景アニメーション実行
	 * @param oldValue 背景数字の初期値
	 * @param newValue 背景数字のゴール値
	 */
	private void animateProgress(long oldValue, long newValue) {
		// The bar and label are set to the start value first. If the challenge is not selected, no
		// animation starts and the view is set directly to newValue.
		progressBar.setProgress((int) oldValue);
		stepsText.setText(NumberFormatter.format(oldValue));
		// Both long ends are narrowed to int here; applyAnimatedValue then receives only int
		// frames.
		ValueAnimator valueAnimator = ValueAnimator.ofInt((int) oldValue,
				(int) newValue);
		valueAnimator.setInterpolator(new DecelerateInterpolator());
		valueAnimator.setDuration(StepAnimationController.ANIMATION_DURATION);
		valueAnimator.addUpdateListener(this::applyAnimatedValue);
		valueAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Runs when the animation finishes, including after a cancel, and clears the
				// selection for this campaign id through selectChallenge.
				selectChallenge(challengeData.id, false);
			}
		});
		if (isChallengeSelected(challengeData.id)) {
			valueAnimator.start();
		} else {
			progressBar.setProgress((int) newValue);
			stepsText.setText(NumberFormatter.format(newValue));
		}
	}

	/**
	 * 遷移先URLをWebViewで開く
	 * @param activity アクティビティコンテキスト
	 * @param introUrl 遷移先URL
	 */
	private void openWebPage(Activity activity, String introUrl) {
		// Before navigating, passes the activity and a label ending in the campaign title to
		// attachDataStore.
		VmApp.getInstance().attachDataStore(activity,
				String.format("\u30a6\u30a9\u30fc\u30af - \u30ad\u30e3\u30f3\u30da\u30fc\u30f3:%s",
						challengeData.title));
		Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
		intent.putExtra("url", introUrl);
		// The title extra is an int string-resource id, not text, so WebViewActivity must read it
		// as an int.
		intent.putExtra("title", R.string.strWalkIntroductionTitle);
		// NEW_TASK is required because the activity is started from the application context rather
		// than from an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		VmApp.getAppContext().startActivity(intent);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepting lets touches reach the scale layout and its click listener.
		return false;
	}

	@Override
	public void setInactiveMode(String reason) {
		super.setInactiveMode(reason);
		// Runs after the superclass handling and disables the tap even when the campaign has a
		// URL.
		scaleLayout.setEnabled(false);
	}
}
