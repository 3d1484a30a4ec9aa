/*
 * Describes a named field along with a map from annotation type to annotation instance, so a
 * caller can ask for one annotation by its class. Instances come from of, which uses an empty map,
 * or from Builder, which gathers annotations and freezes a copy in build. Equality and hashing
 * cover both the name and the whole map.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor
{
    public final String name;

    /**
     * Keyed by each annotation's annotationType(), so it holds at most one annotation per type.
     * The constructor stores the given map as is.
     */
    public final Map<Class<?>, Object> properties;

    public FieldDescriptor(String name, Map<Class<?>, Object> properties)
    {
        this.name = name;
        this.properties = properties;
    }

    @NonNull
    public static Builder builder(@NonNull String str)
    {
        return new Builder(str);
    }

    @NonNull
    public static FieldDescriptor of(@NonNull String str)
    {
        return new FieldDescriptor(str, Collections.emptyMap());
    }

    @NonNull
    public String getName()
    {
        return this.name;
    }

    @Nullable
    public <T extends Annotation> T getAnnotation(@NonNull Class<T> annotation)
    {
        // Unchecked cast; returns null when no annotation of that type was added.
        return (T) this.properties.get(annotation);
    }

    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor fieldDescriptor = (FieldDescriptor) obj;
        return this.name.equals(fieldDescriptor.name) && this.properties.equals(fieldDescriptor.properties);
    }

    public int hashCode()
    {
        return (this.name.hashCode() * 31) + this.properties.hashCode();
    }

    @NonNull
    public String toString()
    {
        StringBuilder sb = new StringBuilder("FieldDescriptor{name=");
        sb.append(this.name);
        sb.append(", properties=");
        // Only the map's values are printed, not its class keys.
        sb.append(this.properties.values());
        sb.append("}");
        return sb.toString();
    }

    public static final class Builder
    {
        public final String name;

        /**
         * Stays null until the first addAnnotation, which lets build fall back to an empty map.
         */
        public Map<Class<?>, Object> annotations = null;

        public Builder(@NonNull String name)
        {
            this.name = name;
        }

        @NonNull
        public FieldDescriptor build()
        {
            Map map = this.annotations;
            Map unmodifiableMap;
            Map emptyMap;
            if (map == null) {
                unmodifiableMap = Collections.emptyMap();
                emptyMap = unmodifiableMap;
            }
            else {
                // Copying before wrapping keeps later addAnnotation calls on this builder from
                // reaching descriptors already built.
                emptyMap = Collections.unmodifiableMap(new HashMap(map));
            }
            return new FieldDescriptor(this.name, emptyMap);
        }

        @NonNull
        public <T extends Annotation> Builder addAnnotation(@NonNull T t)
        {
            if (this.annotations == null) {
                this.annotations = new HashMap();
            }
            // A second annotation of the same type replaces the first.
            this.annotations.put(t.annotationType(), t);
            return this;
        }
    }
}
