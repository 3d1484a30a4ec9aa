/*
 * Horizontal banner carousel that snaps one banner at a time and scrolls itself. startAutoScroll
 * posts autoScrollRunnable, and autoScrollNext smooth-scrolls to the next position. Each time
 * scrolling goes idle, the listener jumps to an equivalent position and posts the next step,
 * looping until scrollCount reaches 3 rounds or a touch stops it. Auto scrolling is skipped while
 * touch exploration is on. handleBannerClick turns a banner's detail URL into navigation and
 * analytics, and the casts require a LinearLayoutManager and a BannerAdapter.
 */
package jp.co.galrevik.vmapp.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jp.co.galrevik.vmapp.ar.internal.ui.CodeScanActivity;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.home.BannerAdapter;
import jp.co.galrevik.vmapp.ui.home.model.BannerItemsData;

import unnamed.AccessibilityHelper;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsParam;
import unnamed.AppUtils;
import unnamed.DpUtil;
import unnamed.TransitionDestination;

/**
 * Implements RecyclerView that will auto scroll to display a banner.
 *
 */
public class HomeBannerRecyclerView extends RecyclerView {

	public final Handler handler;
	public final Runnable autoScrollRunnable;
	public final LinearSmoothScroller smoothScroller;

	public final int horizontalPadding = DpUtil.toPx(12);
	public final int itemSpacing = DpUtil.toPx(8);
	/**
	 * Delay in milliseconds before each auto-scroll step.
	 */
	public final long scrollDelay = 1100;

	/** Number of rounds performed by auto scrolling. */
	public int scrollCount = 0;
	/** true if auto scrolling. */
	public boolean autoScrolling = false;

	/**
	 * @see RecyclerView#RecyclerView(Context, AttributeSet)
	 */
	public HomeBannerRecyclerView(@NonNull final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// Handler on the constructing thread's looper; it delays each auto-scroll step by
		// scrollDelay.
		handler = new Handler();
		autoScrollRunnable = this::autoScrollNext;
		smoothScroller = new LinearSmoothScroller(getContext()) {
			// Time per pixel, based on the screen width
			@Override
			public float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
				// Returns milliseconds per pixel. For example, a width of 1080 px at density 3
				// gives 400/3240 ≈ 0.123 ms/px, so scrolling a full 1080 px takes about 133 ms.
				return 400F / (displayMetrics.widthPixels * displayMetrics.density);
			}
		};

