/*
 * Copies an array into a new read-only list, rejecting any null element.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListUtils2 {

    public static List copyToUnmodifiableList(Object[] it) {
        ArrayList result = new ArrayList(it.length);
        Object[] array = it;
        int length = it.length;

        for (int i = 0; i < length; ++i) {
            Object element = array[i];
            // Throws on the first null, so no partly filled list is returned.
            if (element == null) {
                throw new NullPointerException();
            }

            result.add(element);
        }

        // Elements were copied into a private list, so later writes to the input array do not
        // change the result.
        return Collections.unmodifiableList(result);
    }

}
