package unnamed;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * Encodes an instance of {@code TValue} into an {@code TContext}.
 *
 * @param <TValue>   the value type
 * @param <TContext> the context type
 */
public interface ObjectEncoder<TValue, TContext> {
    /**
     * Encodes given object value using given encoder context.
     *
     * @param value   Object to encode
     * @param context Encoder context to encode into
     * @throws IOException on any I/O issue
     */
    void encode(@NonNull TValue value, @NonNull TContext context) throws IOException;
}
