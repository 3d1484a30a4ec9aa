/*
 * Value holder pairing an Intent with a nested set of label, URL and title strings. Every field is
 * public and mutable, and the getters simply return them.
 */
package jp.co.galrevik.vmapp.ui.start;

import android.content.Intent;

public final class LaunchArgs {
    public Intent intent;
    public LaunchExtras extras;

    /**
     * The no-argument form leaves both the intent and the extras null, so callers must check
     * before use.
     */
    public LaunchArgs() {
        this(null, null);
    }

    public LaunchArgs(final Intent intent, final LaunchExtras extras) {
        this.intent = intent;
        this.extras = extras;
    }

    public final Intent getIntent() {
        return intent;
    }

    public final LaunchExtras getExtras() {
        return extras;
    }

    public static final class LaunchExtras {
        public String label;
        public String url;
        public String title;

        public LaunchExtras(String label, String url, String title) {
            this.label = label;
            this.url = url;
            this.title = title;
        }

        public final String getLabel() {
            return label;
        }

        public final String getTitle() {
            return title;
        }

        public final String getUrl() {
            return url;
        }
    }
}
