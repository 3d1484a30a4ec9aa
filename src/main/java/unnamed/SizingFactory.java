/*
 * A javax.inject Provider that builds a DataSource by calling SizingModule with a DisplayMetrics
 * value taken from another provider. Nothing is cached: every get asks metricsProvider again and
 * calls provideSizing anew. The result passes through Preconditions4.checkNotNull before it is
 * returned.
 */
package unnamed;

import android.util.DisplayMetrics;
import javax.inject.Provider;

public final class SizingFactory implements Provider {

    public final SizingModule module;
    public final Provider<DisplayMetrics> metricsProvider;

    public SizingFactory(SizingModule module, Provider<DisplayMetrics> metricsProvider) {
        this.module = module;
        this.metricsProvider = metricsProvider;
    }

    public static SizingFactory create(SizingModule module, Provider<DisplayMetrics> metricsProvider) {
        return new SizingFactory(module, metricsProvider);
    }

    /**
     * Static form of the factory step, callable without an instance when the module and metrics
     * are already at hand.
     */
    public static DataSource provideSizing(SizingModule module, DisplayMetrics metrics) {
        return Preconditions4.checkNotNull(
                module.provideSizing(metrics));
    }

    @Override
    public DataSource get() {
        return provideSizing(module, metricsProvider.get());
    }
}
