/*
 * Callback that receives a non-null event name with a snapshot.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface EventListener2 {

   void onEvent(@NonNull String event, @NonNull EventSnapshot snapshot);
}
