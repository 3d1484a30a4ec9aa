/*
 * Wraps the WebTriggerParams.Builder constructor, passing the registration URI straight to it.
 */
package unnamed;

import android.adservices.measurement.WebTriggerParams;
import android.net.Uri;

/**
 * Creates {@link WebTriggerParams.Builder} instance.
 */
public final class WebTriggerBuilders {
    public static WebTriggerParams.Builder newBuilder(Uri registrationUri) {
        return new WebTriggerParams.Builder(registrationUri);
    }
}
