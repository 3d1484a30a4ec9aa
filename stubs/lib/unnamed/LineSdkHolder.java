// Stand-in for the older LINE SDK's context holder (no registry serves that SDK): hands out the login session
// and the API client. There is no LINE app here, so a sign-in is cancelled unless a test sets signedInProfile,
// the profile of the LINE user who then signs in.
package unnamed;

import android.content.Context;

public final class LineSdkHolder {
    private static LineSdkHolder instance;

    /** The LINE user who signs in; null: every sign-in is cancelled. */
    public static LineUserProfile signedInProfile;

    private final LineLoginSession loginSession = new LineLoginSession();
    private final ProfileClient apiClient = new ProfileClient();

    private LineSdkHolder() {
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new LineSdkHolder();
        }
    }

    public static synchronized LineSdkHolder getInstance() {
        if (instance == null) {
            throw new IllegalStateException("LineSdkHolder.init was not called");
        }
        return instance;
    }

    public LineLoginSession getLoginSession() {
        return loginSession;
    }

    public ProfileClient getApiClient() {
        return apiClient;
    }

    /** Reads the signed-in user's profile. */
    public final class ProfileClient {
        public void getProfile(LineRequestListener<LineUserProfile> listener) {
            LineUserProfile profile = loginSession.isLoggedIn() ? signedInProfile : null;
            listener.onComplete(profile != null
                    ? new LineRequestResult(LineRequestResult.Status.SUCCESS, profile, null)
                    : new LineRequestResult(LineRequestResult.Status.FAILED, null,
                            new IllegalStateException("not signed in to LINE")));
        }
    }
}
