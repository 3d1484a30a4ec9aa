package unnamed;

/** Provides access to a Java class object. */
public interface ClassProvider extends Typed {

    /**
     * @return the described class.
     */
    Class<?> getClassType();
}
