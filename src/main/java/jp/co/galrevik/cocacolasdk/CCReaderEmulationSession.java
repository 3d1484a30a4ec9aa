/*
 * Mutable holder for one reader-emulation session: the session id and identifier passed to the
 * constructor, plus a card id and a session-control flag that stay null and false until their
 * setters are called.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

class CCReaderEmulationSession {
    /**
     * The array is stored as given and the getter returns that same array, so changes made through
     * either reference show up in both.
     */
    @Nullable
    private byte[] mCardId;
    @Nullable
    private String mIdentifier;
    private boolean mSessionControlOpened;
    private String mXSessionId;

    public CCReaderEmulationSession(String sessionId, String identifier) {
        this.mXSessionId = sessionId;
        this.mIdentifier = identifier;
    }

    @Nullable
    public byte[] getCardId() {
        return this.mCardId;
    }

    @Nullable
    public String getIdentifier() {
        return this.mIdentifier;
    }

    public boolean getSessionControlOpened() {
        return this.mSessionControlOpened;
    }

    public String getXSessionId() {
        return this.mXSessionId;
    }

    public void setCardId(@Nullable byte[] cardId) {
        this.mCardId = cardId;
    }

    public void setIdentifier(@Nullable String identifier) {
        this.mIdentifier = identifier;
    }

    public void setSessionControlOpened(boolean opened) {
        this.mSessionControlOpened = opened;
    }

    public void setXSessionId(String sessionId) {
        this.mXSessionId = sessionId;
    }
}
