/*
 * Runs a one-card tutorial in which the user drags a product card upward or taps it to check the
 * product. showProduct binds the product once, fades the overlay in and attaches a
 * CardSwipeAnimator hint. onTouch then moves the card by translation from where the touch began
 * and, on release, either springs it back or flings it off the top. The fling path and the tap
 * path (dismissItem) both notify productCheckListener, fade the overlay out through hideTutorial
 * and later return the card to where the last touch began. The shared closing flag makes onTouch
 * swallow events while any of these animations runs.
 */
package jp.co.galrevik.vmapp.ui.tutorial;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.RoundFooterButtonLayout;
import jp.co.galrevik.vmapp.ui.cokecard.product.view.ProductCheckItemView;
import jp.co.galrevik.vmapp.ui.cokecard.product.view.ProductCheckView;

import unnamed.CardSwipeAnimator;
import unnamed.ProductInfo;
import unnamed.ViewUtils;

public class TutorialProductCheckView extends RelativeLayout implements View.OnTouchListener {
    public final ProductCheckItemView productCheckItem;
    public final ImageView gifView;
    public final ImageView headerImage;
    public final View descriptionBalloon1;
    public View.OnClickListener tutorialEndListener;


    public TutorialProductCheckView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final View rootView = LayoutInflater.from(context).inflate(R.layout.layout_tutorial_check_product, this);
        //全画面onClickで他をブロックする
        rootView.setOnClickListener(v -> {
        });
        final RoundFooterButtonLayout backButton = findViewById(R.id.btn_back_holder);
        backButton.setLeftIcon(R.mipmap.btn_back);
        backButton.setTitle(getContext().getString(R.string.strHowToUseTicketTutorialClose));
        backButton.setOnclick(this::onBackClick);

        gifView = rootView.findViewById(R.id.img_gif);
        headerImage = rootView.findViewById(R.id.image_header);
        descriptionBalloon1 = rootView.findViewById(R.id.description_balloon_1);

