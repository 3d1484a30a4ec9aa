/*
 * Abstract value holding an event id with start and end times in milliseconds. Instances are
 * assembled through the Builder returned by newBuilder, an EventMetadataImpl.EventMetadataBuilder,
 * whose setters return the builder for chaining before build produces the value.
 */
package unnamed;

import androidx.annotation.NonNull;

public abstract class EventMetadata {
    @NonNull
    public abstract String getId();

    @NonNull
    public abstract long getStartMillis();

    @NonNull
    public abstract long getEndMillis();

    @NonNull
    public static Builder newBuilder() {
        return new EventMetadataImpl.EventMetadataBuilder();
    }

    public static abstract class Builder {
        @NonNull
        public abstract EventMetadata.Builder setId(@NonNull String id);

        @NonNull
        public abstract EventMetadata.Builder setStartMillis(long millis);

        @NonNull
        public abstract EventMetadata.Builder setEndMillis(long millis);

        @NonNull
        public abstract EventMetadata build();
    }
}
