package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class BinarySearchKt {
  public static final int binarySearch(int[] receiver, int element, int fromIndex, int toIndex) {
    Intrinsics.checkNotNullParameter(receiver, "<this>");
    int low = fromIndex;

    for(int high = toIndex - 1; low <= high; ) {
      // Because + binds tighter than >>>, this is (low + high) >>> 1, which stays correct even
      // when the sum overflows into the sign bit.
      int entry = low + high >>> 1;
      int value = receiver[entry];
      if (value < element) {
        low = entry + 1;
      } else {
        if (value <= element) {
          return entry;
        }

        high = entry - 1;
      }
    }
    // Encodes a miss as -(insertion point) - 1; searching 5 in [1, 3, 7] ends with low = 2 and
    // returns -3.
    return -low - 1;
  }

  public static final int findInsertIndex(IndexedArray receiver, int element) {
    // Searches the offsets for element + 1, limited to the length of the values;
    // a miss gives the insertion point.
    Intrinsics.checkNotNullParameter(receiver, "<this>");
    int index = binarySearch(receiver.getOffsets(), element + 1, 0, receiver.getValues().length);
    // ~index equals -index - 1, so a result of -3 decodes back to insertion point 2.
    return index < 0 ? ~index : index;
  }
}
