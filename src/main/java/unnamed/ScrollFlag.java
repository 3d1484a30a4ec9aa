package unnamed;

import androidx.recyclerview.widget.PagerSnapHelper;

/**
 * Snaps the card carousel one card per fling, and keeps whether the carousel came to rest at its
 * first or last card.
 */
public class ScrollFlag extends PagerSnapHelper {
    public boolean atEdge;
}
