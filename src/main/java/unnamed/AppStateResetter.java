/*
 * Two reset routines on the Companion clear caches and shared fields held by app-wide singletons.
 * clearAllState is the broad one: it also clears the personal cache, animation state, the selected
 * challenge, team id, challenge count, adid and fast mode. clearPartialState clears only the
 * wallet, weather and team-challenge caches and the ccp tag, and it resets the timing tracker. The
 * lazy instance is built once, on first access.
 */
package unnamed;

import jp.co.galrevik.vmapp.common.VmApp;
import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public final class AppStateResetter {
    public static final Companion Companion = new Companion(null);
    /**
     * SYNCHRONIZED mode means that concurrent first readers all receive the one instance returned
     * by create.
     */
    public static final Lazy<AppStateResetter> lazyInstance = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, () -> create());

    public static final AppStateResetter create() {
        return new AppStateResetter();
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final void clearAllState() {
            WalletInfoCache.Companion m_wic = WalletInfoCache.Companion;
            m_wic.getInstance().clearWalletCache();
            m_wic.getInstance().clearPersonalCache();
            WeatherManager.Companion.getInstance().clearCache();
            HomeAnimationClient.Companion.getInstance().reset();
            // The user data (user/info) is the wallet cache of WalletInfoCache.
            m_wic.getInstance().clearWalletCache();
            TeamChallengeCache.getInstance().clearTeamChallenges();
            TeamChallengeCache.getInstance().clearSelectedChallenge();
            VmApp.getInstance().setCcpTag("");
            VmApp.getInstance().setChallengeTeamId("");
            VmApp.getInstance().setChallengeCount(0);
            VmApp.getInstance().clearAdid();
            VmApp.getInstance().setFastMode("0");
        }

        public final void clearPartialState() {
            WalletInfoCache m_wic = WalletInfoCache.Companion.getInstance();
            m_wic.clearWalletCache();
            WeatherManager.Companion.getInstance().clearCache();
            TeamChallengeCache.getInstance().clearTeamChallenges();
            VmApp.getInstance().setCcpTag("");
            // Only the partial reset touches the timing tracker; clearAllState leaves it as it is.
            TimingTracker.INSTANCE.reset();
        }
    }
}
