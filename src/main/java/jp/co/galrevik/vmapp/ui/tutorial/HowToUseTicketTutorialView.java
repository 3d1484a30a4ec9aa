/*
 * Provides the opening overlay of the ticket tutorial with two actions. Try is forwarded to an
 * OnTryListener. Close records completion, logs analytics and fades the overlay away. The status
 * bar follows the fade: show enables status-bar coloring and darkens the bar in step with the
 * fade-in, while hide lightens it during the fade-out and makes it transparent at the end. show
 * also passes the activity and a fixed string to VmApp.attachDataStore.
 */
package jp.co.galrevik.vmapp.ui.tutorial;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.zaltador.cokeon.R;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;

import unnamed.AnalyticsEvent;
import unnamed.FadeUtil;
import unnamed.ProfileAttribute;

public class HowToUseTicketTutorialView extends RelativeLayout {

    public interface OnTryListener {
        void onTry();
    }

    public OnTryListener tryListener;

    public HowToUseTicketTutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_tutorial_how_to_use_ticket, this);

        // 最初の表示は隠す
        setVisibility(View.GONE);

        findViewById(R.id.btn_close).setOnClickListener(this::onCloseClicked);
        findViewById(R.id.btn_try).setOnClickListener(this::onTryClicked);

        // タッチ無効にするだけ
        setOnClickListener(null);
    }

    public void setHowToUseTicketTutorialListener(OnTryListener listener) {
        tryListener = listener;
    }

    /**
     * Fades in only from GONE, but the window flags and attachDataStore run on every call.
     */
    public void show(Activity activity) {
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
            ObjectAnimator animator = FadeUtil.fadeIn(this, 500);
            animator.addUpdateListener(this::onShowAnimationUpdate);
            animator.start();
        }
        // ステータスバーの色を変更
        Window window = activity.getWindow();
        // Drawing the system bar background, with translucent status cleared, is needed for
        // setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        VmApp appInstance = VmApp.getInstance();
        appInstance.attachDataStore(activity,
                "\u30c1\u30e5\u30fc\u30c8\u30ea\u30a2\u30eb\uff08\u30c1\u30b1\u30c3\u30c8\u5229\u7528\u65b9\u6cd5\uff09");
    }

    /**
     * Starts a fade-out on every call. The view becomes GONE only when the animation ends, so a
     * later show sees GONE and fades in again.
     */
    public void hide() {
        ObjectAnimator animator = FadeUtil.fadeOut(this, 500);
        animator.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@NonNull Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(@NonNull Animator animator) {
                        // ステータスバーの色を変更
                        ((Activity)getContext()).getWindow().setStatusBarColor(Color.TRANSPARENT);
                        setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(@NonNull Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animator) {
                    }
                }
        );
        animator.addUpdateListener(this::onHideAnimationUpdate);
        animator.start();
    }

    public final void onHideAnimationUpdate(ValueAnimator valueAnimator) {
        updateStatusBarColor(valueAnimator.getAnimatedFraction(), true);
    }

    /**
     * Records completion and logs before the fade-out starts, so the flag is written even if the
     * animation never finishes.
     */
    public final void onCloseClicked(View view) {
        VmApp appInstance = VmApp.getInstance();
        // チュートリアル完了を記録する
        appInstance.updateSecureData("tutorial-complete", "use_ticket", null);

        // Track tutorial complete event
        Map<ProfileAttribute, String> attributes = new HashMap<>();
        attributes.put(ProfileAttribute.TUTORIAL_TYPE, AnalyticsTracker.TutorialType.USE_TICKET.getValue());
        AnalyticsTracker.track(getContext(), AnalyticsEvent.TUTORIAL_COMPLETE, attributes);
        hide();
    }

    public final void onTryClicked(View view) {
        if (null == tryListener) {
            return;
        }
        tryListener.onTry();
    }

    public final void onShowAnimationUpdate(ValueAnimator valueAnimator) {
        updateStatusBarColor(valueAnimator.getAnimatedFraction(), false);
    }

    /**
     * Scales the alpha of the blackTransparentBackground color by fraction, reversed when toZero,
     * and applies it as a black status-bar color. If that color's alpha is 128, a fraction of 0.25
     * gives alpha 32 while showing and 96 while hiding.
     */
    public final void updateStatusBarColor(float fraction, boolean toZero) {
        Context context = getContext();
        float alpha = fraction;
        if (toZero) {
            alpha = 1.0f - alpha;
        }
        int baseAlpha = Color.alpha(context.getColor(R.color.blackTransparentBackground));
        int statusBarColor = Color.argb(Math.round(baseAlpha * alpha), 0, 0, 0);
        ((Activity)context).getWindow().setStatusBarColor(statusBarColor);
    }
}
