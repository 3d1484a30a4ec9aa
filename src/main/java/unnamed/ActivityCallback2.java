/*
 * Abstract callback that hands a non-null Activity to onActivity.
 */
package unnamed;

import android.app.Activity;

import androidx.annotation.NonNull;

public abstract class ActivityCallback2 {
  public abstract void onActivity(@NonNull Activity activity);
}
