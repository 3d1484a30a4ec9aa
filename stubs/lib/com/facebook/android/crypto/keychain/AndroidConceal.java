// Stand-in for Conceal (com.facebook.android.crypto.keychain), whose native cipher can't run on this host:
// hands out the pure-Java Crypto.
package com.facebook.android.crypto.keychain;

import com.facebook.crypto.Crypto;
import com.facebook.crypto.CryptoConfig;

public class AndroidConceal {
    private static final AndroidConceal INSTANCE = new AndroidConceal();

    public static AndroidConceal get() {
        return INSTANCE;
    }

    public Crypto createCrypto128Bits(SharedPrefsBackedKeyChain keyChain) {
        return new Crypto(keyChain, CryptoConfig.KEY_128);
    }

    public Crypto createDefaultCrypto(SharedPrefsBackedKeyChain keyChain) {
        return new Crypto(keyChain, CryptoConfig.KEY_256);
    }
}
