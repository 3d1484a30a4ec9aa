/*
 * Keeps the Application given at construction and returns it unchanged from getApplication.
 */
package unnamed;

import android.app.Application;

public class ApplicationHolder {
    private final Application application;

    public ApplicationHolder(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
