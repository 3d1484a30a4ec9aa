package unnamed;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

/**
 * Installation API.
 */
public interface InstallationsApi {

  /**
   * Returns a {@code Task} that contains a {@link String} representing the ID.
   */
  @NonNull
  Task<String> getId();

  /**
   * Returns a {@code Task} that contains an {@link EventMetadata}.
   *
   * @param forceRefresh Whether to force a refresh.
   */
  @NonNull
  Task<EventMetadata> getToken(boolean forceRefresh);
}
