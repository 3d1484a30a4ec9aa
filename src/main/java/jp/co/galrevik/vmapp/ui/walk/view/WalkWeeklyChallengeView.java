/*
 * Shows the weekly step challenge card: a title, help and reload buttons, and a slider of week
 * pages. setupViews inflates the layout and starts loading a background image. When the bitmap
 * arrives, it is scaled to cover the background view and center-cropped to that view's measured
 * size. The caller supplies the pager adapter, button listeners and a WalkController.
 * setController must come before the view is attached, because both attach and detach dereference
 * the controller. Inactive mode cancels a pending load and replaces the background with a plain
 * drawable.
 */
package jp.co.galrevik.vmapp.ui.walk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.view.OneShotPreDrawListener;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.tutorial.IndicatorLayout;

import unnamed.CampaignBase;
import unnamed.ImageLoadCallback;
import unnamed.ImageLoadTask2;
import unnamed.Logger3;
import unnamed.WalkController;
import unnamed.WeeklyStepModel;

/**
 * 歩く(WALKアプリ)・週ごとビューページクラス
 */
public class WalkWeeklyChallengeView extends WalkChallengeView {
	public WalkWeeklySlideView slideView;
	public ImageButton helpButton;
	public ImageButton reloadButton;
	public View backgroundView;
	public ImageLoadTask2 backgroundLoader;
	public WalkController controller;

	public WalkWeeklyChallengeView(Context context) {
		this(context, null);
	}

	public WalkWeeklyChallengeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WalkWeeklyChallengeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setupViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_walk_weekly_challenge, this);
		contentArea = findViewById(R.id.content_area);
		inactiveImage = findViewById(R.id.inactive);
		statusText = findViewById(R.id.title);
		slideView = findViewById(R.id.slide_view);
		helpButton = findViewById(R.id.help);
		reloadButton = findViewById(R.id.reload);
		backgroundView = findViewById(R.id.background);
		// The loader's listener is set before execute so that no result can arrive unhandled.
		backgroundLoader = new ImageLoadTask2(null, false);
		backgroundLoader.setListener(new ImageLoadCallback() {
			@Override
			public void onImageReady(Bitmap bitmap) {
				if (bitmap == null) {
					return;
				}
				// The bitmap is fitted to the view's measured size; one that arrives before the
				// view is laid out (from the cache) waits for its layout.
				if (!backgroundView.isLaidOut()) {
					final Bitmap arrived = bitmap;
					// The same callback runs again with this bitmap on the view's first pre-draw,
					// when the measured width and height are known.
					OneShotPreDrawListener.add(backgroundView, () -> onImageReady(arrived));
					return;
				}
				int w = backgroundView.getMeasuredWidth();
				int h = backgroundView.getMeasuredHeight();
				bitmap = scaleToFill(bitmap, w, h);
				BitmapDrawable background = new BitmapDrawable(VmApp.getAppContext().getResources(), bitmap);
				backgroundView.setBackground(background);
			}

			@Override
			public void onCancel() {
				// ignore
			}
		});
		// Loading starts as soon as the views are set up; setInactiveMode can cancel it while it
		// is still loading.
		backgroundLoader.execute("https://contents.example/images/walk/top/bg.png");
	}

	public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
		slideView.addPageChangeListener(listener);
	}

	/**
	 * Scales by the larger of the two ratios so the image covers the whole target, then crops the
	 * overflow. Example: 200x100 into 300x300 gives ratios 1.5 and 3. Scale 3 yields 600x300, and
	 * cropCenter cuts x from 150 to 450.
	 */
	public final Bitmap scaleToFill(Bitmap src, int width, int height) {
		float scaleX = (float)width / (float)src.getWidth();
		float scaleY = (float)height / (float)src.getHeight();
		float scale = Math.max(scaleX, scaleY);

		// Float truncation could leave the scaled size one pixel short of the target, which would
		// make the crop in cropCenter fall outside the bitmap; Math.max prevents that.
		int scaledWidth = Math.max(width, (int)((float)src.getWidth() * scale));
		int scaledHeight = Math.max(height, (int)((float)src.getHeight() * scale));

		Bitmap scaledBitmap = Bitmap.createScaledBitmap(src, scaledWidth, scaledHeight, false);

		return cropCenter(scaledBitmap, width, height);
	}

	/**
	 * Crop center of a bitmap with the given width/height.
	 */
	public final Bitmap cropCenter(Bitmap source, int newWidth, int newHeight) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();

		// Offsets are half the excess on each axis, and negative offsets are clamped to zero.
		// createBitmap still needs a source at least newWidth by newHeight, which scaleToFill
		// guarantees.
		int offsetX = (sourceWidth - newWidth) / 2;
		int offsetY = (sourceHeight - newHeight) / 2;

		offsetX = offsetX < 0 ? 0 : offsetX;
		offsetY = offsetY < 0 ? 0 : offsetY;

		return Bitmap.createBitmap(source, offsetX, offsetY, newWidth, newHeight);
	}

	public void disableReloadButton() {
		reloadButton.setEnabled(false);
	}

	public void enableReloadButton() {
		reloadButton.setEnabled(true);
	}

	/**
	 * 一番右の週の情報を表示する。
	 */
	public void scrollToLastPage() {
		slideView.scrollToLast();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	/**
	 * The cast requires a WeeklyStepModel, and only its title is written, into the status text.
	 */
	public void setChallengeInfo(CampaignBase info, boolean animated) {
		Logger3.debug("set info");
		WeeklyStepModel cInfo = (WeeklyStepModel) info;
		statusText.setText(cInfo.title);
	}

	public void setController(WalkController controller) {
		this.controller = controller;
	}

	public void setHelpButtonListener(View.OnClickListener listener) {
		helpButton.setOnClickListener(listener);
	}

	@Override
	public void setInactiveMode(String reason) {
		// A load still in progress is cancelled so a late bitmap cannot replace the plain inactive
		// background.
		if (backgroundLoader.isLoading()) {
			backgroundLoader.cancel(false);
		}
		backgroundView.setBackground(getResources().getDrawable(R.drawable.bg_white_rounded_2dp));
		super.setInactiveMode(reason);
	}

	/**
	 * Sets the adapter at the given position and updates the indicator.
	 */
	public void setPagerAdapter(FragmentPagerAdapter adapter, int position) {
		// The slide view first updates the indicator it already held. The indicator found below
		// then replaces it and gets the count and position explicitly.
		slideView.setAdapterAtPosition(adapter, position);
		IndicatorLayout indicatorLayout = findViewById(R.id.walk_indicator_layout);
		slideView.setIndicatorLayout(indicatorLayout);
		indicatorLayout.setIndicatorCount(adapter.getCount());
		indicatorLayout.setCurrentIndicatorForWhiteBlackground(position);
	}

	public void setReloadButtonListener(View.OnClickListener listener) {
		reloadButton.setOnClickListener(listener);
	}

	@Override
	public void onAttachedToWindow() {
		Logger3.debug("on attach to window");
		super.onAttachedToWindow();
		// Slider content is refreshed on attach only while the controller reports state 3.
		if (controller.isInState(3)) {
			slideView.resumeContent();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		Logger3.debug("on detach from window");
		// In state 3, the adapter's resume refresh runs, then its pause refresh, before the
		// superclass detaches.
		if (controller.isInState(3)) {
			slideView.resumeContent();
			slideView.pauseContent();
		}
		super.onDetachedFromWindow();
	}
}
