/*
 * Weekly page slider built on VmSlideView, with previous and next buttons and a ViewPager of week
 * fragments. init supplies the layout and pager ids before the superclass builds the view, and the
 * constructor wires the buttons and prepares a page-change listener. setAdapterAtPosition installs
 * the adapter, registers that listener, sets the indicator and sets the button visibility. On each
 * page selection, and on resumeContent and pauseContent, the adapter is cast to WalkPagerAdapter
 * to refresh fragments. scrollToLast and updateButtonVisibility dereference the adapter, so they
 * need setAdapterAtPosition to have run first.
 */
package jp.co.galrevik.vmapp.ui.walk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.common.VmSlideView;

import unnamed.Logger3;
import unnamed.TouchListener;
import unnamed.WalkPagerAdapter;

public class WalkWeeklySlideView extends VmSlideView {

	public final ViewPager.OnPageChangeListener pageChangeListener;

	@Override
	public void init(Context context) {
		layoutRes = R.layout.layout_walk_weekly_slide_view;
		pagerId = R.id.weekly_view_pager;
		touchListener = null;
		super.init(context);
	}

	public final View.OnClickListener previousClickListener = v -> scrollToPrevious(v);
	public final View.OnClickListener nextClickListener = v -> scrollToNext(v);

	public final View.OnTouchListener previousTouchListener = new TouchListener();
	public final View.OnTouchListener nextTouchListener = new TouchListener();

	public WalkWeeklySlideView(@NonNull Context context) {
		this(context, null);
	}

	public WalkWeeklySlideView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WalkWeeklySlideView(@NonNull Context c, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(c, attrs, defStyleAttr);
		// Created in the constructor because the field is final; it is registered on the pager
		// only in setAdapterAtPosition.
		pageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Logger3.debug("onPageSelected. Position: " + position);
				if (adapter != null) {
					// Any adapter that is not a WalkPagerAdapter throws ClassCastException here
					// and in resumeContent and pauseContent.
					WalkPagerAdapter adapterForPaging = (WalkPagerAdapter) adapter;
					adapterForPaging.refreshFragment(pager, position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};

		tag = WalkWeeklySlideView.class.getSimpleName();
		leftButton.setOnClickListener(previousClickListener);
		rightButton.setOnClickListener(nextClickListener);

		leftButton.setOnTouchListener(previousTouchListener);
		rightButton.setOnTouchListener(nextTouchListener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pager.addOnPageChangeListener(listener);
	}

	public void setAdapterAtPosition(FragmentPagerAdapter adapter, int position) {
		// A slider hidden with GONE is made visible again once it has content.
		if (getVisibility() == View.GONE) {
			setVisibility(View.VISIBLE);
		}
		this.adapter = adapter;
		pager.setAdapter(adapter);
		pager.setCurrentItem(position);
		pager.setScrollDuration(1000);
		// Each call adds the listener again, so repeated calls register it more than once.
		pager.addOnPageChangeListener(pageChangeListener);
		indicatorLayout.setIndicatorCount(adapter.getCount());
		indicatorLayout.setCurrentIndicator(position);

		pageScroller.setVisibility(View.VISIBLE);

		// Button visibility is set for the starting position given here.
		updateButtonVisibility(position);
		this.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	public final void scrollToPrevious(View view) {
		int index = pager.getCurrentItem();
		pager.setCurrentItem(index - 1);
	}

	public final void scrollToNext(View view) {
		int index = pager.getCurrentItem();
		pager.setCurrentItem(index + 1);
	}

	/**
	 * Jumps with smooth scrolling to the final page, index count minus one.
	 */
	public void scrollToLast() {
		pager.setCurrentItem(adapter.getCount() - 1, true);
	}

	public void resumeContent() {
		if (adapter != null) {
			WalkPagerAdapter walkAdapter = (WalkPagerAdapter) adapter;
			walkAdapter.refreshFragmentOnResume();
		}
	}

	public void pauseContent() {
		if (adapter != null) {
			WalkPagerAdapter walkAdapter = (WalkPagerAdapter) adapter;
			walkAdapter.refreshFragmentOnPause();
		}
	}

	/**
	 * ページの位置により、ページャーのボタンの表示・非表示を切り替える。
	 */
	public final void updateButtonVisibility(int position) {
		// Example: with 3 pages, maxIndex is 2. Position 0 hides only left, position 1 shows both,
		// and position 2 hides only right. With one page or none, both buttons are hidden.
		int maxIndex = adapter.getCount() - 1;
		if (maxIndex <= 0) {
			leftButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);
			return;
		} else if (position == 0) {
			leftButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);
		} else if (position == maxIndex) {
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.GONE);
		} else {
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
		}
	}

	public FragmentPagerAdapter getAdapter() {
		return adapter;
	}

}
