/*
 * Shows a full-screen confirmation card for one product that the user either taps or flings upward
 * to confirm. show binds the product, fades the view in and attaches a fresh CardSwipeAnimator;
 * onTouch drags the item and, on release, either animates it back or throws it off the top. A tap
 * (through dismissWithAnimation) and a throw both play the throw sound, notify
 * ProductCheckListener.onCheckFinished, fade the whole view out to GONE, and later return the card
 * to its pre-drag translation. The animating flag is shared by these paths to block touches and
 * repeat dismissals while a throw or snap-back runs.
 */
package jp.co.galrevik.vmapp.ui.cvmproduct.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView;
import jp.co.galrevik.vmapp.ui.cvmproduct.vo.CvmProductVO;

import unnamed.CardSwipeAnimator;
import unnamed.CoffeeRecipe;
import unnamed.DpUtil;
import unnamed.StatusBarHelper;
import unnamed.ViewUtils;

public class CvmProductCheckView extends RelativeLayout implements View.OnTouchListener {

    /**
     * Scale of the item while a finger is down (98 %), restored on release or cancel.
     */
    private static final float SCALE_DOWN = 0.98f;
    private static final float SCALE_UP = 1.0f;

    /**
     * Screen coordinates of the ACTION_DOWN. Raw values are used because the item moves under the
     * finger, which would shift view-relative coordinates.
     */
    public float downRawX, downRawY;
    /**
     * True while a throw, dismissal or snap-back runs; onTouch then consumes every event and
     * dismissWithAnimation returns early.
     */
    public boolean animating = false;

    /**
     * Item translation captured at ACTION_DOWN; it is both the snap-back target and the position
     * restored after a throw. Before any touch both values are 0.
     */
    public float startTranslationX;
    public float startTranslationY;

    public final ConstraintLayout rootLayout;
    public final CvmProductCheckItemView productItem;
    public final ImageView headerImage;
    public final TextView descriptionText;
    public final ImageView gifImage;
    public final View backButton;

    /**
     * Notified once per throw or dismissal, when the off-screen animation ends; may be null.
     */
    public ProductCheckListener listener;
    /**
     * Set by show and used by fadeOut to recolor the status bar.
     */
    public Activity activity;
    /**
     * Single-stream pool that holds only the throw sound; released in onDetachedFromWindow.
     */
    public final SoundPool soundPool;
    public final int throwSoundId;
    /**
     * Mode last passed to setTabMode. show hands it to the item's bindProduct, so setTabMode
     * should come first.
     */
    public ConnectedTabItemView.TabMode tabMode;
    /**
     * Created anew by each show call. onTouch dereferences it on DOWN, UP and CANCEL, so touch
     * handling relies on show having run.
     */
    public CardSwipeAnimator dragHelper = null;

