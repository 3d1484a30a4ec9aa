/*
 * Holds four mutable integer edge offsets, with a getter for each; fields can also be written
 * directly.
 */
package unnamed;

public final class Insets2 {
  public int left;
  public int top;
  public int right;
  public int bottom;

  public int getTop() {
    return top;
  }

  public int getBottom() {
    return bottom;
  }

  public int getLeft() {
    return left;
  }

  public int getRight() {
    return right;
  }
}
