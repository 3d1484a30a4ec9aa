/*
 * A full-screen overlay shows one product card and lets the user confirm it by swiping the card
 * upward or by tapping it. setTabMode picks the header art and text. bindProduct reads tabMode, so
 * call setTabMode first. bindProduct then builds the spoken text, records the screen name, fades
 * the overlay in and attaches a CardSwipeAnimator to the card. Both ways of confirming play a
 * sound, pass the card's product to ProductCheckListener and fade the overlay out through hide.
 * After a delay they also move the card back and clear isAnimating.
 */
package jp.co.galrevik.vmapp.ui.cokecard.product.view;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView;

import unnamed.CardSwipeAnimator;
import unnamed.DpUtil;
import unnamed.AnalyticsLogger;
import unnamed.StatusBarHelper;
import unnamed.VendingMachineController;
import unnamed.TicketHelper;
import unnamed.ViewUtils;
import unnamed.ProductInfo;

/**
 * The view registers itself as the card's touch listener, so onTouch sees only gestures on
 * productCheckItem and not on the rest of the overlay.
 */
public class ProductCheckView extends RelativeLayout implements View.OnTouchListener {

    /**
     * This is the card that the user drags. The touch and animation code here changes its
     * translation and scale, and after a confirm it is moved back with moveTo.
     */
    public final ProductCheckItemView productCheckItem;

    /**
     * This flag is true while a snap-back or confirm animation runs. While it is set, onTouch
     * consumes every event and dismissProduct returns at once, so a second confirm cannot start
     * during an animation.
     */
    public boolean isAnimating = false;

    /**
     * This stays null until bindProduct creates it, and each bind makes a new instance. onTouch
     * uses it on DOWN, UP and CANCEL, so touches must not reach the card before bindProduct has
     * run.
     */
    @Nullable
    public CardSwipeAnimator dragHelper = null;

    /**
     * These are the raw screen coordinates of the ACTION_DOWN. Raw coordinates are used because
     * the card's own translation moves under the finger, which would shift coordinates measured
     * against the view.
     */
    public float touchStartX;
    public float touchStartY;

    /**
     * This is the card's translation when the finger went down. MOVE offsets from it, snap-back
     * returns to it, and both confirm paths move the card back to it once the overlay is hidden.
     */
    public float startTranslationX;
    public float startTranslationY;

    /**
     * This single-stream pool holds the throw sound that both confirm paths play, and
     * onDetachedFromWindow releases it.
     */
    public final SoundPool soundPool;
    public final int soundId;

    /**
     * setTabMode sets this. bindProduct uses it to pick the card's spoken text and the screen
     * name, and it sets neither while the field is still null.
     */
    public ConnectedTabItemView.TabMode tabMode;

    @Nullable
    public ProductCheckView.ProductCheckListener productCheckListener;

    /**
     * bindProduct sets this, and hide uses it to recolor the status bar, so hide expects
     * bindProduct to have run first.
     */
    public Activity activity;

    public final ImageView headerImage;

    public TextView descriptionText;

    public final ImageView gifImage;

    public final ConstraintLayout layout;
    public final FrameLayout backButton;

