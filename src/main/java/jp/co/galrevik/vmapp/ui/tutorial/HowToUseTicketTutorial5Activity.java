/*
 * Runs the fifth and last step of the ticket tutorial: a frame-by-frame effect plays, then a text
 * and an image fade and slide into place, and then a closing overlay appears. Control passes along
 * a chain of callbacks. setupEffects starts the frame player, its finish callback onEffectsDone
 * starts runFinishAnimation, and the end of the slide waits 500 ms before showing
 * HowToUseTicketTutorial5View with finishTutorial as its close listener. finishTutorial records
 * completion and logs analytics before closing. The footer button found in the activity layout
 * only finishes the activity.
 */
package jp.co.galrevik.vmapp.ui.tutorial;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.RoundFooterButtonLayout;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;

import unnamed.AnalyticsEvent;
import unnamed.EffectsFactory;
import unnamed.ProfileAttribute;
import unnamed.StatusBarHelper;

public class HowToUseTicketTutorial5Activity extends BaseActivity {

    /**
     * Drawables handed in this order to the frame player in setupEffects.
     */
    public final int[] frameImages = {
            R.mipmap.useticket_001,
            R.mipmap.useticket_002,
            R.mipmap.useticket_003,
            R.mipmap.useticket_005,
            R.mipmap.useticket_007,
            R.mipmap.useticket_008,
            R.mipmap.useticket_009,
            R.mipmap.useticket_011,
            R.mipmap.useticket_013,
            R.mipmap.useticket_015,
            R.mipmap.useticket_016,
            R.mipmap.useticket_017,
            R.mipmap.useticket_018,
            R.mipmap.useticket_019,
            R.mipmap.useticket_020,
            R.mipmap.useticket_021,
            R.mipmap.useticket_022,
            R.mipmap.useticket_023,
            R.mipmap.useticket_024,
            R.mipmap.useticket_025,
            R.mipmap.useticket_026,
            R.mipmap.useticket_027,
            R.mipmap.useticket_029,
            R.mipmap.useticket_030,
            R.mipmap.useticket_031,
            R.mipmap.useticket_032,
            R.mipmap.useticket_033
    };

    public HowToUseTicketTutorial5View tutorialView;
    public ImageView effectsView;

    /**
     * Animator update callbacks: each reads the current float and applies it as translationY to
     * the text, or as alpha to both views.
     */
    public static void updateTextTranslation(TextView text, ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        text.setTranslationY(value);
    }

    public static void updateAlpha(TextView text, ImageView image, ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        text.setAlpha(value);
        image.setAlpha(value);
    }

    public static HowToUseTicketTutorial5View getTutorialView(HowToUseTicketTutorial5Activity activity) {
        return activity.tutorialView;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Swallows back on press, as in step four, so the effect sequence cannot be interrupted
        // with back.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Colors the status bar from a #RRGGBB string before the layout is set.
        StatusBarHelper.setStatusBarColor(this, "#32c462");

        setContentView(R.layout.activity_how_to_use_ticket_tutorial5);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        tutorialView = findViewById(R.id.tutorial);

        // Footer button in the activity layout; its click only finishes, without writing the
        // completion flag.
        RoundFooterButtonLayout buttonLayout = findViewById(R.id.btn_close);
        buttonLayout.setLeftIcon(R.mipmap.btn_back);
        buttonLayout.setTitle(getString(R.string.strHowToUseTicketTutorialClose));
        buttonLayout.setOnclick(this::onCloseClicked);

        setupEffects();
    }

    private void setupEffects() {
        effectsView = findViewById(R.id.image_effects);
        EffectsFactory.EffectsBuilder builder = EffectsFactory.create().start(effectsView, frameImages);
        // The finish callback is registered before play, so onEffectsDone runs when the player
        // reports it is done.
        builder.setLoopCount(10);
        builder.setOnFinish(this::onEffectsDone);
        builder.play();
    }

    public final void onEffectsDone() {
        effectsView.setVisibility(View.GONE);
        runFinishAnimation();
    }

    private void runFinishAnimation() {
        final TextView text = findViewById(R.id.image_text);
        text.setVisibility(View.VISIBLE);
        final ImageView image = findViewById(R.id.image_exchanged);
        image.setVisibility(View.VISIBLE);

        // Both animators run 1000 ms side by side. At the start the text is transparent and 50 px
        // below its layout position; at the end it is opaque and in place.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0f,  1f);
        alphaAnimator.setDuration(1000);
        alphaAnimator.addUpdateListener((ValueAnimator valueAnimator) -> updateAlpha(text, image, valueAnimator));
        alphaAnimator.start();

        ValueAnimator translationAnimator = ValueAnimator.ofFloat(50.0f,  0);
        translationAnimator.setDuration(1000);
        translationAnimator.addUpdateListener((ValueAnimator valueAnimator) -> updateTextTranslation(text, valueAnimator));
        // Only the translation animator has an end listener. Since both last 1000 ms, its end also
        // marks the end of the fade.
        translationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // this::showCloseButton refers to the anonymous listener. Its extra methods are
                // reached only through these method references.
                new Handler().postDelayed(this::showCloseButton, 500);
            }

            public final void showCloseButton() {
                HowToUseTicketTutorial5Activity.getTutorialView(HowToUseTicketTutorial5Activity.this)
                        .setOnClickListener(this::finishTutorial);
                HowToUseTicketTutorial5Activity.getTutorialView(HowToUseTicketTutorial5Activity.this).show();
            }

            public final void finishTutorial() {
                // Same completion steps as step four: writes the flag, logs TUTORIAL_COMPLETE with
                // the USE_TICKET type, then finishes the activity.
                VmApp appInstance = VmApp.getInstance();
                // チュートリアル完了を記録する
                appInstance.updateSecureData("tutorial-complete", "use_ticket", null);

                // Track tutorial complete event
                Map<ProfileAttribute, String> attributes = new HashMap<>();
                attributes.put(ProfileAttribute.TUTORIAL_TYPE, AnalyticsTracker.TutorialType.USE_TICKET.getValue());
                AnalyticsTracker.track(HowToUseTicketTutorial5Activity.this, AnalyticsEvent.TUTORIAL_COMPLETE, attributes);

                finish();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        translationAnimator.start();
    }

    /**
     * Finishes without writing the completion flag or sending analytics.
     */
    private void onCloseClicked(View view) {
        finish();
    }
}
