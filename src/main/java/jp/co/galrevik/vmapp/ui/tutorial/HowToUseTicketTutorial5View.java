/*
 * Holds step five's closing overlay. It starts GONE, show fades it in over 500 ms the first time,
 * and its footer button forwards clicks to the single OnCloseListener stored by
 * setOnClickListener.
 */
package jp.co.galrevik.vmapp.ui.tutorial;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.RoundFooterButtonLayout;

import unnamed.FadeUtil;

public class HowToUseTicketTutorial5View extends RelativeLayout {

    public interface OnCloseListener {
        void onClose();
    }

    public OnCloseListener closeListener;

    public HowToUseTicketTutorial5View(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_tutorial_how_to_use_ticket_5, this);

        // 最初の表示は隠し、説明完了後に表示する
        setVisibility(View.GONE);

        RoundFooterButtonLayout buttonLayout = findViewById(R.id.btn_close);
        buttonLayout.setLeftIcon(R.mipmap.btn_back);
        buttonLayout.setTitle(getContext().getString(R.string.strHowToUseTicketTutorialClose));
        buttonLayout.setOnclick(this::onCloseClicked);
    }

    /**
     * Clicks are dropped until a listener has been set.
     */
    public final void onCloseClicked(View view) {
        if (null == closeListener) {
            return;
        }
        closeListener.onClose();
    }

    public void show() {
        // Calls while already visible do nothing, so the fade never restarts.
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
            ObjectAnimator animator = FadeUtil.fadeIn(this, 500);
            animator.start();
        }
    }

    /**
     * An overload taking OnCloseListener, not View.OnClickListener. It only stores the reference
     * and replaces any earlier one.
     */
    public void setOnClickListener(OnCloseListener listener) {
        this.closeListener = listener;
    }
}
