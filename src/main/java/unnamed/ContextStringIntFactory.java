package unnamed;

import android.content.Context;

/**
 * Builds a new ChallengeSettings on every get call and never caches one.
 */
public final class ContextStringIntFactory implements da1<ChallengeSettings> {
	public final np3<Context> contextProvider;
	public final np3<String> stringProvider;
	public final np3<Integer> intProvider;

	public ContextStringIntFactory(np3<Context> contextProvider, np3<String> stringProvider, np3<Integer> intProvider) {
		this.contextProvider = contextProvider;
		this.stringProvider = stringProvider;
		this.intProvider = intProvider;
	}

	public static ContextStringIntFactory create(np3<Context> contextProvider, np3<String> stringProvider, np3<Integer> intProvider) {
		return new ContextStringIntFactory(contextProvider, stringProvider, intProvider);
	}

	public static ChallengeSettings newInstance(Context context, String challengeId, int eventId) {
		return new ChallengeSettings(context, challengeId, eventId);
	}

	@Override
	public ChallengeSettings get() {
		// Each provider is read once per call. A null from intProvider throws when it is unboxed.
		return newInstance(contextProvider.get(), stringProvider.get(), intProvider.get().intValue());
	}
}
