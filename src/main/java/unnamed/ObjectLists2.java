/*
 * Builds a one-element list holding obj through ListUtils2.copyToUnmodifiableList.
 */
package unnamed;

import java.util.List;

public final class ObjectLists2 {
  public static List singletonList(Object obj) {
    return ListUtils2.copyToUnmodifiableList(new Object[] {obj});
  }
}
