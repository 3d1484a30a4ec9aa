/*
 * Shows a fixed how-to card that implements TicketItem like TicketView but carries no ticket. It
 * sizes its root to TicketView's width-to-height ratio, stays visible whatever setVisibility is
 * asked, and forwards single-finger gestures in raw screen coordinates to a
 * TicketView.TicketTouchListener. Its three help buttons report ids 1, 2 and 3 to a
 * TutorialClickListener only while focus mode is on, and setConnectionState hides all three of
 * them when connected.
 */
package jp.co.galrevik.vmapp.ui.cokecard.ticket.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import lombok.Getter;
import lombok.Setter;

import unnamed.Ticket;
import unnamed.TicketItem;

/**
 * 「How to」チケットのView
 */
public class TutorialTicketView extends FrameLayout implements TicketItem {

    public TutorialHolder holder;
    /**
     * Gate for the help buttons: clicks are reported only after setFocusMode(true); starts off.
     */
    public boolean focusMode = false;

    public TutorialClickListener clickListener;

    public TicketView.TicketTouchListener ticketTouchListener;

    public interface TutorialClickListener {
        /**
         * Receives 1, 2 or 3 for the question 1, question 3 and ticket buttons respectively.
         */
        void onButtonClick(int id);
    }

    public TutorialTicketView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor chains here too, so both call bringToFront after initViews;
     * called directly, the three-argument constructor skips it.
     */
    public TutorialTicketView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        this.bringToFront();
    }

    public TutorialTicketView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Same sizing as TicketView.onMeasure, applied to the root without the padding steps; a 500 x
     * 1000 spec gives a 450 x 661 root.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        float baseWidth = width * 0.9f;
        float baseHeight = height * 0.9f;

        float viewWidth;
        float viewHeight;
        if (isWiderThanRatio(baseWidth, baseHeight)) {
            viewWidth = baseHeight * TicketView.VIEW_RATIO;
            viewHeight = baseHeight;
        } else {
            viewWidth = baseWidth;
            viewHeight = baseWidth / TicketView.VIEW_RATIO;
        }

        ViewGroup.LayoutParams layoutParams = holder.getRoot().getLayoutParams();
        layoutParams.height = (int)viewHeight;
        layoutParams.width = (int)viewWidth;
        holder.getRoot().setLayoutParams(layoutParams);
    }

    /**
     * No ticket backs this card, so callers always get null.
     */
    @Override
    public Ticket getTicket() {
        return null;
    }

    @Override
    public void setItemX(float x) {
        this.holder.getRoot().setX(x);
    }

    @Override
    public void setItemY(float y) {
        this.holder.getRoot().setY(y);
    }

    public float getItemX() {
        return this.holder.getRoot().getX();
    }

    @Override
    public float getItemY() {
        return this.holder.getRoot().getY();
    }

    @Override
    public float getPositionY() {
        return getY();
    }

    @Override
    public void animateItemY(float y, long duration, Interpolator interpolator) {
        // Moves the frame so its Y ends at y, the same way TicketView does.
        this.animate().translationYBy(y - getY()).setDuration(duration).setInterpolator(interpolator);
    }

    @Override
    public int getItemWidth() {
        return this.holder.getRoot().getMeasuredWidth();
    }

    public int getItemHeight() {
        return this.holder.getRoot().getMeasuredHeight();
    }

    /**
     * Uses the laid-out height rather than the measured height, so it is 0 before the first
     * layout.
     */
    @Override
    public int getFrameHeight() {
        return this.holder.getRoot().getHeight();
    }

    @Override
    public void setFocusMode(boolean enable) {
        focusMode = enable;
    }

    public void setup(View parent) {
    }

    /**
     * The argument is ignored, so GONE or INVISIBLE requests from outside have no effect.
     */
    @Override
    public void setVisibility(int visibility) {
        // 常に表示状態にする
        super.setVisibility(View.VISIBLE);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ticketTouchListener == null) {
            return false;
        }

        final int pointerIndex = ev.getPointerId(0);
        if (pointerIndex != 0) {
            // 最初に押した指以外のイベントは無視
            return true;
        }

        // 画面全体に対する絶対座標を使う
        final int actualX = (int) ev.getRawX();
        final int actualY = (int) ev.getRawY();

        // The action is not masked, so POINTER_DOWN and POINTER_UP carrying an index reach the
        // default case and return false; unlike TicketView, no pointer id is tracked and every UP
        // and MOVE is forwarded.
        int act = ev.getAction();
        switch (act) {
            case MotionEvent.ACTION_DOWN:
                ticketTouchListener.onTouchDown(this,actualX, actualY);
                return true;
            case MotionEvent.ACTION_UP:
                ticketTouchListener.onTouchUp(this, actualX, actualY);
                return true;
            case MotionEvent.ACTION_MOVE:
                ticketTouchListener.onTouchMove(this, actualX, actualY);
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                ticketTouchListener.onTouchCancel(this);
                return true;
            }
            default:
                return false;
        }
    }

    @Getter
    @Setter
    public int index;

    public void setOnTicketClickListener(TutorialClickListener l) {
        this.clickListener = l;
    }

    /**
     * Overloads View.setOnTouchListener with a different parameter type, so the View's own touch
     * listener is not replaced.
     */
    public void setOnTouchListener(TicketView.TicketTouchListener l) {
        this.ticketTouchListener = l;
    }

    public void setConnectionState(boolean isConnected) {
        // Connected hides all three help buttons with GONE, which frees their space; not connected
        // shows them again.
        holder.getHowToUseQuestion1().setVisibility(isConnected ? GONE : VISIBLE);
        holder.getHowToUseQuestion3().setVisibility(isConnected ? GONE : VISIBLE);
        holder.getHowToUseTicket().setVisibility(isConnected ? GONE : VISIBLE);
    }

    public final boolean isWiderThanRatio(float baseWidth, float baseHeight) {
        return baseWidth / TicketView.VIEW_RATIO >= baseHeight;
    }

    public final void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_tutorial_ticket_view, this);
        this.holder = new TutorialHolder(view);

        // Listeners are bound once here, and each checks clickListener and focusMode when clicked,
        // so both can be set later.
        bindClickListeners();
    }

    public void bindClickListeners() {
        holder.getHowToUseQuestion1().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // フォーカスモード時のみ通知する
                if (clickListener != null && focusMode) {
                    clickListener.onButtonClick(1);
                }
            }
        });

        // Question 3 reports id 2, not 3.
        holder.getHowToUseQuestion3().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null && focusMode) {
                    clickListener.onButtonClick(2);
                }
            }
        });

        holder.getHowToUseTicket().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null && focusMode) {
                    clickListener.onButtonClick(3);
                }
            }
        });
    }

    public class TutorialHolder {
        @Getter
        public View root;

        @Getter
        public View howToUseQuestion1;

        @Getter
        public View howToUseQuestion3;

        @Getter
        public View howToUseTicket;

        public TutorialHolder(View view) {
            this.root = view.findViewById(R.id.root);
            this.howToUseQuestion1 = view.findViewById(R.id.how_to_use_ticket_question_1);
            this.howToUseQuestion3 = view.findViewById(R.id.how_to_use_ticket_question_3);
            this.howToUseTicket = view.findViewById(R.id.how_to_use_ticket);
        }
    }
}
