/*
 * Shows a tutorial as a faded-in overlay of pages: showWithAdapter installs a pager adapter,
 * resets the indicator and buttons and logs the screen, and the close button or hideWithAnimation
 * fades it out and logs completion. The adapter's class picks both the screen name and the
 * completion values, so showWithAdapter must run before either tracking method.
 */
package jp.co.galrevik.vmapp.ui.tutorial;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zaltador.cokeon.R;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.common.VmSlideView;

import unnamed.EventLogger;
import unnamed.EventName;
import unnamed.EventParam;
import unnamed.StampTutorialAdapter;
import unnamed.TicketTutorialAdapter;
import unnamed.AnimationUtil;

/**
 * VmApp Tutorial View.
 */
public class TutorialSlideView extends VmSlideView {

    /**
     * Constructor.
     */
    public TutorialSlideView(@NonNull Context context) {
        this(context, null);
    }

    @Override
    public void init(Context context) {
        // The layout and pager ids are assigned before super.init so they are already set when the
        // base initialisation runs, and the close button is looked up only after it returns.
        layoutRes = R.layout.layout_tutorial_slide_view;
        pagerId = R.id.viewpager;
        super.init(context);

        View closeBtn = findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWithAnimation();
            }
        });
    }

    /**
     * Constructor.
     */
    public TutorialSlideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor.
     */
    public TutorialSlideView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Show view with fader in
     */
    public void showWithAdapter(Activity activity, FragmentPagerAdapter adapter) {
        // Only a GONE view is faded in over 500 ms; a view that is already visible keeps its
        // state, but its adapter and page state are still reset below.
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
            ObjectAnimator animator = AnimationUtil.fadeIn(this, 500);
            animator.start();
        }

        this.adapter = adapter;
        pager.setAdapter(this.adapter);
        indicatorLayout.setIndicatorCount(this.adapter.getCount());
        indicatorLayout.setCurrentIndicator(0);

        pageScroller.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.VISIBLE);

        // Runs after the adapter is assigned because the screen name depends on the adapter's
        // class.
        trackScreen(activity);
    }

    /**
     * Hide view with fader out
     */
    public void hideWithAnimation() {
        ObjectAnimator animator = AnimationUtil.fadeOut(this, 500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                TutorialSlideView.this.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();

        // Completion is logged at once, not when the fade ends, so it is recorded before the view
        // becomes GONE.
        trackTutorialComplete();
    }

    /**
     * A StampTutorialAdapter and a TicketTutorialAdapter each map to their own screen name; any
     * other adapter, or none, passes an empty name.
     */
    public final void trackScreen(Activity activity) {
        String screenName = "";
        if (adapter instanceof StampTutorialAdapter) {
            screenName = "チュートリアル（スタンプ獲得方法）";
        } else if (adapter instanceof TicketTutorialAdapter) {
            screenName = "チュートリアル（チケットプレゼント）";
        }

        VmApp.getInstance().attachDataStore(activity, screenName);
    }

    /**
     * Both records come from the same adapter check: a stamp tutorial gives id get_stamp and type
     * GET_STAMP, a ticket tutorial gives use_ticket_present and USE_TICKET, and any other adapter
     * sends empty strings to both.
     */
    public final void trackTutorialComplete() {
        String ecScreenId = "";
        if (adapter instanceof StampTutorialAdapter) {
            ecScreenId = "get_stamp";
        } else if (adapter instanceof TicketTutorialAdapter) {
            ecScreenId = "use_ticket_present";
        }

        VmApp.getInstance().updateSecureData("tutorial-complete", ecScreenId, null);

        String tutorialType = "";
        if (adapter instanceof StampTutorialAdapter) {
            tutorialType = AnalyticsTracker.TutorialType.GET_STAMP.getValue();
        } else if (adapter instanceof TicketTutorialAdapter) {
            tutorialType = AnalyticsTracker.TutorialType.USE_TICKET.getValue();
        }
        Map<EventParam, String> params = new HashMap<>();
        params.put(EventParam.TUTORIAL_TYPE, tutorialType);
        EventLogger.logEvent(getContext(), EventName.TUTORIAL_COMPLETE, params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting lets the pager and buttons receive touches first.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true consumes touches that no child handled, so they do not reach views behind
        // the overlay.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
