// Stand-in for Conceal (com.facebook.crypto), whose cipher is a native library that can't run on this host:
// the key sizes of its AES-GCM configurations.
package com.facebook.crypto;

public enum CryptoConfig {
    KEY_128((byte) 1, 16),
    KEY_256((byte) 2, 32);

    public final byte cipherId;
    public final int keyLength;
    public final int ivLength = 12;
    public final int tagLength = 16;

    CryptoConfig(byte cipherId, int keyLength) {
        this.cipherId = cipherId;
        this.keyLength = keyLength;
    }
}
