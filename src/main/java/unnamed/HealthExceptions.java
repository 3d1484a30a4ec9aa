/*
 * Returns the message of a Health Connect exception, which may be null.
 */
package unnamed;

import android.health.connect.HealthConnectException;

public final class HealthExceptions {

    public static String messageOf(HealthConnectException exception) {
        return exception.getMessage();
    }
}
