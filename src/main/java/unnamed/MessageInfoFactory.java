package unnamed;

import com.google.protobuf.MessageInfo;

/**
 * Supplies MessageInfo per class; isSupported tells callers whether messageInfoFor applies.
 */
public interface MessageInfoFactory {
    boolean isSupported(Class<?> cls);

    MessageInfo messageInfoFor(Class<?> cls);
}
