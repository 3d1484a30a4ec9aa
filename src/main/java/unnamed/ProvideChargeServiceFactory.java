/*
 * Supplies a vl6 by pulling a Context and three other dependencies from their providers and
 * passing them through the static proxy, which hands the result of l25.a to hi3.d. Each get call
 * asks every provider again, and the factory keeps nothing between calls.
 */
package unnamed;

import android.content.Context;
import javax.inject.Provider;

public final class ProvideChargeServiceFactory implements da1<vl6> {
    public final Provider<Context> contextProvider;
    public final Provider<k71> k71Provider;
    public final Provider<w15> w15Provider;
    public final Provider<q60> q60Provider;

    public ProvideChargeServiceFactory(Provider<Context> contextProvider, Provider<k71> k71Provider, Provider<w15> w15Provider, Provider<q60> q60Provider) {
        this.contextProvider = contextProvider;
        this.k71Provider = k71Provider;
        this.w15Provider = w15Provider;
        this.q60Provider = q60Provider;
    }

    public static ProvideChargeServiceFactory create(Provider<Context> contextProvider, Provider<k71> k71Provider, Provider<w15> w15Provider, Provider<q60> q60Provider) {
        return new ProvideChargeServiceFactory(contextProvider, k71Provider, w15Provider, q60Provider);
    }

    /**
     * Usable without providers: callers holding the four values get the same path that get
     * follows.
     */
    public static vl6 proxyProvideChargeService(Context context, k71 k71Value, w15 w15Value, q60 q60Value) {
        return hi3.d(l25.a(context, k71Value, w15Value, q60Value));
    }

    @Override
    public vl6 get() {
        return proxyProvideChargeService(this.contextProvider.get(), this.k71Provider.get(), this.w15Provider.get(), this.q60Provider.get());
    }
}
