/*
 * Holds the Application, a DataSource and an InAppMessage passed in at construction, so callers
 * can reach all three through one object, and obtains a LayoutInflater from the application's
 * system services.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;

public class AppDependencies {
    public final Application application;
    public final DataSource settings;
    public final InAppMessage navigation;

    public AppDependencies(InAppMessage navigation, DataSource settings, Application application) {
        this.navigation = navigation;
        this.settings = settings;
        this.application = application;
    }

    public DataSource getSettings() {
        return settings;
    }

    public InAppMessage getNavigation() {
        return navigation;
    }

    public LayoutInflater createLayoutInflater() {
        // getSystemService returns Object, so the cast is needed; the lookup runs again on every
        // call and is not cached here.
        return (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
