/*
 * Wraps a single value in a one-element array and passes it to ListUtils2.copyToUnmodifiableList.
 */
package unnamed;

import java.util.List;

public final class ObjectLists {
      public static List asList(Object value) {
         return ListUtils2.copyToUnmodifiableList(new Object[]{value});
      }
   }
