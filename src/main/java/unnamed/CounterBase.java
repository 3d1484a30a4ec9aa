/*
 * Abstract base holding four mutable long fields for subclasses.
 */
package unnamed;

public abstract class CounterBase {
  public long first;

  public long second;

  public long third;

  public long fourth;
}