        productCheckItem = rootView.findViewById(R.id.product_check_item);
        // Taps go to onItemClicked and raw touch events to onTouch; onTouch's return value decides
        // whether a tap ever reaches the click listener.
        productCheckItem.setOnClickListener(this::onItemClicked);
        productCheckItem.setOnTouchListener(this);
    }


    /**
     * Created in showProduct; onTouch calls it on down and up, so it relies on showProduct having
     * already run.
     */
    public CardSwipeAnimator cardAnimator;
    /**
     * True while a dismiss, fling or spring-back animation runs; onTouch returns at once while it
     * is set, and dismissItem ignores repeated taps.
     */
    public boolean closing = false;
    public ProductCheckView.ProductCheckListener productCheckListener;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN. The item fields hold the card's
     * translation at that moment, so a drag adds the finger's movement to where the card already
     * was.
     */
    public float touchStartX, touchStartY;
    public float itemStartX, itemStartY;

    public final void scaleItem(float scale){
        scaleItemThen(scale, null);
    }

    /**
     * Shrinks or restores the card over 125 ms; onEnd, if given, is called with productCheckItem
     * as its view once the animation ends.
     */
    public final void scaleItemThen(float scale, View.OnClickListener onEnd){
        final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                // do nothing.
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                if (null != onEnd) onEnd.onClick(productCheckItem);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
                // do nothing.
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {
                // do nothing.
            }
        };

        productCheckItem.animate()
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(125)
                .setListener(animatorListener)
                .start();
    }

    public final void dismissItem() {
        // Reached from a tap through onItemClicked; the guard keeps a second tap from starting
        // another fly-off while one is running.
        if (closing) {
            return;
        }
        closing = true;

        final float start = 0f;
        final float end = -2000f;

        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(500);
        // AnticipateInterpolator first pulls the card slightly down before it moves up to
        // translationY -2000 over 500 ms.
        animator.setInterpolator(new AnticipateInterpolator());
        animator.addUpdateListener(this::applyDismissY);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                // do nothing.
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                if (null != productCheckListener) {
                    productCheckListener.onProductChecked(productCheckItem.getProduct());
                }

                // After 300 ms the card returns to itemStartX and itemStartY and closing clears.
                // These hold the translation from the last ACTION_DOWN, or 0 if the card was never
                // touched.
                new Handler().postDelayed(this::moveToStart, 300);
                hideTutorial();
            }

            private void moveToStart() {
                closing = false;
                productCheckItem.moveTo(itemStartX, itemStartY);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
        animator.start();
    }

    public void hideTutorial(){
        // Values run from 100 to 0 and applyFadeOutAlpha divides them by 100, so alpha goes from 1
        // to 0 over 300 ms before the view is set GONE.
        final float start = 100.f;
        final float end = 0.0f;

        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(300);
        animator.addUpdateListener(this::applyFadeOutAlpha);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
        animator.start();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // While any card animation runs, every event is consumed, so the card can't be grabbed
        // mid-flight.
        if (closing) {
            return true;
        }

        // Stays 0 except on a successful upward fling, so the return value is true only in that
        // case.
        float alpha = 0f;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                cardAnimator.setTouching(true);
                // The hint animation is paused for the length of the drag and started again on
                // ACTION_UP, or through resume() if no release ever arrives.
                cardAnimator.getAnimator().pause();
                gifView.setVisibility(GONE);

                scaleItem(0.98f);

                touchStartX = event.getRawX();
                touchStartY = event.getRawY();

                itemStartX = productCheckItem.getTranslationX();
                itemStartY = productCheckItem.getTranslationY();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                descriptionBalloon1.setVisibility(INVISIBLE);
                headerImage.setVisibility(INVISIBLE);

                final float deltaX = event.getRawX() - touchStartX;
                final float deltaY = event.getRawY() - touchStartY;

                // Example: a card at translationY 0 and a finger moved from raw y 500 to 300 gives
                // translationY -200.
                float newX = itemStartX + deltaX;
                float newY = itemStartY + deltaY;

                productCheckItem.setTranslationX(newX);
                productCheckItem.setTranslationY(newY);
                break;
            }

            case MotionEvent.ACTION_UP: {
                cardAnimator.getAnimator().start();
                cardAnimator.setGuideVisibility(0);

                scaleItem(1f);

                final float deltaX = event.getRawX() - touchStartX;
                final float deltaY = event.getRawY() - touchStartY;
                // Upward drag as a share of the card height. With a height of 400, a deltaY of
                // -200 gives 50 and flings, while a deltaY of -100 gives 25 and springs back. Any
                // downward drag is negative and springs back.
                final float percentUp = 100f * deltaY / -productCheckItem.getHeight();

                // 移動量が少ない場合
                if (ViewUtils.isWithinDistance(deltaX, deltaY)) {
                    // do nothing.
                    break;
                }

                // On spring-back, X and Y animate separately back to the start over 300 ms, and
                // only the X animator sets and clears closing.
                if (percentUp < 40) {
                    descriptionBalloon1.setVisibility(VISIBLE);
                    headerImage.setVisibility(VISIBLE);

                    final float start = itemStartX + deltaX,
                            end = itemStartX;

                    ValueAnimator animator = ValueAnimator.ofFloat(start, end);
                    animator.setDuration(300);
                    animator.addUpdateListener(this::applyTranslationX);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(@NonNull Animator animation) {
                            closing = true;
                        }

                        @Override
                        public void onAnimationEnd(@NonNull Animator animation) {
                            closing = false;
                        }

                        @Override
                        public void onAnimationCancel(@NonNull Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(@NonNull Animator animation) {

                        }
                    });
                    animator.start();

                    ValueAnimator animatorY = ValueAnimator.ofFloat(itemStartY + deltaY, itemStartY);
                    animatorY.setDuration(300);
                    animatorY.addUpdateListener(this::applyTranslationY);
                    animatorY.start();
                } else {
                    // 上方向へのスワイプ成功
                    alpha = 1f;

                    // 上
                    final float start = itemStartY + deltaY,
                            end = -2000f;

                    // Fling path: the card goes to -2000 in 300 ms. closing stays set until the card is reset.
                    ValueAnimator animator = ValueAnimator.ofFloat(start, end);
                    animator.setDuration(300);
                    animator.addUpdateListener(this::applyFlingY);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(@NonNull Animator animation) {
                            closing = true;
                        }

                        @Override
                        public void onAnimationEnd(@NonNull Animator animation) {
                            if (null != productCheckListener) {
                                productCheckListener.onProductChecked(productCheckItem.getProduct());
                            }

                            // Same ending as dismissItem, except the card returns after 400 ms
                            // instead of 300.
                            new Handler().postDelayed(this::moveToStart, 400);
                            hideTutorial();
                        }

                        private void moveToStart() {
                            closing = false;
                            productCheckItem.moveTo(itemStartX, itemStartY);
                        }

                        @Override
                        public void onAnimationCancel(@NonNull Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(@NonNull Animator animation) {

                        }
                    });
                    animator.start();
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture puts the card at translation 0 and full scale rather than at
            // itemStartX and itemStartY, and shows the balloon and header again.
            case MotionEvent.ACTION_OUTSIDE: {
                resetItem();
                break;
            }
        }

        // Returning false for down, move and small releases lets the view's own touch handling
        // run, so a short tap reaches onItemClicked through the click listener. Returning true on
        // a fling keeps that release from also counting as a click.
        return alpha >= 0.40f;
    }

    private void applyTranslationX(ValueAnimator valueAnimator) {
        float newX = (float) valueAnimator.getAnimatedValue();
        productCheckItem.setTranslationX(newX);
    }

    private void applyTranslationY(ValueAnimator valueAnimator) {
        float newY = (float) valueAnimator.getAnimatedValue();
        productCheckItem.setTranslationY(newY);
    }

    private void applyDismissY(ValueAnimator valueAnimator) {
        float newY = (float) valueAnimator.getAnimatedValue();
        productCheckItem.setTranslationY(newY);
    }

    private void applyFlingY(ValueAnimator valueAnimator) {
        float newY = (float) valueAnimator.getAnimatedValue();
        productCheckItem.setTranslationY(newY);
    }

    private void applyFadeInAlpha(ValueAnimator valueAnimator) {
        // The fade animators run from 0 to 100, so dividing by 100 gives alpha from 0 to 1; for
        // example, 50 becomes 0.5.
        final float alpha = (float) valueAnimator.getAnimatedValue() / 100f;
        setAlpha(alpha);
    }

    private void applyFadeOutAlpha(ValueAnimator valueAnimator) {
        final float alpha = (float) valueAnimator.getAnimatedValue() / 100f;
        setAlpha(alpha);
    }

    private void onBackClick(View view) {
        // Fades the overlay out, then passes the clicked view on to tutorialEndListener if one is
        // set.
        hideTutorial();
        if(null != tutorialEndListener){
            tutorialEndListener.onClick(view);
        }
    }

    private void onItemClicked(View view) {
        dismissItem();
    }

    public void resetItem() {
        productCheckItem.setTranslationX(0f);
        productCheckItem.setTranslationY(0f);

        productCheckItem.setScaleX(1f);
        productCheckItem.setScaleY(1f);

        descriptionBalloon1.setVisibility(VISIBLE);
        headerImage.setVisibility(VISIBLE);
    }

    /**
     * Set by the first showProduct call; later calls return without rebinding the product or
     * fading in again.
     */
    public boolean productBound = false;

    public void showProduct(ProductInfo product) {
        if (productBound) {
            return;
        }
        productBound = true;

        productCheckItem.setProduct(product);

        descriptionBalloon1.setVisibility(VISIBLE);
        headerImage.setVisibility(VISIBLE);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 100f);
        animator.setDuration(300);
        animator.addUpdateListener(this::applyFadeInAlpha);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                // Made visible as the fade-in starts, while alpha rises from 0 to 1 over 300 ms.
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
        animator.start();


        // The hint animator is created only here, after the fade-in has started, and is attached
        // to the card and to gifView.
        cardAnimator = new CardSwipeAnimator();
        cardAnimator.attach(productCheckItem, gifView);
    }

    /**
     * Called when the screen is resumed: a hint left paused by a touch that never ended runs again.
     */
    public void resume() {
        if (cardAnimator != null && cardAnimator.getAnimator().isPaused()) {
            cardAnimator.getAnimator().resume();
        }
    }

    public void setOnTutorialEndListener(View.OnClickListener listener){
        tutorialEndListener = listener;
    }

    /**
     * Notified with the card's product both when a tap dismisses the card and when a fling
     * succeeds.
     */
    public void setProductCheckListener(ProductCheckView.ProductCheckListener listener){
        productCheckListener = listener;
    }
}
