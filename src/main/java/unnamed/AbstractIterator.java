/*
 * Lets a subclass hand out elements one at a time from computeNext and call endOfData at the end,
 * while hasNext and next run a small state machine over state and a one-element look-ahead in
 * nextValue. hasNext computes at most one element ahead and marks it READY. next hands it out and
 * drops back to NOT_READY, so the following hasNext computes again.
 */
package unnamed;

import java.util.NoSuchElementException;

public abstract class AbstractIterator<T> extends AbstractIteratorBase<T> {
   public AbstractIterator.State state = AbstractIterator.State.NOT_READY;
   public T nextValue;

   public abstract T computeNext();

   public final T endOfData() {
      state = AbstractIterator.State.DONE;
      return null;
   }

   public final boolean tryToComputeNext() {
      // Set to FAILED before computeNext runs so that if it throws, the state stays FAILED and
      // every later hasNext fails its state check instead of retrying.
      state = AbstractIterator.State.FAILED;
      nextValue = computeNext();
      if (state != AbstractIterator.State.DONE) {
         state = AbstractIterator.State.READY;
         return true;
      } else {
         return false;
      }
   }

   @Override
   public final boolean hasNext() {
      StateChecks.checkState(state != AbstractIterator.State.FAILED);

      switch(state) {
      case DONE:
         return false;
      case READY:
         return true;
      default:
         return tryToComputeNext();
      }
   }

   @Override
   public final T next() {
      if (!hasNext()) {
         throw new NoSuchElementException();
      } else {
         state = AbstractIterator.State.NOT_READY;
         Object result = Identity.identity(nextValue);
         // Cleared so the iterator keeps no reference to an element it has already returned.
         nextValue = null;
         return (T) result;
      }
   }

   public enum State {
      READY,
      NOT_READY,
      DONE,
      FAILED
   }
}
