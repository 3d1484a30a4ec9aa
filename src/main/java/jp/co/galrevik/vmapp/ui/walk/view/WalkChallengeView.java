/*
 * Base for walk challenge cards: the constructors inflate the subclass layout through setupViews.
 * The helpers ask the tracked top activity, when it is a ChallengeActivity, whether a challenge
 * page can be scrolled to, or tell it to update its walk fragment. The view never intercepts
 * touches, and setInactiveMode and showActiveMode swap contentArea with inactiveImage.
 */
package jp.co.galrevik.vmapp.ui.walk.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.walk.ChallengeActivity;

import unnamed.ImageLoadTask2;

abstract public class WalkChallengeView extends FrameLayout {
    public View contentArea;
    public ImageView inactiveImage;
    public TextView statusText;

    public WalkChallengeView(Context context) {
        this(context, null);
    }

    public WalkChallengeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WalkChallengeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setupViews is called from the constructor, before subclass field initializers run; a
        // subclass must not rely on its own initialized fields there, and any field it sets there
        // must have no initializer or it will be overwritten.
        setupViews(context);
    }

    public abstract void setupViews(Context context);

    /**
     * Does nothing unless the activity tracker's current activity is a ChallengeActivity.
     */
    public void selectChallenge(int challengeNo, boolean isInitializing) {
        Activity topActivity = VmApp.activityTracker.getCurrentActivity();

        if(topActivity instanceof ChallengeActivity) {
            ((ChallengeActivity)topActivity).updateWalkFragment(challengeNo, isInitializing);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Returns false when the top activity is not a ChallengeActivity; WalkCampaignChallengeView
     * then skips its progress animation.
     */
    public boolean isChallengeSelected(int challengeNo) {
        Activity topActivity = VmApp.activityTracker.getCurrentActivity();

        if(topActivity instanceof ChallengeActivity) {
            ChallengeActivity challengeActivity = (ChallengeActivity)topActivity;
            return challengeActivity.canScrollToPage(challengeNo);
        } else {
            return false;
        }
    }

    /**
     * Hides contentArea and loads the image at url into inactiveImage with ImageLoadTask2;
     * showActiveMode reverses the visibility but leaves the loaded image in place.
     */
    public void setInactiveMode(String url) {
        this.contentArea.setVisibility(GONE);
        this.inactiveImage.setVisibility(VISIBLE);
        ImageLoadTask2 loadTask = new ImageLoadTask2(this.inactiveImage);
        loadTask.execute(url);
    }

    /**
     * コンテンツ領域を表示し、非アクティブ画像を非表示にする。
     */
    public void showActiveMode() {
        this.contentArea.setVisibility(VISIBLE);
        this.inactiveImage.setVisibility(GONE);
    }
}
