/*
 * Callback interface for a reactive stream: subscription, items, and completion or error.
 */
package unnamed;

public interface ReactiveObserver<T> {
    public void onComplete();
    public void onError(Throwable throwable);
    public void onNext(T t);
    public void onSubscribe(Disposable disposable);
}