    public ProductCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.layout_check_product_view, this);

        view.setOnClickListener(v -> {
            // no-op: ビューが間違えてクリックされるのを抑制する
        });

        layout = findViewById(R.id.layout);

        backButton = findViewById(R.id.back_button);
        // The spoken label is the back-button text followed by the generic button suffix.
        backButton.setContentDescription(getContext().getString(R.string.descriptionProductCheckBackButton)
                + getContext().getString(R.string.descriptionButton));
        backButton.setOnClickListener(this::onBackClick);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

        soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(1)
                .build();

        // The sound is loaded with the application context. The returned id is what both confirm
        // paths pass to play.
        soundId = soundPool.load(VmApp.getAppContext(), R.raw.snd_ticket_throw, 1);

        gifImage = view.findViewById(R.id.img_gif);
        headerImage = view.findViewById(R.id.image_header);
        descriptionText = view.findViewById(R.id.description);
        productCheckItem = view.findViewById(R.id.product_check_item);
        // The card gets both a click listener and this touch listener. onTouch returns false for a
        // DOWN and for an UP that ViewUtils.isWithinDistance accepts, so the card's own touch
        // handling can still turn the gesture into a click, which leads to dismissProduct.
        productCheckItem.setOnClickListener(this::onItemClick);
        productCheckItem.setOnTouchListener(this);

        // This runs last because it edits the layout params of the views looked up above.
        applyLayoutMargins();
    }

    /**
     * Translation and scale are cleared at once, with no animation, unlike the animated restores
     * in onTouch.
     */
    public void resetItemTransform() {
        productCheckItem.setTranslationX(0);
        productCheckItem.setTranslationY(0);
        productCheckItem.setScaleX(1);
        productCheckItem.setScaleY(1);
    }

    public void bindProduct(@NonNull final Activity activity, @NonNull final ProductInfo product, @Nullable Long productId) {
        this.activity = activity;

        // These defaults cover any temperature other than 1 and 2: the normal label with the cold
        // pass and ticket strings.
        @StringRes int colorResId = R.string.descriptionNormalTmp;
        @StringRes int payDescriptionId = R.string.descriptionProductCheckPassCold;
        @StringRes int ticketDescriptionId = R.string.descriptionProductCheckTicketCold;

        // With temperature 2, all three strings change, to descriptionHOT and to the pass and
        // ticket strings without the Cold suffix. With temperature 1, only the label changes, to
        // COLD, and the cold pass and ticket strings stay.
        switch (product.temperature) {
            case 2:
                colorResId = R.string.descriptionHOT;
                payDescriptionId = R.string.descriptionProductCheckPass;
                ticketDescriptionId = R.string.descriptionProductCheckTicket;
                break;
            case 1:
                colorResId = R.string.descriptionCOLD;
                break;
            default:
                break;
        }

        String colorName = getContext().getString(colorResId);
        // The title joins brand, name, volume and the temperature label with no separator. Each of
        // the three texts embeds it, and the pay text also formats product.sequence through
        // payHistoryPriceFormat.
        String productTitle = product.brand + product.name + product.volume + colorName;
        String soldOutPay = productTitle + getContext().getString(R.string.payHistoryPriceFormat, product.sequence);
        String soldOutPass = getContext().getString(payDescriptionId, productTitle);
        String soldOutTicket = getContext().getString(ticketDescriptionId, productTitle);

        // For an available product, all three texts get the same excludeGrantedDescription prefix,
        // but below only the one that matches tabMode is applied.
        if (product.available) {
            soldOutPay = getContext().getString(R.string.excludeGrantedDescription) + soldOutPay;
            soldOutPass = getContext().getString(R.string.excludeGrantedDescription) + soldOutPass;
            soldOutTicket = getContext().getString(R.string.excludeGrantedDescription) + soldOutTicket;
        }

        // PAY and PASS each set a fixed screen name. TICKET chooses between two names by asking
        // TicketHelper for the payment type of productId among the controller's card products.
        if (ConnectedTabItemView.TabMode.PAY.equals(tabMode)) {
            VmApp.getInstance().attachDataStore(
                    activity,
                    "Coke ON PAY - 製品確認"
            );
            productCheckItem.setContentDescription(soldOutPay);
            layout.setContentDescription(getContext().getString(R.string.productCokeONPayDescription));
        } else if (ConnectedTabItemView.TabMode.PASS.equals(tabMode)) {
            VmApp.getInstance().attachDataStore(
                    activity,
                    "Coke ON PASS - 製品確認"
            );
            productCheckItem.setContentDescription(soldOutPass);
            layout.setContentDescription(getContext().getString(R.string.productCokeONPassDescription));
        } else if (ConnectedTabItemView.TabMode.TICKET.equals(tabMode)) {
            productCheckItem.setContentDescription(soldOutTicket);
            if (VendingMachineController.PaymentType.PACK_TICKET.equals(TicketHelper.INSTANCE.getPaymentType(VendingMachineController.getInstance().getCokeCardProducts(), productId))) {
                VmApp.getInstance().attachDataStore(
                        activity,
                        "Coke ON 回数券 - 製品確認"
                );
            } else {
                VmApp.getInstance().attachDataStore(
                        activity,
                        "ドリンクチケット - 製品確認"
                );
            }
            layout.setContentDescription(getContext().getString(R.string.productTicketDescription));
        }

        // Focusing the outer layout makes it, with its mode-specific content description, the
        // first thing focused once the overlay appears.
        layout.setFocusable(true);
        layout.requestFocusFromTouch();

        // The card keeps this product, and both confirm paths read it back through getProduct for
        // the listener.
        productCheckItem.setProduct(product);

        // The fade-in goes from 0 to 100 over 300 ms, and onLayoutFadeUpdate maps that to alpha 0
        // to 1. The view turns VISIBLE when the animation starts, so it can be bound while it is
        // GONE.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 100);
        animator.setDuration(300);
        animator.addUpdateListener(this::onLayoutFadeUpdate);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                ProductCheckView.this.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                // no-op
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
                // no-op
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {
                // no-op
            }
        });

        animator.start();

        // The new animator drives the card and the gif guide. onTouch pauses its animation on DOWN
        // and restarts it on UP or CANCEL.
        dragHelper = new CardSwipeAnimator();
        dragHelper.attach(productCheckItem, gifImage);

        StatusBarHelper.setColorRes(activity, R.color.grayTransparentBackgroundCheckView);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
    }

    public void setProductCheckListener(@Nullable final ProductCheckView.ProductCheckListener checkListener) {
        this.productCheckListener = checkListener;
    }

    /**
     * Call this before bindProduct, which reads the mode it stores.
     */
    public void setTabMode(@NonNull final ConnectedTabItemView.TabMode tabMode) {
        this.tabMode = tabMode;

        // Only PAY puts the card in pay mode. PASS and TICKET share one description string and
        // differ only in the header image.
        productCheckItem.setPayMode(ConnectedTabItemView.TabMode.PAY.equals(tabMode));

        switch (tabMode) {
            case PAY:
                headerImage.setImageResource(R.mipmap.headline_pay);
                descriptionText.setText(getContext().getString(R.string.strTicketProductPayDescription));
                break;
            case PASS:
                headerImage.setImageResource(R.mipmap.headline_pass);
                descriptionText.setText(getContext().getString(R.string.strTicketProductConfirmDescription));
                break;
            case TICKET:
                headerImage.setImageResource(R.mipmap.headline_drink);
                descriptionText.setText(getContext().getString(R.string.strTicketProductConfirmDescription));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, final MotionEvent event) {
        boolean dismissing = false;

        // While an animation runs, every event is consumed, so the card cannot be grabbed while it
        // is moving.
        if (isAnimating) {
            return true;
        }

        float hitRatio;

        switch (event.getActionMasked()) {
            // DOWN pauses the guide, hides the gif, shrinks the card to 98% as press feedback and
            // records the start points. It returns false, so the card's own handling still
            // receives the DOWN and can later report a click.
            case MotionEvent.ACTION_DOWN:
                dragHelper.setTouching(true);
                dragHelper.getAnimator().pause();

                gifImage.setVisibility(GONE);

                scaleItem(0.98F);

                touchStartX = event.getRawX();
                touchStartY = event.getRawY();

                startTranslationX = productCheckItem.getTranslationX();
                startTranslationY = productCheckItem.getTranslationY();
                hitRatio = 0;
                break;
            case MotionEvent.ACTION_UP:
                dragHelper.getAnimator().start();
                dragHelper.setGuideVisibility(View.VISIBLE);

                scaleItem(1.0F);

                // -1 * (start - raw) equals raw - start, so moving the finger up gives a negative
                // deltaY.
                float deltaX = -1 * (touchStartX - event.getRawX());
                float deltaY = -1 * (touchStartY - event.getRawY());

                // This is the upward swipe as a percentage of card height. For a card 400 px tall,
                // moving the finger up 200 px gives deltaY -200 and hitRatio -200*100/-400 = 50,
                // which confirms. Moving up 100 px gives 25, which snaps back, and any downward
                // move gives a negative ratio, which also snaps back.
                hitRatio = deltaY * 100 / -productCheckItem.getHeight();

                // When isWithinDistance accepts the movement, returning false leaves the UP to the
                // card's own handling, which can deliver it as a click to onItemClick.
                if (!ViewUtils.isWithinDistance(deltaX, deltaY)) {
                    if (hitRatio < 40) { // スワイプ幅が足りない場合、元の位置に復元

                        headerImage.setVisibility(View.VISIBLE);

                        // Snap-back animates X and Y separately over the same 300 ms. Only the X
                        // animator sets and clears isAnimating, which relies on both having the
                        // same duration.
                        ValueAnimator animator = ValueAnimator.ofFloat(startTranslationX + deltaX, startTranslationX);
                        animator.setDuration(300);
                        animator.addUpdateListener(this::updateItemX);
                        animator.addListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(@NonNull Animator animation) {
                                ProductCheckView.this.isAnimating = true;
                            }

                            @Override
                            public void onAnimationEnd(@NonNull Animator animation) {
                                ProductCheckView.this.isAnimating = false;
                            }

                            @Override
                            public void onAnimationCancel(@NonNull Animator animation) {
                                // no-op
                            }

                            @Override
                            public void onAnimationRepeat(@NonNull Animator animation) {
                                // no-op
                            }
                        });
                        animator.start();

                        animator = ValueAnimator.ofFloat(startTranslationY + deltaY, startTranslationY);
                        animator.setDuration(300);

                        animator.addUpdateListener(this::updateItemYSwipeBack);
                        animator.start();
                    } else { // 規定以上の場合、アイテムを落とす

                        // The flag is set before the fling starts so that later touches are
                        // consumed at once. It stays set until finishHide runs, 400 ms after the
                        // fling ends.
                        dismissing = true;
                        isAnimating = true;

                        // Flings translationY from where the finger left the card to -2000 px, off
                        // the top of the view.
                        ValueAnimator animator = ValueAnimator.ofFloat(startTranslationY + deltaY, -2000);
                        animator.setDuration(300);

                        soundPool.play(soundId, 1.0F, 1.0F, 0, 0, 1.0F);

                        animator.addUpdateListener(this::updateItemYDismiss);
                        animator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(@NonNull Animator animation) {
                                // no-op
                            }

                            @Override
                            public void onAnimationEnd(@NonNull Animator animation) {
                                // The listener is told first. The overlay then fades out over 300
                                // ms, and 400 ms later, when it is already hidden, the card is
                                // moved back to its start translation.
                                if (ProductCheckView.this.productCheckListener != null) {
                                    ProductCheckView.this.productCheckListener.onProductChecked(
                                            ProductCheckView.this.productCheckItem.getProduct());
                                }

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishHide();
                                    }
                                }, 400);

                                ProductCheckView.this.hide(false);

                                // Only the swipe path logs this event; the tap path in
                                // dismissProduct does not.
                                new AnalyticsLogger().sendEvent("app_action-swipe_up_drink", "2", VendingMachineController.getInstance().transactionId, null);
                            }

                            @Override
                            public void onAnimationCancel(@NonNull Animator animation) {
                                // no-op
                            }

                            @Override
                            public void onAnimationRepeat(@NonNull Animator animation) {
                                // no-op
                            }

                            private void finishHide() {
                                ProductCheckView.this.isAnimating = false;
                                ProductCheckView.this.productCheckItem.moveTo(
                                        ProductCheckView.this.startTranslationX,
                                        ProductCheckView.this.startTranslationY);
                            }
                        });

                        animator.start();
                    }
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                headerImage.setVisibility(View.INVISIBLE);

                // The card follows the finger one to one from its starting translation. For
                // example, a start of (0,0) and a finger moved by (30,-120) put the card at
                // (30,-120).
                deltaX = -1 * (touchStartX - event.getRawX());
                deltaY = -1 * (touchStartY - event.getRawY());

                float translationX = deltaX + startTranslationX;
                float translationY = deltaY + startTranslationY;

                productCheckItem.setTranslationX(translationX);
                productCheckItem.setTranslationY(translationY);

                hitRatio = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                // CANCEL restores the guide, scale, header and position at once, with no snap-back
                // animation and without the distance or ratio checks.
                dragHelper.getAnimator().start();
                dragHelper.setGuideVisibility(View.VISIBLE);
                scaleItem(1.0F);
                headerImage.setVisibility(View.VISIBLE);
                productCheckItem.moveTo(startTranslationX, startTranslationY);
                hitRatio = 0;
                break;
            default:
                hitRatio = 0;
                break;
        }

        // Only the UP branch computes a nonzero hitRatio, and its confirm branch has already set
        // dismissing. The value returned tells Android whether the event was consumed.
        if (hitRatio >= 40) {
            dismissing = true;
        }

        return dismissing;
    }

    /**
     * The card is scaled on both axes over 125 ms. This is used with 0.98 on press and 1.0 on
     * release, and the no-op listener replaces any listener set earlier on the card's property
     * animator.
     */
    public final void scaleItem(float scale) {
        productCheckItem.animate()
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(125)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(@NonNull Animator animator) {
                        // no-op
                    }

                    @Override
                    public void onAnimationEnd(@NonNull Animator animator) {
                        // no-op
                    }

                    @Override
                    public void onAnimationCancel(@NonNull Animator animator) {
                        // no-op
                    }

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animator) {
                        // no-op
                    }
                })
                .start();
    }

    public final void dismissProduct() {
        // This is the tap path. It does nothing while an animation runs or while the overlay is
        // not visible, for example when a click arrives during the fade-out.
        if (isAnimating || getVisibility() != View.VISIBLE) {
            return;
        }

        isAnimating = true;

        // The fall starts from 0, not from the card's current translation, and runs 500 ms with
        // AnticipateInterpolator. That interpolator first pulls the card slightly downward before
        // sending it to -2000 px.
        ValueAnimator animator = ValueAnimator.ofFloat(0, -2000);
        animator.setDuration(500);
        animator.setInterpolator(new AnticipateInterpolator());
        soundPool.play(soundId, 1.0F, 1.0F, 0, 0, 1.0F);
        animator.addUpdateListener(this::updateItemYFall);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                if (ProductCheckView.this.productCheckListener != null) {
                    ProductCheckView.this.productCheckListener.onProductChecked(
                            ProductCheckView.this.productCheckItem.getProduct());
                }

                // The finish sequence matches the swipe path, but the delay is 300 ms, the same
                // length as the fade-out.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishHide();
                    }
                }, 300);

                ProductCheckView.this.hide(false);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }

            private void finishHide() {
                ProductCheckView.this.isAnimating = false;
                ProductCheckView.this.productCheckItem.moveTo(
                        ProductCheckView.this.startTranslationX,
                        ProductCheckView.this.startTranslationY);
            }
        });
        animator.start();
    }

    public final void applyLayoutMargins() {
        // Margins and widths are overridden only when DpUtil.getAspectRatio is above 0.6081;
        // otherwise the XML values stay. Each cast assumes the view's layout params are
        // ConstraintLayout.LayoutParams, and otherwise it throws ClassCastException.
        if (DpUtil.getAspectRatio(this.getContext()) > 0.6081) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) headerImage.getLayoutParams();
            params.topMargin = (int) DpUtil.dpToPx(10);
            headerImage.setLayoutParams(params);

            params = (ConstraintLayout.LayoutParams) descriptionText.getLayoutParams();

            params.topMargin = (int) DpUtil.dpToPx(10);
            descriptionText.setLayoutParams(params);

            params = (ConstraintLayout.LayoutParams) gifImage.getLayoutParams();
            params.width = (int) DpUtil.dpToPx(40);
            params.topMargin = 0;
            gifImage.setLayoutParams(params);

            params = (ConstraintLayout.LayoutParams) productCheckItem.getLayoutParams();
            params.width = (int) DpUtil.dpToPx(210);
            params.topMargin = (int) DpUtil.dpToPx(35);
            productCheckItem.setLayoutParams(params);

            params = (ConstraintLayout.LayoutParams) backButton.getLayoutParams();
            params.bottomMargin = (int) DpUtil.dpToPx(15);
            backButton.setLayoutParams(params);
        }
    }

    /**
     * The overlay fades from alpha 1 to 0 over 300 ms and becomes GONE at the end. isShowCardList
     * picks the status bar color: white for the back button, and the loading-dialog gray after a
     * confirm. hide does not touch isAnimating or the card.
     */
    public void hide(boolean isShowCardList) {
        ValueAnimator animator = ValueAnimator.ofFloat(100, 0);
        animator.setDuration(300);
        animator.addUpdateListener(this::updateAlpha);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                // no-op
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                ProductCheckView.this.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
                // no-op
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {
                // no-op
            }
        });
        if (isShowCardList) {
            StatusBarHelper.setColor(activity, "#ffffff");
        } else {
            StatusBarHelper.setColorRes(activity, R.color.grayTransparentPayLoadingDialog);
        }

        animator.start();
    }

    /**
     * This replaces click handling on the header image and the description text.
     */
    public void setContentDescriptionClickListener(OnClickListener onClickListener) {
        if(headerImage != null){
            headerImage.setOnClickListener(onClickListener);
        }
        if(descriptionText != null) {
            descriptionText.setOnClickListener(onClickListener);
        }
    }

    public final void onBackClick(View v) {
        hide(true);
    }

    public final void onItemClick(View v) {
        dismissProduct();
    }

    /**
     * The new listener replaces onBackClick on the back button, so hide(true) runs only if the new
     * listener calls it itself.
     */
    public void setContentDescriptionDismissClickListener(OnClickListener onClickListener) {
        if (backButton != null) {
            backButton.setOnClickListener(onClickListener);
        }
    }

    public final void updateAlpha(ValueAnimator animator) {
        // The animated value 0 to 100 maps to alpha, so 50 gives 0.5.
        setAlpha((float) animator.getAnimatedValue() / 100);
    }

    public final void onLayoutFadeUpdate(ValueAnimator animation) {
        // Focus is requested again on every frame of the fade-in so it stays on layout while the
        // overlay appears.
        layout.requestFocus();

        setAlpha((float) animation.getAnimatedValue() / 100);
    }

    /**
     * There are three identical Y setters, one for each animation: swipe fling, tap fall and
     * snap-back.
     */
    public final void updateItemYDismiss(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        productCheckItem.setTranslationY(value);
    }

    public final void updateItemYFall(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        productCheckItem.setTranslationY(value);
    }

    public final void updateItemYSwipeBack(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        productCheckItem.setTranslationY(value);
    }

    /**
     * Only the snap-back animation sets the X translation.
     */
    public final void updateItemX(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        productCheckItem.setTranslationX(value);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The throw sound is freed together with the view.
        soundPool.release();
    }

    /**
     * This is called once per confirm, after the card's throw animation ends and before the
     * fade-out.
     */
    public interface ProductCheckListener {
        void onProductChecked(@NonNull final ProductInfo productItem);
    }
}
