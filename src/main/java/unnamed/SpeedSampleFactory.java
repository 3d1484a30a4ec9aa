/*
 * Builds one Health Connect speed sample from a velocity and the instant it was measured.
 */
package unnamed;

import android.health.connect.datatypes.SpeedRecord;
import android.health.connect.datatypes.units.Velocity;

import java.time.Instant;

public final class SpeedSampleFactory {

    public static SpeedRecord.SpeedRecordSample createSample(Velocity speed, Instant time) {
        return new SpeedRecord.SpeedRecordSample(speed, time);
    }
}
