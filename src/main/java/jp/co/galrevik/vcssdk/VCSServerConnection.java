/*
 * Abstract base for a server exchange that keeps only its identifier. The request, the response
 * class, the echo data and the listener passed to the constructor are not stored here, so a
 * subclass must keep whatever it needs. Subclasses supply cancel. The listener's onComplete gets
 * the connection plus a parser, a raw string and an error, each of which may be null.
 */
package jp.co.galrevik.vcssdk;

import androidx.annotation.Nullable;

public abstract class VCSServerConnection {
    private String mIdentifier;

    public VCSServerConnection(VCSServerRequestInterface request,
                               Class responseDataObjectClass,
                               Object echoData,
                               String identifier,
                               OnCompletionListener onCompletionListener) {
        mIdentifier = identifier;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public abstract void cancel();

    public interface OnCompletionListener {
        void onComplete(VCSServerConnection connection,
                        @Nullable VCSServerResponseParser response,
                        @Nullable String irkitResponseString,
                        @Nullable VCSError exception);
    }
}
