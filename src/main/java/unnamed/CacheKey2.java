/*
 * Immutable key/value pair whose equality and hash combine both parts; the nested Builder gathers
 * the parts through chained setters and build() passes them to the constructor.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * キーと値の組。
 */
public class CacheKey2 {

    /**
     * キー
     */
    @Nullable
    public final String key;
    /**
     * 値
     */
    @Nullable
    public final Payload value;

    public CacheKey2(@Nullable String key, @Nullable Payload value) {
        this.key = key;
        this.value = value;
    }


    public static Builder builder() {
        return new Builder();
    }

    @Nullable
    public String getKey() {
        return key;
    }

    @Nullable
    public Payload getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CacheKey2)) {
            return false;
        }

        CacheKey2 lhs = (CacheKey2) o;

        // The hash is the sum of the two parts' hashes, so different sums rule out equality before
        // the field checks run.
        if (hashCode() != lhs.hashCode()) {
            return false;
        }

        // The key check handles null: two null keys pass on to the value check.
        if ((key == null && lhs.key != null) || key != null && !key.equals(lhs.key)) {
            return false;
        }
        // Values match when both are null or equal; every other case falls through to false.
        if ((value == null && lhs.value == null) || value != null && value.equals(lhs.value)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = 0;
        result += (key != null ? key.hashCode() : 0);
        result += (value != null ? value.hashCode() : 0);

        return result;
    }

    public static class Builder {

        @Nullable
        public String key;
        @Nullable
        public Payload value;

        public CacheKey2 build() {
            return new CacheKey2(key, value);
        }


        public Builder setKey(@Nullable String key) {
            // Null or empty keys are ignored, so the key set earlier stays in place (null by
            // default).
            if (!TextUtils.isEmpty(key)) {
                this.key = key;
            }
            return this;
        }


        public Builder setValue(@Nullable Payload value) {
            this.value = value;
            return this;
        }
    }
}
