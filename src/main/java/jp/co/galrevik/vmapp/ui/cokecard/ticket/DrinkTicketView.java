/*
 * A ticket view that inflates its content into itself, shows an expiration date and plays a
 * two-stage entry animation. animateIn first slides the content down from above to a start
 * position. It then reports onSlideInEnd and runs a 500 ms set that moves the content to the final
 * position while scaling it. When that set ends, it reports onTicketSettled and sets
 * animationDone. Both stages share one listener field, and the host reads isAnimationDone to avoid
 * replaying.
 */
package jp.co.galrevik.vmapp.ui.cokecard.ticket;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import unnamed.AnimationUtil;
import unnamed.FontUtil;

public class DrinkTicketView extends TicketLayout {

    public final View expirationDateArea;
    public final TextView expirationDateTag;
    public final TextView dateText;
    public final TextView expirationTimeText;
    public final View dateLayout;
    public final TicketLayout contentLayout;

    public interface DrinkTicketListener {
        void onSlideInEnd();
        void onTicketSettled();
    }

    public DrinkTicketListener listener;

    /**
     * Becomes true only when the settle stage ends, not after the slide-in.
     */
    public boolean animationDone;

    public DrinkTicketView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // inflate with this as root attaches the layout and returns this view itself, so
        // contentLayout is this ticket and the animators move the whole view.
        contentLayout = (TicketLayout) inflater.inflate(R.layout.layout_ticket_content, this);

        expirationDateArea = contentLayout.findViewById(R.id.expiration_date_area);
        expirationDateTag = contentLayout.findViewById(R.id.expiration_date_tag);
        dateText = contentLayout.findViewById(R.id.text_date);
        FontUtil.setFont(dateText, FontUtil.FontStyle.REGULAR);
        expirationTimeText = contentLayout.findViewById(R.id.expiration_date_time);
        FontUtil.setFont(expirationTimeText, FontUtil.FontStyle.REGULAR);
        dateLayout = contentLayout.findViewById(R.id.layout_date);
    }

    public void animateIn(final float initialPosition, final float finalPosition,
                          final float finalScale) {
        setVisibility(View.VISIBLE);

        ObjectAnimator translateAnimator =
                ObjectAnimator.ofFloat(
                        contentLayout,"translationY", -(getMeasuredHeight() + initialPosition),
                        initialPosition);
        translateAnimator.setDuration(750);
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // The slide-in end is reported before the settle set starts, so the host's delayed
                // fade overlaps the settle.
                if (listener != null) {
                    listener.onSlideInEnd();
                }

                AnimatorSet slideToPositionSet = new AnimatorSet();
                ObjectAnimator slideToPositionAnimator = ObjectAnimator.ofFloat(contentLayout,
                        "translationY", initialPosition, finalPosition);
                // The two returned animators, indexes 0 and 1, scale from 1 to finalScale and run
                // together with the move.
                ObjectAnimator[] scaleAnimators = AnimationUtil.createAnimators(contentLayout,
                        500, 1f, finalScale);
                slideToPositionSet.playTogether(slideToPositionAnimator, scaleAnimators[0],
                        scaleAnimators[1]);
                slideToPositionSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(final Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        if (listener != null) {
                            listener.onTicketSettled();
                        }
                        animationDone = true;
                    }

                    @Override
                    public void onAnimationCancel(final Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(final Animator animation) {
                    }
                });
                // AnimatorSet.setDuration applies 500 ms to every child, overriding each
                // animator's own duration.
                slideToPositionSet.setDuration(500);
                slideToPositionSet.start();
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }
        });

        translateAnimator.start();
    }

    public boolean isAnimationDone() {
        return animationDone;
    }

    /**
     * 有効期限の日付表示
     */
    public void setDate(String date){
        if (date == null) {
            expirationDateArea.setVisibility(View.INVISIBLE);
            dateLayout.setVisibility(View.INVISIBLE);
        } else {
            expirationDateArea.setVisibility(View.VISIBLE);
            dateLayout.setVisibility(View.VISIBLE);
            // Only text with exactly one space updates the texts: "A B" splits into two parts, the
            // first goes to dateText and the whole string to the time text. Text with no space or
            // several spaces leaves both texts unchanged, although the area is still shown.
            String[]strDate =  date.split(" ");
            if (strDate.length == 2) {
                dateText.setText(strDate[0]);
                expirationTimeText.setText(date);
            }
        }
    }

    /**
     * アニメーションのリスナーを設定
     */
    public void setDrinkTicketListener(DrinkTicketListener listener) {
        this.listener = listener;
    }

    /**
     * チケットの日付部分のテキスト色を動的に変更
     */
    public void setTextDateTopColor(String code)
    {
        // Color.parseColor throws IllegalArgumentException on text it cannot parse, which is why
        // the caller checks the code first.
        expirationDateTag.setTextColor(Color.parseColor(code));
        dateText.setTextColor(Color.parseColor(code));
    }
}
