package unnamed;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * ホームのポップアップで既読にしたお知らせIDを記録する。
 * The ids are kept in memory and in the app's private_config preferences, so a popup once opened
 * or closed is not shown again after a restart.
 */
public final class NewsReadTracker {

    public static final NewsReadTracker INSTANCE = new NewsReadTracker();

    private static final String KEY = "homePopupReadNewsIds";

    public final Set<Long> readIds = new HashSet<>();

    private NewsReadTracker() {
    }

    /**
     * 保存済みの既読IDを読み直す。
     */
    public synchronized void refresh() {
        readIds.clear();
        for (String id : prefs().getStringSet(KEY, new HashSet<>())) {
            try {
                readIds.add(Long.valueOf(id));
            } catch (NumberFormatException e) {
                Logger2.debug("既読IDを解析できません。 id=" + id);
            }
        }
    }

    public synchronized boolean isRead(long newsId) {
        return readIds.contains(newsId);
    }

    /**
     * A null id (no popup info) records nothing.
     */
    public synchronized void markAsRead(Long newsId) {
        if (newsId == null) {
            return;
        }
        readIds.add(newsId);
        // A copy: the set returned by getStringSet must not be changed in place.
        Set<String> stored = new HashSet<>(prefs().getStringSet(KEY, new HashSet<>()));
        stored.add(String.valueOf(newsId));
        prefs().edit().putStringSet(KEY, stored).apply();
    }

    /**
     * 既読記録をすべて消去する。
     */
    public synchronized void clear() {
        readIds.clear();
        prefs().edit().remove(KEY).apply();
    }

    private static SharedPreferences prefs() {
        return VmApp.getInstance().getPrefs();
    }
}
