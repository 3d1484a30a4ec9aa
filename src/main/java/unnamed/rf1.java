/*
 * Subclass of td1 that keeps an integer code; the message is passed through Preconditions.h with a
 * non-empty message text before reaching td1.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;

public class rf1 extends td1 {
    public final int a;

    public rf1(@NonNull String message, int code) {
        super(Preconditions.h(message, "Provided message must not be empty."));
        this.a = code;
    }

    public int a() {
        return this.a;
    }
}
