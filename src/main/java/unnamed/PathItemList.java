/*
 * Collects path items and applies them to a Path with the most recently added first: items added
 * as A, B, C are applied as C, B, A.
 */
package unnamed;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class PathItemList {
    public final List<PathItem> items = new ArrayList<>();

    public void addItem(PathItem item) {
        items.add(item);
    }

    public void applyItems(Path path) {
        for (int i = items.size() - 1; i >= 0; i--) {
            final PathItem item = items.get(i);
            PathUtils.apply(path, item);
        }
    }

}
