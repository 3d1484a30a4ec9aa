/*
 * Immutable holder pairing an Android Context with a View; the constructor rejects null for either
 * through Kotlin's parameter checks.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;

public class ContextViewPair {
    public final Context context;
    public final View view;

    public ContextViewPair(Context context, View view) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(view, "view");
        this.context = context;
        this.view = view;
    }
}
