/*
 * Closeable store of rg3 entries grouped under qt5 keys. It offers per-key lookup and counting,
 * batch insert and delete, and a per-key long update, and is marked for worker threads.
 */
package unnamed;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.Closeable;

@WorkerThread
public interface EventStore extends Closeable {
    boolean contains(qt5 key);

    long countFor(qt5 key);

    void delete(Iterable<rg3> events);

    @Nullable
    rg3 find(qt5 key, d71 event);

    Iterable<rg3> findAll(qt5 key);

    Iterable<qt5> getAllKeys();

    void insert(Iterable<rg3> events);

    int size();

    void update(qt5 key, long value);
}
