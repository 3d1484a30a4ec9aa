/*
 * Queue subtype that redeclares poll to return an element of type T.
 */
package unnamed;

public interface PollableQueue<T> extends Queue<T> {
    @Override
    public T poll();
}
