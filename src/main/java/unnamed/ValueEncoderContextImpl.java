/*
 * Adapter that lets a value encoder write exactly one value into an ObjectEncoderContext under a
 * preset field. prepare sets the field and inline flag and re-arms the context. Each add then
 * forwards to addBoolean or addString with those settings.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoderContext;

public class ValueEncoderContextImpl implements ValueAppender {
    public boolean encoded = false;
    public boolean inline = false;
    public FieldDescriptor fieldDescriptor;
    public final ObjectEncoderContext objectEncoder;

    public ValueEncoderContextImpl(ObjectEncoderContext objectEncoder) {
        this.objectEncoder = objectEncoder;
    }

    /**
     * Enforces the one-value rule: after prepare(f, false), add(true) succeeds, but a following
     * add("x") throws EncodingException until prepare runs again.
     */
    public final void ensureSingleValue() {
        if (this.encoded) {
            throw new EncodingException(
                    "Cannot encode a second value in the ValueEncoderContext");
        }
        this.encoded = true;
    }

    @Override
    @NonNull
    public ValueAppender add(boolean value) throws IOException {
        ensureSingleValue();
        this.objectEncoder.addBoolean(this.fieldDescriptor, value, this.inline);
        return this;
    }

    @Override
    @NonNull
    public ValueAppender add(@Nullable String value) throws IOException {
        ensureSingleValue();
        this.objectEncoder.addString(this.fieldDescriptor, value, this.inline);
        return this;
    }

    public void prepare(FieldDescriptor field, boolean inline) {
        this.encoded = false;
        this.fieldDescriptor = field;
        this.inline = inline;
    }
}