    public CvmProductCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // With this view as the root, inflate attaches the layout to it and returns this view, so
        // rootView and this are the same object.
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_cvm_check_product_view, this);
        // A no-op click listener makes the overlay clickable, so taps that miss the card are
        // consumed here instead of reaching views beneath it.
        rootView.setOnClickListener(CvmProductCheckView::onRootClick);

        backButton = rootView.findViewById(R.id.back_button);

        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        // At most one stream, so a second throw sound cannot overlap the first.
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .setMaxStreams(1)
                .build();
        // Loaded once with priority 1; the returned id is what both throw paths pass to play.
        throwSoundId = soundPool.load(VmApp.getAppContext(), R.raw.snd_ticket_throw, 1);

        gifImage = rootView.findViewById(R.id.img_gif);
        headerImage = rootView.findViewById(R.id.image_header);
        descriptionText = rootView.findViewById(R.id.description);

        rootLayout = findViewById(R.id.layout);

        productItem = rootView.findViewById(R.id.cvm_product_check_item);
        // A tap on the card dismisses it; for short drags the touch listener below returns false,
        // so this click still fires.
        productItem.setOnClickListener(this::onItemClick);
        productItem.setOnTouchListener(this);

        // Must run after every view field above is assigned, since it rewrites their layout
        // params.
        adjustLayoutForDensity();
    }

    public static void onRootClick(View view) {
        // nothing
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the pool's native resources once the view leaves the window.
        soundPool.release();
    }

    public final void scaleProductTo(float scale) {
        animateScale(scale, null);
    }

    /**
     * Scales the card to the given factor over 125 ms, then, if endListener is non-null, calls it
     * with the card as the clicked view.
     */
    public final void animateScale(float scale, OnClickListener endListener) {
        productItem.animate()
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(125)
                .setListener(new Animator.AnimatorListener() {


                    @Override
                    public void onAnimationStart(@NonNull Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(@NonNull Animator animator) {
                        if (endListener != null) {
                            endListener.onClick(productItem);
                        }
                    }

                    @Override
                    public void onAnimationCancel(@NonNull Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animator) {

                    }
                }).start();
    }

    public final void dismissWithAnimation() {
        // Ignored while another animation owns the card or while the overlay is not showing, so
        // repeated taps cannot start two throws.
        if (animating || getVisibility() != View.VISIBLE) {
            return;
        }
        animating = true;
        // Drives the card's translationY from 0 toward -2000 px, starting from 0 regardless of any
        // earlier drag offset. The anticipate curve first pulls it slightly down before flinging
        // it up.
        ValueAnimator dismissAnimator = ValueAnimator.ofFloat(0f, -2000f);
        dismissAnimator.setDuration(500);
        dismissAnimator.setInterpolator(new AnticipateInterpolator());
        // The sound starts at once, at full volume on both channels, with no loop and at normal
        // rate, while the card is still winding up.
        soundPool.play(throwSoundId, 1, 1, 0, 0, 1);
        dismissAnimator.addUpdateListener(this::onDismissUpdate);
        dismissAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animator) {

            }

            @Override
            public void onAnimationEnd(@NonNull Animator animator) {
                // Order on finish: notify the listener, then start the 300 ms fade. The card's
                // position is put back afterwards.
                if (listener != null) {
                    listener.onCheckFinished();
                }
                // The 300 ms delay matches the fade, so the card jumps back at about the moment
                // the overlay is hidden, and only then is animating cleared.
                new Handler().postDelayed(this::restorePosition, 300);
                fadeOut(false);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animator) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animator) {

            }

            // Clears animating and returns the card to the translation captured at the last
            // ACTION_DOWN, ready for the next show.
            private void restorePosition() {
                animating = false;
                productItem.setTranslation(startTranslationX, startTranslationY);
            }
        });
        dismissAnimator.start();
    }

    /**
     * Tightens margins and shrinks the gif and card widths for the compact case; otherwise the
     * inflated layout values stay. Each cast assumes the view's parent is a ConstraintLayout.
     */
    public final void adjustLayoutForDensity() {
        // Compact layout when the screen ratio exceeds the threshold
        if (DpUtil.getScreenRatio(getContext()) > 0.6081) {
            ConstraintLayout.LayoutParams headerParams = (ConstraintLayout.LayoutParams) headerImage.getLayoutParams();
            // The int casts truncate dpToPx results to whole pixels.
            headerParams.topMargin = (int) DpUtil.dpToPx(10);
            headerImage.setLayoutParams(headerParams);

            ConstraintLayout.LayoutParams descParams = (ConstraintLayout.LayoutParams) descriptionText.getLayoutParams();
            descParams.topMargin = (int) DpUtil.dpToPx(10);
            descriptionText.setLayoutParams(descParams);

            ConstraintLayout.LayoutParams paramGif = (ConstraintLayout.LayoutParams) gifImage.getLayoutParams();
            paramGif.width = (int) DpUtil.dpToPx(40);
            paramGif.topMargin = 0;
            gifImage.setLayoutParams(paramGif);

            ConstraintLayout.LayoutParams paramItem = (ConstraintLayout.LayoutParams) productItem.getLayoutParams();
            paramItem.width = (int) DpUtil.dpToPx(210);
            paramItem.topMargin = (int) DpUtil.dpToPx(35);
            productItem.setLayoutParams(paramItem);

            ConstraintLayout.LayoutParams paramBack = (ConstraintLayout.LayoutParams) backButton.getLayoutParams();
            paramBack.bottomMargin = (int) DpUtil.dpToPx(15);
            backButton.setLayoutParams(paramBack);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Consumes every event during an animation, which also keeps the card's click from firing
        // mid-throw.
        if (animating) {
            return true;
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Pauses the helper's animator and hides the gif while the finger holds the card;
                // UP and CANCEL restart that animator.
                dragHelper.setTouching(true);
                dragHelper.getAnimator().pause();
                gifImage.setVisibility(View.GONE);
                scaleProductTo(SCALE_DOWN);

                downRawX = motionEvent.getRawX();
                downRawY = motionEvent.getRawY();

                startTranslationX = productItem.getTranslationX();
                startTranslationY = productItem.getTranslationY();

                // Returning false lets the item's own touch handling start, which later turns a
                // short press into a click.
                return false;

            case MotionEvent.ACTION_UP:
                dragHelper.getAnimator().start();
                dragHelper.setGuideVisibility(0);
                scaleProductTo(SCALE_UP);
                // Deltas are measured from the DOWN position, in screen coordinates.
                float diffX = motionEvent.getRawX() - downRawX;
                float diffY = motionEvent.getRawY() - downRawY;
                // Upward drag distance as a percentage of the item's height
                float rate = 100f * diffY / -productItem.getHeight();

                // Drags that ViewUtils.isWithinDistance accepts are treated as taps: no animation
                // runs, and returning false lets the click listener dismiss the card.
                if (ViewUtils.isWithinDistance(diffX, diffY)) {
                    return false;
                }

                // With a 400 px tall card, a 200 px upward drag gives diffY = -200 and rate = 100
                // * -200 / -400 = 50, so the card is thrown; a 100 px lift gives 25 and it snaps
                // back. Downward drags give a negative rate and always snap back.
                if (rate < 40f) {
                    headerImage.setVisibility(View.VISIBLE);
                    // Snap-back animates X and Y separately over the same 300 ms, from where the
                    // finger left the card to the DOWN-time position. Only the X animation toggles
                    // animating, and with equal durations both finish together.
                    ValueAnimator restoreXAnimation = ValueAnimator.ofFloat(startTranslationX + diffX, startTranslationX);
                    restoreXAnimation.setDuration(300);
                    restoreXAnimation.addUpdateListener(this::onTranslationXUpdate);

                    restoreXAnimation.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(@NonNull Animator animator) {
                            animating = true;
                        }

                        @Override
                        public void onAnimationEnd(@NonNull Animator animator) {
                            animating = false;
                        }

                        @Override
                        public void onAnimationCancel(@NonNull Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(@NonNull Animator animator) {

                        }
                    });
                    restoreXAnimation.start();

                    ValueAnimator restoreYAnimation = ValueAnimator.ofFloat(startTranslationY + diffY, startTranslationY);
                    restoreYAnimation.setDuration(300);
                    restoreYAnimation.addUpdateListener(this::onTranslationYUpdate);
                    restoreYAnimation.start();
                } else {
                    animating = true;
                    // The throw animates only Y, from the release position up to -2000 px; X stays
                    // where the finger left it.
                    ValueAnimator swipeOutAnimation = ValueAnimator.ofFloat(startTranslationY + diffY, -2000f);
                    swipeOutAnimation.setDuration(300);
                    soundPool.play(throwSoundId, 1, 1, 0, 0, 1);
                    swipeOutAnimation.addUpdateListener(this::onSwipeOutUpdate);
                    swipeOutAnimation.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(@NonNull Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(@NonNull Animator animator) {
                            if (listener != null) {
                                listener.onCheckFinished();
                            }
                            // Waits 400 ms, longer than the 300 ms fade, before putting the card
                            // back and accepting touches again.
                            new Handler().postDelayed(this::restorePosition, 400);
                            fadeOut(false);
                        }

                        @Override
                        public void onAnimationCancel(@NonNull Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(@NonNull Animator animator) {

                        }

                        private void restorePosition() {
                            animating = false;
                            productItem.setTranslation(startTranslationX, startTranslationY);
                        }
                    });
                    swipeOutAnimation.start();
                }
                // True consumes a throw's ACTION_UP, so the item's click handler cannot also start
                // dismissWithAnimation.
                return rate >= 40f;

            // A cancelled gesture jumps straight back to the DOWN position with no animation.
            case MotionEvent.ACTION_CANCEL:
                dragHelper.setTouching(false);
                dragHelper.getAnimator().start();
                dragHelper.setGuideVisibility(0);
                scaleProductTo(SCALE_UP);
                headerImage.setVisibility(View.VISIBLE);
                productItem.setTranslation(startTranslationX, startTranslationY);
                return false;

            case MotionEvent.ACTION_MOVE:
                // The header hides during the drag and returns on snap-back or cancel, but not
                // after a throw.
                headerImage.setVisibility(View.INVISIBLE);
                diffX = motionEvent.getRawX() - downRawX;
                diffY = motionEvent.getRawY() - downRawY;
                // The card follows the finger 1:1. For example, a DOWN at translation (0, 0) with
                // the finger now 30 px right and 120 px up puts the card at (30, -120).
                float translationX = startTranslationX + diffX;
                float translationY = startTranslationY + diffY;

                productItem.setTranslationX(translationX);
                productItem.setTranslationY(translationY);

                return false;
        }

        return false;
    }


    /**
     * Fades the whole overlay from opaque to transparent over 300 ms and sets it GONE at the end.
     * isTicketBuy picks a white status bar instead of the gray translucent color; either color
     * applies immediately, not after the fade.
     */
    public void fadeOut(boolean isTicketBuy) {
        ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(100, 0);
        fadeOutAnimator.setDuration(300);
        fadeOutAnimator.addUpdateListener(this::onAlphaUpdate);
        fadeOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animator) {

            }

            @Override
            public void onAnimationEnd(@NonNull Animator animator) {
                CvmProductCheckView.this.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animator) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animator) {

            }
        });
        if (isTicketBuy) {
            StatusBarHelper.setStatusBarColorHex(activity, "#ffffff");

        } else {
            StatusBarHelper.setStatusBarColorRes(activity, R.color.grayTransparentPayLoadingDialog);

        }
        fadeOutAnimator.start();
    }

    public final void onAlphaUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        // The animator runs 100 to 0 here (0 to 100 on show), so dividing by 100 maps it to alpha
        // 1.0 to 0.0.
        value /= 100f;
        setAlpha(value);
    }

    public final void onItemClick(View view) {
        dismissWithAnimation();
    }

    /**
     * Both this and setViewBtnBack assign the back button's click listener; whichever runs last
     * wins.
     */
    public void setContentDescriptionDismissClickListener(OnClickListener listener) {
        if (backButton != null) {
            backButton.setOnClickListener(listener);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
    }

    public void setProductCheckListener(ProductCheckListener listener) {
        this.listener = listener;
    }

    public void setTabMode(ConnectedTabItemView.TabMode mode) {
        this.tabMode = mode;
        // Pay mode on the item is true only for PAY. mode must be non-null, because switching on a
        // null enum throws NullPointerException.
        productItem.setPayMode(ConnectedTabItemView.TabMode.PAY == mode);
        switch (mode) {
            case TICKET:
                headerImage.setImageResource(R.mipmap.headline_drink);
                descriptionText.setText(getContext().getString(R.string.strTicketProductConfirmDescription));
                rootLayout.setContentDescription(getContext().getString(R.string.productTicketDescription));
                break;

            case PASS:
                headerImage.setImageResource(R.mipmap.headline_pass);
                descriptionText.setText(getContext().getString(R.string.strTicketProductConfirmDescription));
                rootLayout.setContentDescription(getContext().getString(R.string.productCokeONPassDescription));
                break;

            case PAY:
                headerImage.setImageResource(R.mipmap.headline_pay);
                descriptionText.setText(getContext().getString(R.string.strTicketProductPayDescription));
                rootLayout.setContentDescription(getContext().getString(R.string.productCokeONPayDescription));
                break;

            // Any other mode keeps the header, description and content description from the
            // previous call or from the layout.
            default:
                break;
        }
    }

    public void setViewBtnBack(View.OnClickListener onClickListener){
        backButton.setOnClickListener(onClickListener);

        // The spoken label is the title string followed by the button suffix string.
        backButton.setContentDescription(
                getContext().getString(R.string.strCVMProductsBackButtonTitle) + getContext().getString(R.string.descriptionButton));
    }
    public final void onTranslationXUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        productItem.setTranslationX(value);
    }

    public final void onTranslationYUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        productItem.setTranslationY(value);
    }

    /**
     * Same as onTranslationYUpdate; used by the throw animation.
     */
    public final void onSwipeOutUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        productItem.setTranslationY(value);
    }

    /**
     * Runs on every frame of the show animation: it grabs focus for the root layout, including
     * from touch mode, and maps 0–100 to alpha 0.0–1.0.
     */
    public final void onShowUpdate(ValueAnimator animation) {
        rootLayout.setFocusable(true);
        rootLayout.requestFocusFromTouch();
        rootLayout.requestFocus();

        float value = (float) animation.getAnimatedValue();
        value /= 100f;
        setAlpha(value);
    }

    public final void onDismissUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        productItem.setTranslationY(value);
    }

    /**
     * Puts the card back at the origin at full scale, unlike restorePosition, which returns it to
     * the last DOWN-time translation.
     */
    public void resetPosition() {
        productItem.setTranslationX(0);
        productItem.setTranslationY(0);
        productItem.setScaleX(1);
        productItem.setScaleY(1);
    }

    /**
     * Binds the product with the current tabMode and fades the overlay in over 300 ms, making it
     * VISIBLE as the fade starts. It then replaces dragHelper with one attached to the card and
     * the gif, and tints the status bar.
     */
    public void show(Activity activity, CoffeeRecipe recipe, CvmProductVO product, Integer leftQty) {
        this.activity = activity;
        productItem.bindProduct(recipe, product, leftQty, tabMode);

        ValueAnimator showAnimation = ValueAnimator.ofFloat(0f, 100f);
        showAnimation.setDuration(300);
        showAnimation.addUpdateListener(this::onShowUpdate);
        showAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animator) {
                CvmProductCheckView.this.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animator) {

            }

            @Override
            public void onAnimationCancel(@NonNull Animator animator) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animator) {

            }
        });
        showAnimation.start();

        dragHelper = new CardSwipeAnimator();
        dragHelper.attach(productItem, gifImage);
        StatusBarHelper.setStatusBarColorRes(this.activity, R.color.grayTransparentBackgroundCheckView);

    }

    /**
     * Called when a throw or tap-dismissal animation has carried the card off.
     */
    public interface ProductCheckListener {
        void onCheckFinished();
    }
}
