/*
 * Carries an SDK error value through a checked exception, in its public field.
 */
package unnamed;

import jp.co.galrevik.cocacolasdk.CCError;

public final class CCErrorException extends Exception {
    public final CCError error;

    public CCErrorException(CCError error) {
        this.error = error;
    }
}
