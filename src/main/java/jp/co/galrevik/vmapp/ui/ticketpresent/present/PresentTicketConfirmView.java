/*
 * Presents the ticket as a draggable card. The user drags it upward to send, or taps buttons to
 * change the attached message or cancel, and each action is reported to a TicketPresentListener.
 * bindTicketData fills in the recipient and the ticket image, then plays an intro fade, after
 * which a looping hint animates a finger and a shrinking red gauge. onTouch moves the card with
 * the finger and, on release, either springs it back or flies it off screen and calls
 * onSendConfirmed. touchLocked and animatorSet are state shared between touch handling, the intro
 * and onDetachedFromWindow, which stops the hint loop.
 */
package jp.co.galrevik.vmapp.ui.ticketpresent.present;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.common.ImageCache;
import jp.co.galrevik.vmapp.ui.common.OswaldTextView;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.RequestOptions;
import unnamed.ImageLoader;
import unnamed.PresentMessage;
import unnamed.PresentRecipient;
import unnamed.TicketInfo;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class PresentTicketConfirmView extends RelativeLayout implements View.OnTouchListener {

    /**
     * Views are looked up once in the constructor; connectedUserLayout, profileLayout and
     * swipeAnimFrame are hidden while the card is dragged and shown again only if it springs back.
     */
    public final View connectedUserLayout;
    public final ImageView connectedUserImage;
    public final OswaldTextView connectedUserName;
    public final View profileLayout;
    public final ImageView whiteGauge;
    public final ImageView redGauge;
    public final View swipeAnimFrame;
    public final ImageView fingerImage;
    public final View ticketLayout;
    public final ImageView messageImage;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; drag offsets are measured from them.
     */
    public float touchStartX;
    public float touchStartY;
    /**
     * The card's translation at ACTION_DOWN, added to the drag offset during ACTION_MOVE and used
     * as the spring-back target.
     */
    public float ticketStartX;
    public float ticketStartY;
    public TicketPresentListener listener;
    /**
     * Set only while the spring-back x animation runs; during that time onTouch consumes and
     * ignores every event.
     */
    public boolean touchLocked = false;
    /**
     * The looping hint: null until the intro first ends, and null again after detach, which is how
     * playIntroAnimation avoids building a second loop.
     */
    public AnimatorSet animatorSet;

    public static void ignoreClick(View view) {
        // 枠をクリックしてもイベントは発火させたくないのでこのメソッドは何もしない
    }

    public PresentTicketConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.layout_present_confirm, this);
        // inflate with this as root returns this view itself, so the no-op listener makes the
        // whole view clickable and absorbs taps that would otherwise reach views behind it.
        layout.setOnClickListener((view) -> ignoreClick(view));
        connectedUserLayout = layout.findViewById(R.id.connectedUserLayout);
        connectedUserImage = (ImageView)layout.findViewById(R.id.connectedUserImage);
        connectedUserName = (OswaldTextView)layout.findViewById(R.id.connectedUserNameText);
        profileLayout = layout.findViewById(R.id.profileLayout);
        whiteGauge = (ImageView)layout.findViewById(R.id.image_white_gauge);
        redGauge = (ImageView)layout.findViewById(R.id.image_red_gauge);
        swipeAnimFrame = layout.findViewById(R.id.frame_swipe_anim);
        fingerImage = (ImageView)layout.findViewById(R.id.image_finger);
        swipeAnimFrame.setVisibility(View.VISIBLE);
        ticketLayout = findViewById(R.id.ticketLayout);
        // Touches are taken only on the card; onTouch always returns true, so the card keeps the
        // whole gesture.
        ticketLayout.setOnTouchListener(PresentTicketConfirmView.this);
        messageImage = (ImageView)findViewById(R.id.messageImage);
        TextView changeMessageButton = (TextView)findViewById(R.id.changeMessageButton);
        changeMessageButton.setOnClickListener((view)->onChangeMessageButton(view));
        TouchScaleLayout resendButton = (TouchScaleLayout)layout.findViewById(R.id.researchButton);
        // A tap on researchButton goes to onResearchButton, which reports onCancelClick to the
        // listener.
        resendButton.setOnClickListener((view)->onResearchButton(view));
    }

    /**
     * Scales the card over 125 ms and, if endListener is non-null, calls it with ticketLayout when
     * the animation ends; setListener replaces any listener left from an earlier call on the same
     * ViewPropertyAnimator.
     */
    public final void animateTicketScale(final float scale, final OnClickListener endListener) {
        ticketLayout.animate()
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(125)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if(endListener != null){
                            endListener.onClick(ticketLayout);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .start();
    }

    /**
     * Used for press feedback: 0.98 on ACTION_DOWN, back to 1 on ACTION_UP.
     */
    public final void scaleTicket(final float scale) {
        animateTicketScale(scale, null);
    }

    /**
     * Fades the whole view in over 300 ms, then builds and starts the hint loop if it does not
     * exist yet; the loop plays fingerAnimator and then gaugeAnimator.
     */
    public final void playIntroAnimation() {
        swipeAnimFrame.setVisibility(View.VISIBLE);
        // The value runs from 0 to 100; fadeTicket divides it by 100 to get an alpha from 0 to 1.
        final ValueAnimator intro = ValueAnimator.ofFloat(0f, 100f);
        intro.setDuration(300);
        intro.addUpdateListener((animation)->fadeTicket(animation));
        intro.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // A hint loop already exists because a later bind replayed the intro, so another
                // is not stacked on it.
                if (animatorSet != null) {
                    return;
                }


                animatorSet = new AnimatorSet();

                // With CycleInterpolator(2) the finger bobs up and down by up to 25 px, two cycles
                // over 2000 ms; each frame also keeps the red gauge at the white gauge's full
                // height, refilling it after the previous cycle shrank it.
                final ValueAnimator fingerAnimator = ValueAnimator.ofFloat(0f, 25f);
                fingerAnimator.setDuration(2000);
                fingerAnimator.setInterpolator(new CycleInterpolator(2));
                fingerAnimator.addUpdateListener((anim) -> {
                    fingerImage.setTranslationY(-(float)anim.getAnimatedValue());
                    ViewGroup.LayoutParams lp = redGauge.getLayoutParams();
                    lp.height= whiteGauge.getHeight();
                    redGauge.setLayoutParams(lp);
                    fingerImage.setAlpha(1f);
                });
                // The white gauge height is read once, when the loop is built, and serves as the
                // finger's travel distance and the red gauge's starting height on every later
                // cycle.
                final int height = whiteGauge.getHeight();
                final ValueAnimator gaugeAnimator = ValueAnimator.ofFloat(0, height);
                gaugeAnimator.setDuration(1000);
                gaugeAnimator.addUpdateListener((anim)->{
                    fingerImage.setTranslationY(-(float)anim.getAnimatedValue());
                    // Alpha falls from 1 to 0 as the finger rises; for example, with a height of
                    // 200 and a value of 50 it is 1 - 50/200 = 0.75.
                    fingerImage.setAlpha(1f - (float)anim.getAnimatedValue()/height);
                });
                gaugeAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Started alongside gaugeAnimator rather than inside the set, so the red
                        // gauge shrinks from full height to 0 over the same 1000 ms in which the
                        // finger rises.
                        final ValueAnimator gaugeAnimator2 = ValueAnimator.ofInt(height, 0);
                        gaugeAnimator2.setDuration(1000);
                        gaugeAnimator2.addUpdateListener((anim2) -> {
                            ViewGroup.LayoutParams lp = redGauge.getLayoutParams();
                            lp.height = (int) anim2.getAnimatedValue();
                            redGauge.setLayoutParams(lp);
                        });
                        gaugeAnimator2.start();
                    }

                });
                List<Animator> animations = new ArrayList<>();
                animations.add(fingerAnimator);
                animations.add(gaugeAnimator);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Restarting when the set ends makes the hint loop for as long as the view
                        // is attached. onDetachedFromWindow removes this listener and cancels it.
                        animatorSet.start();
                        // Alpha is reset because gaugeAnimator leaves the finger fully transparent
                        // at its end.
                        fingerImage.setAlpha(1f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animatorSet.playSequentially(animations);
                animatorSet.start();

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        intro.start();
    }

    /**
     * Maps the intro's 0 to 100 value to alpha, so 30 gives 0.3.
     */
    public final void fadeTicket(ValueAnimator animation) {
        float alpha = (float)animation.getAnimatedValue() / 100f;
        PresentTicketConfirmView.this.setAlpha(alpha);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (touchLocked) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are screen-based, so the offset stays correct while the card
                // moves under the finger.
                scaleTicket(0.98f);
                touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                ticketStartX = ticketLayout.getTranslationX();
                ticketStartY = ticketLayout.getTranslationY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging hides the recipient info and the hint frame; they return only on
                // spring-back.
                connectedUserLayout.setVisibility(View.INVISIBLE);
                profileLayout.setVisibility(View.INVISIBLE);
                swipeAnimFrame.setVisibility(View.INVISIBLE);
                float x = event.getRawX() - touchStartX;
                float y = event.getRawY() - touchStartY;
                ticketLayout.setTranslationX(ticketStartX + x);
                ticketLayout.setTranslationY(ticketStartY + y);
                break;
            case MotionEvent.ACTION_UP:
                scaleTicket(1f);
                final float ux = event.getRawX() - touchStartX;
                final float uy = event.getRawY() - touchStartY;
                // The upward drag as a percentage of card height; an upward drag makes uy
                // negative, hence the negated height. For example, a height of 500 and a 250 px
                // upward drag give 100 * -250 / -500 = 50, which sends, while a downward drag
                // gives a negative rate and springs back.
                final float rate = 100f * uy / -ticketLayout.getHeight();
                // Below 40 the card returns over 300 ms; the x animation holds touchLocked so a
                // new gesture cannot start mid-return.
                if (rate < 40f) {
                    connectedUserLayout.setVisibility(View.VISIBLE);
                    profileLayout.setVisibility(View.VISIBLE);
                    swipeAnimFrame.setVisibility(View.VISIBLE);
                    final ValueAnimator xanim = ValueAnimator.ofFloat(ux, ticketStartX);
                    xanim.setDuration(300);
                    xanim.addUpdateListener((animation)->moveTicketX(animation));
                    xanim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            touchLocked = true;
                        }
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            touchLocked = false;
                        }
                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }
                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    xanim.start();

                    final ValueAnimator yanim = ValueAnimator.ofFloat(uy, ticketStartY);
                    yanim.setDuration(300);
                    yanim.addUpdateListener((animation) -> moveTicketY(animation));
                    yanim.start();
                } else {
                    // Otherwise the card flies to a y translation of -2000 over 300 ms, and the
                    // listener is told to send once it arrives.
                    final ValueAnimator yanim = ValueAnimator.ofFloat(uy, -2000f);
                    yanim.setDuration(300);
                    yanim.addUpdateListener((anim)->dismissTicketY(anim));
                    yanim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if (listener != null) {
                                listener.onSendConfirmed();
                            }
                            // initialize position
                            new Handler().postDelayed(() -> {
                                // After 400 ms the card jumps back to its drag-start translation
                                // without animation, ready to be shown again.
                                ticketLayout.setTranslationX(ticketStartX);
                                ticketLayout.setTranslationY(ticketStartY);
                            }, 400);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    yanim.start();
                }
                break;
        }
        return true;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
    }

    @Override
    public void onDetachedFromWindow() {
        // The hint loop restarts itself when it ends, so its listener goes before it is cancelled.
        // A later bind builds it again.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * These animator callbacks copy the current animated value straight into the card's
     * translation on one axis.
     */
    public final void moveTicketX(ValueAnimator animation){
        float x = (float)animation.getAnimatedValue();
        ticketLayout.setTranslationX(x);
    }

    public final void moveTicketY(ValueAnimator animation) {
        float y = (float)animation.getAnimatedValue();
        ticketLayout.setTranslationY(y);
    }

    public final void dismissTicketY(ValueAnimator animation) {
        float y = (float)animation.getAnimatedValue();
        ticketLayout.setTranslationY(y);
    }

    public void bindTicketData(TicketInfo ticketInfo, PresentRecipient recipient) {
        // Fills the recipient row first, then the ticket image, then replays the intro.
        connectedUserImage.setImageBitmap(recipient.getProfileImage());
        connectedUserName.setText(recipient.getNickname());
        final ImageView ticketImage = (ImageView)findViewById(R.id.ticketImage);
        // Type 2 always uses the bundled ticket image. Any other type loads ticketImage and falls
        // back to the bundled image if the URL is empty or the load fails.
        if (ticketInfo.type.intValue() == 2) {
            ticketImage.setImageResource(R.mipmap.free_ticket_img);
        } else if (!TextUtils.isEmpty(ticketInfo.ticketImage)) {
            ImageLoader.load(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                    ticketImage.setImageDrawable(drawable);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable drawable) {
                    ticketImage.setImageResource(R.mipmap.free_ticket_img);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable drawable) {

                }
            }, new RequestOptions(), ticketInfo.ticketImage, getContext(), VmApp.getImageLoadOption());
        } else {
            ticketImage.setImageResource(R.mipmap.free_ticket_img);
        }
        // Each bind replays the fade, but the hint loop is built only when none exists.
        this.playIntroAnimation();
    }

    public final void onChangeMessageButton(View view) {
        if (listener != null) {
            listener.onChangeMessage();
        }
    }

    public void setMessage(PresentMessage message) {
        // A message id of 0 shows the bundled default icon; any other id shows the bitmap cached
        // under TICKET_PRESENT for its imageUrl.
        if (message.id == 0) {
            messageImage.setImageResource(R.mipmap.icon_defaultmessage);
        } else {
            Bitmap bitmap = VmApp.getInstance().getImageCache(ImageCache.CacheCategory.TICKET_PRESENT, message.imageUrl);
            messageImage.setImageBitmap(bitmap);
        }
    }

    public final void onResearchButton(View view) {
        if (listener != null) {
            listener.onCancelClick();
        }
    }

    public void setTicketPresentListener(TicketPresentListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by PresentTicketConfirmActivity: onSendConfirmed fires after a completed upward
     * swipe, onChangeMessage from the change-message button and onCancelClick from researchButton.
     */
    public interface TicketPresentListener {
        void onSendConfirmed();
        void onChangeMessage();
        void onCancelClick();
    }
}
