/*
 * Typed access to the private SharedPreferences file "walk_data". The getters return 0 for a
 * missing key, the setters save through apply, and clear empties the whole file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 歩数機能の端末内データ（専用の SharedPreferences）。
 */
public class LocalDataSource {

    public final SharedPreferences prefs;

    public LocalDataSource(Context context) {
        prefs = context.getSharedPreferences("walk_data", Context.MODE_PRIVATE);
    }

    public long getLong(String key) {
        // A missing key also yields 0, so a stored 0 and an absent key cannot be told apart.
        return prefs.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        // apply updates the in-memory values at once and writes to disk later, so a read right
        // after sees the new value.
        prefs.edit().putLong(key, value).apply();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
