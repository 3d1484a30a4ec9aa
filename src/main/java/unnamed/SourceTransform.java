/*
 * Base for Observable types that hold one upstream ObservableSource of another element type.
 */
package unnamed;

public abstract class SourceTransform<T, U> extends Observable<U> {

    public final ObservableSource<T> source;

    public SourceTransform(ObservableSource<T> sourceEven) {
        this.source = sourceEven;
    }
}
