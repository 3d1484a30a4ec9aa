package unnamed;

/**
 * @param <T> of the elements returned
 */
public abstract class AbstractTransform<T> extends Source<T> {

  public abstract Source<T> getSource();
}