		initScrolling();
	}

	/**
	 * Attach the snap helper and a scroll listener that keeps the banners looping.
	 */
	private void initScrolling() {
		final PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
		// Snaps each scroll so that it settles on a single item.
		pagerSnapHelper.attachToRecyclerView(this);
		this.addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull final RecyclerView recyclerView,
					final int newState) {
				if (AccessibilityHelper.isTouchExplorationEnabled(getContext())) {
					return;
				}

				super.onScrollStateChanged(recyclerView, newState);

				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					final LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
					final BannerAdapter adapter = (BannerAdapter) getAdapter();

					if (layoutManager != null && adapter != null) {
						final int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
						if (firstVisibleItemPosition >= 0) {
							// Maps the next position into the range n-1 to 2n-2 for n banners.
							// With 4 banners, first position 5 gives (6 % 4) + 3 = 5, and first
							// position 0 gives 4. getBannerCount must be non-zero because it is
							// the divisor.
							final int newPosition =
									((firstVisibleItemPosition + 1) % adapter.getBannerCount()) + (adapter.getBannerCount() - 1);
							// Jumps without animation, unlike the smooth scroll that
							// autoScrollNext starts.
							scrollToPosition(newPosition);

							// Schedule the next auto scroll unless the round limit is reached
							if (scrollCount < 3) {
								handler.postDelayed(autoScrollRunnable, scrollDelay);
							} else {
								// Reached after three rounds or after a touch; both leave
								// scrollCount at or above 3.
								stopAutoScroll();
							}

						}
					}
				}
			}
		});
	}

	/**
	 * The only way to bring scrollCount below 3 again, which startAutoScroll needs after
	 * stopAutoScroll or a touch.
	 */
	public void resetScrollCount() {
		scrollCount = 0;
	}

	/**
	 * Do operation when tapping a banner.
	 *
	 * @param position Banner position
	 * @param items Banner source
	 */
	public void handleBannerClick(final int position, final BannerItemsData items) {
		// position must index an existing banner. URLs that do not parse, use another scheme or
		// have no host are ignored.
		final URI url = AppUtils.toUri(items.getHomeBanners().get(position).getDetailUrl());
		if (url == null || !Objects.equals(url.getScheme(), "app.home.banner") || url.getHost() == null) {
			return;
		}
		final Context context = getContext();

		Intent intent;
		final Map<AnalyticsParam, String> params = new HashMap<>();
		if (null != context) {
			// The host picks the action and the query parameters supply its arguments; any host
			// other than the three cases does nothing.
			final String action = url.getHost();
			final Map<String, String> paramMap = AppUtils.parseQueryString(url.getQuery());
			switch (action) {
			case "NewsDetails":
				String targetNewsId = paramMap.get("newsId");
				// Requires the view's context to be a BaseActivity, or the cast throws
				// ClassCastException; this action sends no analytics event.
				BaseActivity baseActivity = ((BaseActivity) context);
				baseActivity.showProgress();
				baseActivity.startNewsDetailActivity(targetNewsId, null, true);
				break;
			case "webviewLaunch":
				String targetUrl = paramMap.get("url");
				BaseActivity baseActivity2 = ((BaseActivity) context);
				baseActivity2.showProgress();
				final int newsId = items.getNewsId();
				// isPop is true only when isCampaignKeyTarget() returns 1; pushPop is passed on as
				// the string form of isWalkCampaignTarget().
				final boolean isPop = items.getHomeBanners().get(position).isCampaignKeyTarget() == 1;
				String pushPop = String.valueOf(items.getHomeBanners().get(position).isWalkCampaignTarget());
				baseActivity2.startWebViewNewsUrlActivity(targetUrl, null, String.valueOf(newsId), isPop, pushPop);
				VmApp.getInstance().updateSecureData(
						"home-banner-tap",
						targetUrl,
						null);
				// The destination is the URL destination value with the target URL appended.
				params.put(AnalyticsParam.TRANSITION_DESTINATION, TransitionDestination.URL.getValue() + targetUrl);
				AnalyticsTracker.trackEvent(context, AnalyticsEvent.HOME_TAP_BANNER, params);
				break;
			case "codeReader":
				String tabIndex = paramMap.get("tabIndex");

				VmApp.getInstance().updateSecureData(
						"home-banner-tap",
						"code-reader",
						null);
				// tabIndex "1" maps to QRCODE_READER and "2" to CAPCODE_READER; any other value,
				// including a missing one, maps to BARCODE_READER.
				if ("1".equals(tabIndex))
				{
					params.put(AnalyticsParam.TRANSITION_DESTINATION, TransitionDestination.QRCODE_READER.getValue());
				}
				else if ("2".equals(tabIndex))
				{
					params.put(AnalyticsParam.TRANSITION_DESTINATION, TransitionDestination.CAPCODE_READER.getValue());
				}
				else
				{
					params.put(AnalyticsParam.TRANSITION_DESTINATION, TransitionDestination.BARCODE_READER.getValue());
				}
				AnalyticsTracker.trackEvent(context, AnalyticsEvent.HOME_TAP_BANNER, params);
				intent = new Intent(context, CodeScanActivity.class);
				intent.putExtra("tabIndex", tabIndex);
				// CLEAR_TOP brings back an existing CodeScanActivity in the task by finishing the
				// activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Transfer to the position of the banner.
	 */
	public final void scrollToBannerPosition(final int position) {
		final LinearLayoutManager layoutManager = (LinearLayoutManager) this.getLayoutManager();
		if (layoutManager == null) {
			return;
		}
		// The same smoothScroller is reused on every call, with a new target position each time.
		smoothScroller.setTargetPosition(position);
		layoutManager.startSmoothScroll(smoothScroller);
	}

	/**
	 * Set the layout of RecyclerView.
	 */
	public void setupLayout() {
		// Padding of 12 dp with clipToPadding off lets neighbouring banners show in the padding
		// area.
		setPadding(horizontalPadding, 0, horizontalPadding, 0);
		setClipToPadding(false);

		final ItemDecoration spaceItemDecoration = new ItemDecoration() {
			@Override
			public void getItemOffsets(@NonNull final Rect outRect, @NonNull final View view,
					@NonNull final RecyclerView parent,
					@NonNull final RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				// Each item gets 8 dp on both sides, so adjacent banners sit 16 dp apart. Each
				// call to setupLayout adds another decoration, and RecyclerView sums the offsets
				// of all decorations.
				outRect.left = outRect.right = itemSpacing;
			}
		};
		addItemDecoration(spaceItemDecoration);
	}

	/**
	 * Go to next banner.
	 */
	public final void autoScrollNext() {
		if (AccessibilityHelper.isTouchExplorationEnabled(getContext())) {
			return;
		}

		final LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
		final BannerAdapter adapter = (BannerAdapter) getAdapter();

		if (layoutManager != null && adapter != null) {
			// Moves one past the first visible item, even when that item is only partly visible.
			final int next = layoutManager.findFirstVisibleItemPosition() + 1;
			scrollToBannerPosition(next);
			// Increase only when you go around
			if (next % adapter.getBannerCount() == 0) {
				// Counts a round each time next lands on a multiple of the banner count; with 4
				// banners, positions 4, 8 and 12 count.
				scrollCount++;
			}

			// Stop scrolling after three rounds
			if (scrollCount >= 3) {
				// Stops scheduling right after the third round's smooth scroll has been started;
				// that scroll still runs to its end.
				stopAutoScroll();
			}
		}
	}

	/**
	 * Start auto scroll.
	 */
	public void startAutoScroll() {
		if (autoScrolling) {
			return;
		}

		// Do not restart once the round limit is reached
		if (scrollCount >= 3) {
			return;
		}

		if (AccessibilityHelper.isTouchExplorationEnabled(getContext())) {
			return;
		}

		final BannerAdapter adapter = (BannerAdapter) getAdapter();
		// Needs more than one item. The first step is posted after scrollDelay, starting from
		// position 0.
		if (adapter != null && adapter.getItemCount() > 1) {
			scrollToPosition(0);
			handler.postDelayed(autoScrollRunnable, scrollDelay);
			autoScrolling = true;
		}
	}

	/**
	 * Stop auto scroll.
	 */
	public void stopAutoScroll() {
		autoScrolling = false;
		// Setting the count to the limit makes startAutoScroll a no-op until resetScrollCount is
		// called.
		scrollCount = 3;
		handler.removeCallbacks(autoScrollRunnable);
	}

	/**
	 * Stops auto scrolling for good when the user touches the view.
	 *
	 * @see RecyclerView#onInterceptTouchEvent(MotionEvent)
	 */
	@Override
	public boolean onInterceptTouchEvent(@NonNull final MotionEvent event) {
		if (isEnabled() && event.getAction() == MotionEvent.ACTION_DOWN) {
			stopAutoScroll();
			// Keeps the count above the limit, so neither startAutoScroll nor the idle listener
			// schedules another step; only resetScrollCount clears it.
			scrollCount = Integer.MAX_VALUE;
		}
		return super.onInterceptTouchEvent(event);
	}
}
