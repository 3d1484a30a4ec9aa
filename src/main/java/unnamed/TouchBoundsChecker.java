package unnamed;

/**
 * Whether an item at the given position (in the list's parent coordinates) overlaps the list.
 */
public interface TouchBoundsChecker {
    boolean isInBounds(float itemCenterY, float itemHeight);
}
