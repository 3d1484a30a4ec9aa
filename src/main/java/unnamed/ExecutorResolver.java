/*
 * Chooses the executor for a task: the caller's own executor when one is given, otherwise the one
 * from the Lazy default provider. The default is fetched through get() only on that fallback path.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.util.concurrent.Executor;
import com.google.firebase.components.Lazy;

@KeepForSdk
public class ExecutorResolver {

    public final Lazy defaultExecutorProvider;

    public ExecutorResolver(@NonNull Lazy defaultExecutorProvider) {
        this.defaultExecutorProvider = defaultExecutorProvider;
    }

    @NonNull
    @KeepForSdk
    public Executor resolveExecutor(@Nullable Executor preferredExecutor) {
        if (preferredExecutor != null) {
            return preferredExecutor;
        } else {
            // The provider's result is cast to Executor, so it must supply one.
            return (Executor) defaultExecutorProvider.get();
        }
    }
}
