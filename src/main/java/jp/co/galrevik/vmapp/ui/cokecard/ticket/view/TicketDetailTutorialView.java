/*
 * A full-screen tutorial overlay for the ticket detail screen. It highlights two views supplied
 * through setDetail and setFooterTab and points balloons at them. The caller sets both views, then
 * calls showBalloon with 1 or 2. The first call while hidden fades the overlay in and places two
 * areas over the targets. Every call switches which balloon shows. hide fades the overlay out.
 * Target positions are read in screen coordinates and converted to this view's own coordinates.
 */
package jp.co.galrevik.vmapp.ui.cokecard.ticket.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.common.HighlightView;

import unnamed.HighlightTarget;
import unnamed.AnimationUtil;

/**
 * チケット詳細画面のチュートリアルを表示するView
 */
public class TicketDetailTutorialView extends FrameLayout {
    
    public View detail;
    public View footerTab;
    public HighlightView highlight;
    public View detailArea;
    public View footerTabArea;
    public View touchArea;
    
    /**
     * A scratch buffer reused for each target's on-screen position, so no new array is allocated
     * per call.
     */
    public int[] location = new int[2];
    public final int[] screenLocation = new int[2];

    public TicketDetailTutorialView(@NonNull Context context) {
        this(context, null);
    }
    
    public TicketDetailTutorialView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TicketDetailTutorialView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * Returns this view's top edge on screen. Subtracting it converts a screen Y to a local Y. For
     * example, a target at screen y 400 inside an overlay at screen y 80 gets a local Y of 320.
     */
    private int getOffsetY() {
        getLocationOnScreen(screenLocation);
        return screenLocation[1];
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_ticket_detail_tutorial, this);

        highlight = findViewById(R.id.highlight);

        detailArea = findViewById(R.id.detail_area);
        footerTabArea = findViewById(R.id.footer_tab_area);

        touchArea = findViewById(R.id.touch_area);

        // The overlay starts invisible so that the first showBalloon call runs the fade-in and
        // placement branch.
        setVisibility(INVISIBLE);
    }

    public boolean showBalloon(int balloonNumber) {
        // Setup runs only when the overlay is not yet shown. Later calls only switch balloons, so
        // the areas stay where they were first placed.
        if (getVisibility() == INVISIBLE || getVisibility() == GONE) {
            setVisibility(VISIBLE);

            AnimationUtil.fadeIn(this, 500).start();

            updateHighlight();

            // The areas copy each target's position and measured size, so the targets must already
            // be laid out. The layout params are changed in place.
            detail.getLocationOnScreen(location);
            detailArea.setX(location[0]);
            detailArea.setY(location[1] - getOffsetY());
            {
                ViewGroup.LayoutParams lp = detailArea.getLayoutParams();
                lp.width = detail.getMeasuredWidth();
                lp.height = detail.getMeasuredHeight();
            }

            footerTab.getLocationOnScreen(location);
            footerTabArea.setX(location[0]);
            footerTabArea.setY(location[1] - getOffsetY());
            {
                ViewGroup.LayoutParams lp = footerTabArea.getLayoutParams();
                lp.width = footerTab.getMeasuredWidth();
                lp.height = footerTab.getMeasuredHeight();
            }
        }

        // Cases 1 and 2 return true. Any other number returns false and leaves both balloons as
        // they were, though the setup above may already have run.
        switch (balloonNumber) {
            case 1:
                View balloon1 = findViewById(R.id.balloon_1);
                View expirationDateTime = detail.findViewById(R.id.expiration_date_time);
                // If the detail view has no expiration element, balloon 1 keeps the position its
                // layout gives it.
                if (expirationDateTime != null) {
                    expirationDateTime.getLocationOnScreen(location);
                    int height = expirationDateTime.getMeasuredHeight();
                    // Puts the top of balloon 1 at the bottom edge of the expiration element.
                    balloon1.setY(location[1] + height - getOffsetY());
                }
                balloon1.setVisibility(VISIBLE);
                findViewById(R.id.balloon_2).setVisibility(INVISIBLE);
                return true;

            case 2:
                View balloon2 = findViewById(R.id.balloon_2);
                detail.getLocationOnScreen(location);
                {
                    // Aligns the bottom of balloon 2 with the vertical middle of the detail view.
                    // With the detail at screen y 300 and height 200, a balloon height of 60 and
                    // an offset of 80, this gives 300 + 100 - 60 - 80 = 260.
                    float offsetY = detail.getMeasuredHeight() * 0.5f;
                    balloon2.setY((int) (location[1] + offsetY - balloon2.getMeasuredHeight() - getOffsetY()));
                }
                balloon2.setVisibility(VISIBLE);
                findViewById(R.id.balloon_1).setVisibility(INVISIBLE);
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // While the overlay is visible, each layout pass rebuilds the highlight so it follows the
        // targets.
        if (getVisibility() == VISIBLE) {
            updateHighlight();
        }
        super.onLayout(changed, l, t, r, b);
    }

    public final void updateHighlight() {
        // Rebuilds the highlight from both target views, so setDetail and setFooterTab must be
        // called first.
        highlight.reset();

        final HighlightTarget detailTarget = new HighlightTarget(detail);
        final HighlightTarget footerTabTarget = new HighlightTarget(footerTab);

        highlight.setTarget(detailTarget);
        highlight.setTarget(footerTabTarget);
    }

    /**
     * タッチイベントがチュートリアル画面内で完結するようにする。
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets children such as the touch area still receive events. onTouchEvent
        // then consumes whatever they leave, so nothing reaches the views underneath.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void hide() {
        // An invisible overlay goes straight to GONE and a gone one is left alone. A visible one
        // fades its alpha to 0 over 500 ms and becomes GONE when the animation ends.
        switch (getVisibility()) {
            case INVISIBLE:
                setVisibility(GONE);
                break;
            case GONE:
                break;
            default:
                animate().alpha(0.0f).setDuration(500L)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                setVisibility(GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).start();
                break;
        }
    }

    /**
     * Stores the detail view that the highlight, the detail area and both balloons are placed
     * against.
     */
    public void setDetail(View view) {
        detail = view;
    }

    /**
     * Stores the footer tab view, which is highlighted and covered by the footer tab area.
     */
    public void setFooterTab(View view) {
        footerTab = view;
    }

    /**
     * The touch area can receive clicks because this overlay never intercepts touches from its
     * children.
     */
    public void setOnTouchAreaClickListener(OnClickListener listener) {
        touchArea.setOnClickListener(listener);
    }
}
