/*
 * Abstract description of an event payload together with its encoding, backend name, event info
 * and a transformer to bytes, assembled through the Builder returned by newBuilder.
 */
package unnamed;

import com.google.android.datatransport.Transformer;

public abstract class EventPayloadInfo {
    public abstract Call2<?> getPayload();

    public abstract Request2 getEncoding();

    public abstract String getBackendName();

    public abstract Transformer<?, byte[]> getTransformer();

    public abstract EventInfo getInfo();

    public static Builder newBuilder() {
        return new EventPayloadInfoImpl.EventPayloadInfoBuilder();
    }

    public byte[] getPayloadBytes() {
        // The raw cast skips type checks, so the transformer must accept the payload value's type
        // or apply fails at run time.
        return (byte[]) ((Transformer) getTransformer()).apply(getPayload().getValue());
    }

    public static abstract class Builder {
        public abstract Builder setPayload(Call2<?> data);

        public abstract Builder setTransformer(Transformer<?, byte[]> transformer);

        public abstract Builder setEncoding(Request2 encoding);

        public abstract Builder setBackendName(String name);

        public abstract Builder setInfo(EventInfo eventInfo);

        public abstract EventPayloadInfo build();
    }
}
