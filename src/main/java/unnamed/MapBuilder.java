/*
 * Fluent builder that collects entries and returns them as a read-only map; putting a key that is
 * already present replaces its value.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;
import dagger.internal.DaggerCollections;

public final class MapBuilder<K, V> {
    public final Map<K, V> map;

    public MapBuilder(int size) {
        this.map = DaggerCollections.newLinkedHashMapWithExpectedSize(size);
    }

    public static <K, V> MapBuilder<K, V> create(int size) {
        return new MapBuilder<>(size);
    }

    public Map<K, V> build() {
        if (this.map.isEmpty()) {
            return Collections.emptyMap();
        }
        // An empty builder returns Collections.emptyMap(); otherwise the result is an unmodifiable
        // view of this map, not a copy.
        return Collections.unmodifiableMap(this.map);
    }

    public MapBuilder<K, V> put(K k, V v) {
        this.map.put(k, v);
        return this;
    }
}
