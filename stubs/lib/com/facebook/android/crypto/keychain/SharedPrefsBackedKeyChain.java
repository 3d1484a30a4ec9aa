// Stand-in for Conceal (com.facebook.android.crypto.keychain): keeps a random AES key of the configuration's size,
// Base64, in the shared preferences "crypto"; it is made on first use and kept across runs.
package com.facebook.android.crypto.keychain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.exception.KeyChainException;

import java.security.SecureRandom;

public class SharedPrefsBackedKeyChain {
    private final SharedPreferences prefs;
    private final CryptoConfig config;
    private final SecureRandom random = new SecureRandom();

    public SharedPrefsBackedKeyChain(Context context, CryptoConfig config) {
        this.prefs = context.getSharedPreferences("crypto", Context.MODE_PRIVATE);
        this.config = config;
    }

    public synchronized byte[] getCipherKey() throws KeyChainException {
        String prefKey = "cipher_key_" + config.name();
        String stored = prefs.getString(prefKey, null);
        if (stored != null) {
            byte[] key = Base64.decode(stored, Base64.DEFAULT);
            if (key.length != config.keyLength) {
                throw new KeyChainException("stored key has the wrong length");
            }
            return key;
        }
        byte[] key = new byte[config.keyLength];
        random.nextBytes(key);
        if (!prefs.edit().putString(prefKey, Base64.encodeToString(key, Base64.DEFAULT)).commit()) {
            throw new KeyChainException("could not save the key");
        }
        return key;
    }

    public byte[] getNewIV() {
        byte[] iv = new byte[config.ivLength];
        random.nextBytes(iv);
        return iv;
    }
}
