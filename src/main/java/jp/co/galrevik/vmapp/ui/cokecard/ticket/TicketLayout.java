package jp.co.galrevik.vmapp.ui.cokecard.ticket;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that derives its width from its height to fit the ticket assets.
 */
public class TicketLayout extends RelativeLayout {
    public TicketLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Width is set to 0.675 of the height spec size, using the height's mode, and the incoming
     * width spec is ignored. Example: a height of 800 gives a width of 540.
     */
    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(
                        (int) (MeasureSpec.getSize(heightMeasureSpec) * 0.675),
                        MeasureSpec.getMode(heightMeasureSpec)),
                heightMeasureSpec);
    }
}
