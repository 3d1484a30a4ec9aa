/*
 * Callback that receives a named analytics event with its argument bundle.
 */
package unnamed;

import android.os.Bundle;

import androidx.annotation.NonNull;

public interface AnalyticsEventListener {
    void onEvent(@NonNull String eventName, @NonNull Bundle args);
}
