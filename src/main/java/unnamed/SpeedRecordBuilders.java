/*
 * Wraps the SpeedRecord.Builder constructor, passing metadata, the start and end instants and the
 * sample list straight through.
 */
package unnamed;

import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.SpeedRecord;

import java.time.Instant;
import java.util.List;

/**
 * Creates {@link SpeedRecord.Builder} instance.
 */
public final class SpeedRecordBuilders {
    public static SpeedRecord.Builder newBuilder(
            Metadata metadata, Instant startTime, Instant endTime, List samples) {
        return new SpeedRecord.Builder(metadata, startTime, endTime,samples);
    }
}
