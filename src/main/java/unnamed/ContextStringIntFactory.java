/*
 * Injection factory that builds a new ChallengeSettings on each get call from the current values
 * of a Context, a String and an Integer provider. The static newInstance builds one from plain
 * values without providers.
 */
package unnamed;

import android.content.Context;
import javax.inject.Provider;

public final class ContextStringIntFactory implements da1<ChallengeSettings> {
	public final Provider<Context> contextProvider;
	public final Provider<String> stringProvider;
	public final Provider<Integer> intProvider;

	public ContextStringIntFactory(Provider<Context> contextProvider, Provider<String> stringProvider, Provider<Integer> intProvider) {
		this.contextProvider = contextProvider;
		this.stringProvider = stringProvider;
		this.intProvider = intProvider;
	}

	public static ContextStringIntFactory create(Provider<Context> contextProvider, Provider<String> stringProvider, Provider<Integer> intProvider) {
		return new ContextStringIntFactory(contextProvider, stringProvider, intProvider);
	}

	public static ChallengeSettings newInstance(Context context, String challengeId, int eventId) {
		return new ChallengeSettings(context, challengeId, eventId);
	}

	@Override
	public ChallengeSettings get() {
		// Unboxing with intValue throws NullPointerException if intProvider yields null.
		return newInstance(contextProvider.get(), stringProvider.get(), intProvider.get().intValue());
	}
}
