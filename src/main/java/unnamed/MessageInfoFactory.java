package unnamed;


/**
 * Contract that reports which classes it supports and returns a MessageInfo for a given class.
 */
public interface MessageInfoFactory {
    boolean isSupported(Class<?> cls);

    MessageInfo messageInfoFor(Class<?> cls);
}
