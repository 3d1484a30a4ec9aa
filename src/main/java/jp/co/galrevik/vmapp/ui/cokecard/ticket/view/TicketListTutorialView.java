/*
 * Tutorial overlay that inflates a layout holding a HighlightView and starts out invisible. A
 * caller supplies the view to point at through setTarget. showHighlight resets the highlight and
 * aims it at a new HighlightTarget that wraps that view. onLayout repeats this on every layout
 * pass while the overlay is visible and pendingShow equals 1.
 */
package jp.co.galrevik.vmapp.ui.cokecard.ticket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.common.HighlightView;

import unnamed.HighlightTarget;

public class TicketListTutorialView extends FrameLayout {
    public int pendingShow;
    public View target;
    public HighlightView highlight;

    public TicketListTutorialView(@NonNull Context context) {
        this(context, null);
    }

    public TicketListTutorialView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TicketListTutorialView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void showHighlight() {
        highlight.reset();
        HighlightTarget highlightTarget = new HighlightTarget(target);
        highlight.setTarget(highlightTarget);
    }

    public final void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_ticket_list_tutorial, this);
        highlight = findViewById(R.id.highlight);
        // Hidden at creation; onLayout sets up the highlight only once visibility is VISIBLE.
        setVisibility(INVISIBLE);
    }

    /**
     * The highlight is set up before super.onLayout places the children.
     */
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (this.getVisibility() == View.VISIBLE && this.pendingShow == 1) {
            this.showHighlight();
        }
        super.onLayout(changed, l, t, r, b);
    }

    public void setTarget(View target) {
        this.target = target;
    }
}
