package unnamed;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps the carousel's cards to the centre, except while it rests at its first or last card
 * (settled): the end card stays where the scroll left it instead of being pulled to the centre.
 */
public class CarouselSnapHelper extends LinearSnapHelper {
    /** Set by the scroll controller when the carousel is idle at the start or the last card. */
    public boolean settled;

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return settled ? null : super.findSnapView(layoutManager);
    }
}
