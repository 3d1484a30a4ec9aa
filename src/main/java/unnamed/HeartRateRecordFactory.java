package unnamed;

import android.health.connect.datatypes.HeartRateRecord;
import android.health.connect.datatypes.Metadata;

import java.time.Instant;
import java.util.List;

/**
 * A factory to create a {@link HeartRateRecord} builder.
 */
public final class HeartRateRecordFactory {

    /**
     * Creates a builder for creating a {@link HeartRateRecord} instance.
     *
     * @param metadata      Metadata for the record.
     * @param startTime     Start time of the samples.
     * @param endTime       End time of the samples.
     * @param heartRateSamples  Collection of heart rate samples.
     */
    public static HeartRateRecord.Builder newBuilder(
            Metadata metadata,
            Instant startTime,
            Instant endTime,
            List heartRateSamples) {
        // The raw List leaves the element type unchecked at compile time. Wrong elements surface
        // only when the builder or record reads them.
        return new HeartRateRecord.Builder(
                metadata,
                startTime,
                endTime,
                heartRateSamples);
    }
}
