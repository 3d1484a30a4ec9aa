package unnamed;

import android.content.Intent;

/**
 * Extras for the login screen opened from a web view: the URL to return to ("url") and the screen
 * that asked ("screenName"), which the login screen keeps until the login is done.
 */
public class IntentExtrasBuilder {

    private String url;
    private String source;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Values never set are left out of the intent.
     */
    public void applyTo(Intent intent) {
        if (url != null) {
            intent.putExtra("url", url);
        }
        if (source != null) {
            intent.putExtra("screenName", source);
        }
    }
}
