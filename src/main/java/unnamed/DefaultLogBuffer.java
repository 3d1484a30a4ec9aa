/*
 * Persists pending logs in SharedPreferences. insert stores each log under a fresh id, select
 * reads one type's logs back oldest first, and delete removes them by id. All three methods are
 * synchronized, so calls on one buffer do not interleave.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * LogBuffer kept in a private preferences file, so logs not yet sent survive a restart. Each log
 * is stored under "type:id", id counting up from 1.
 */
public class DefaultLogBuffer implements LogBuffer {

    public static final String PREFS_NAME = "puree_log_buffer";
    public static final String KEY_LAST_ID = "lastId";

    public final SharedPreferences prefs;

    public DefaultLogBuffer(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void insert(String type, String jsonLog) {
        // One counter serves every type, so ids are unique across types; the first insert into
        // empty preferences gets id 1.
        long id = prefs.getLong(KEY_LAST_ID, 0) + 1;
        // The counter and the log go into one synchronous commit, so a stored log always has its
        // id recorded.
        prefs.edit().putLong(KEY_LAST_ID, id).putString(type + ":" + id, jsonLog).commit();
    }

    @Override
    public synchronized List<Record> select(String type, int max) {
        String prefix = type + ":";
        List<Record> records = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String) {
                long id = Long.parseLong(entry.getKey().substring(prefix.length()));
                records.add(new Record(id, (String) entry.getValue()));
            }
        }
        // getAll has no defined order, and text order would put 10 before 9, so records are sorted
        // by numeric id.
        Collections.sort(records, (a, b) -> Long.compare(a.id, b.id));
        return records.size() > max ? new ArrayList<>(records.subList(0, max)) : records;
    }

    @Override
    public synchronized void delete(List<Record> records) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            for (Record record : records) {
                // Matching on the id suffix alone is enough because ids never repeat across types;
                // "lastId" has no colon, so it never matches.
                if (key.endsWith(":" + record.id)) {
                    editor.remove(key);
                }
            }
        }
        editor.commit();
    }
}
