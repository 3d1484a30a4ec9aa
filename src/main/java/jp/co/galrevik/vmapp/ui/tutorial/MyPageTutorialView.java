/*
 * Overlays a dimmed highlight and a description balloon on one of three views of a page, chosen by
 * the step field. The owner hands in stampCollection, profile and wallet through the setters and
 * sets step. Every layout pass calls showStep(step), which resets the highlight, points it at the
 * matching view, shows only that step's balloon and places it vertically next to the target. The
 * view starts invisible, so the caller has to make it visible.
 */
package jp.co.galrevik.vmapp.ui.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.common.HighlightView;

import unnamed.HighlightTarget;

public class MyPageTutorialView extends RelativeLayout {
    /**
     * Scratch array that getOffsetY fills on each call.
     */
    public final int[] windowLocation = new int[2];
    public final HighlightView highlight;
    public View stampCollection, profile, wallet;
    public final View descriptionBalloon1, descriptionBalloon2, descriptionBalloon3;

    public int step;


    public MyPageTutorialView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        LayoutInflater.from(context).inflate(R.layout.layout_tutorial_mypage, this);
        highlight = findViewById(R.id.highlight);
        highlight.setBackgroundAlpha(0.5f);

        descriptionBalloon1 = findViewById(R.id.description_balloon_1);
        descriptionBalloon2 = findViewById(R.id.description_balloon_2);
        descriptionBalloon3 = findViewById(R.id.description_balloon_3);

        setVisibility(INVISIBLE);
    }


    /**
     * Returns this view's own y in the window; it is subtracted from the target positions below so
     * each balloon's y is measured from this view's top.
     */
    private int getOffsetY() {
        getLocationInWindow(windowLocation);
        return windowLocation[1];
    }


    public final void showStep(int step) {
        highlight.reset();

        // Steps other than 1 to 3, such as the default 0, only reset the highlight and leave
        // balloon visibility as it was. Steps 1 to 3 read stampCollection, profile and wallet, so
        // the matching setter must supply that view first.
        switch (step) {
            case 1: {
                HighlightTarget target = new HighlightTarget(stampCollection);
                highlight.setTarget(target);

                descriptionBalloon1.setVisibility(VISIBLE);
                descriptionBalloon2.setVisibility(INVISIBLE);
                descriptionBalloon3.setVisibility(INVISIBLE);

                int top = (int) target.top();
                int gap = descriptionBalloon1.getHeight();
                // Places balloon 1 just above its target: with a top of 900, a balloon height of
                // 200 and an offset of 100, y is 600. The height comes from the last layout, so it
                // is 0 until the balloon has been measured.
                descriptionBalloon1.setY(top - gap - getOffsetY());
                break;
            }
            case 2: {
                HighlightTarget target = new HighlightTarget(profile);
                highlight.setTarget(target);

                descriptionBalloon1.setVisibility(INVISIBLE);
                descriptionBalloon2.setVisibility(VISIBLE);
                descriptionBalloon3.setVisibility(INVISIBLE);

                int gap = (int) target.bottom();
                // Balloons 2 and 3 hang below their target: a bottom of 500 with an offset of 100
                // gives y 400.
                descriptionBalloon2.setY(gap - getOffsetY());
                break;
            }
            case 3: {
                HighlightTarget target = new HighlightTarget(wallet);
                highlight.setTarget(target);

                descriptionBalloon1.setVisibility(INVISIBLE);
                descriptionBalloon2.setVisibility(INVISIBLE);
                descriptionBalloon3.setVisibility(VISIBLE);

                int gap = (int) target.bottom();
                descriptionBalloon3.setY(gap - getOffsetY());
                break;
            }
        }
    }


    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Re-applies the current step on every layout, so target positions and balloon heights are
        // read again whenever the page moves or resizes.
        showStep(step);
        super.onLayout(changed, l, t, r, b);
    }


    public void setProfile(View profile) {
        this.profile = profile;
    }

    public void setStampCollection(View stampCollection) {
        this.stampCollection = stampCollection;
    }

    public void setWallet(View wallet) {
        this.wallet = wallet;
    }
}
