// Stand-in for Conceal (com.facebook.crypto): the cipher could not be set up.
package com.facebook.crypto.exception;

public class CryptoInitializationException extends Exception {
    public CryptoInitializationException(Throwable cause) {
        super(cause);
    }
}
