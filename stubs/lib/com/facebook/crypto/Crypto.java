// Stand-in for Conceal's Crypto (com.facebook.crypto), whose cipher is native and can't run on this host: the same
// authenticated encryption in pure Java (javax.crypto AES-GCM). A cipher text is
// [version 1][cipher id][12-byte IV][data][16-byte tag]; the two header bytes and the entity's bytes are authenticated
// with the data, so a changed text, another entity or another key makes decrypt fail with an IOException.
package com.facebook.crypto;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    public static final byte VERSION = 1;

    private final SharedPrefsBackedKeyChain keyChain;
    private final CryptoConfig config;

    public Crypto(SharedPrefsBackedKeyChain keyChain, CryptoConfig config) {
        this.keyChain = keyChain;
        this.config = config;
    }

    /**
     * Only checks that the JVM offers AES/GCM/NoPadding, whereas Conceal's Crypto.isAvailable
     * reports whether its native library could be loaded.
     */
    public boolean isAvailable() {
        try {
            Cipher.getInstance("AES/GCM/NoPadding");
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    public byte[] encrypt(byte[] plain, Entity entity)
            throws KeyChainException, CryptoInitializationException, IOException {
        byte[] iv = keyChain.getNewIV();
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, iv, entity);
        try {
            byte[] sealed = cipher.doFinal(plain);
            return ByteBuffer.allocate(2 + iv.length + sealed.length)
                    .put(VERSION).put(config.cipherId).put(iv).put(sealed).array();
        } catch (GeneralSecurityException e) {
            throw new IOException("encryption failed", e);
        }
    }

    public byte[] decrypt(byte[] text, Entity entity)
            throws KeyChainException, CryptoInitializationException, IOException {
        if (text.length < 2 + config.ivLength + config.tagLength) {
            throw new IOException("cipher text too short");
        }
        if (text[0] != VERSION || text[1] != config.cipherId) {
            throw new IOException("unexpected crypto version or cipher");
        }
        byte[] iv = new byte[config.ivLength];
        System.arraycopy(text, 2, iv, 0, iv.length);
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, iv, entity);
        try {
            return cipher.doFinal(text, 2 + iv.length, text.length - 2 - iv.length);
        } catch (AEADBadTagException e) {
            throw new IOException("authentication failed", e);
        } catch (GeneralSecurityException e) {
            throw new IOException("decryption failed", e);
        }
    }

    private Cipher cipher(int mode, byte[] iv, Entity entity)
            throws KeyChainException, CryptoInitializationException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(keyChain.getCipherKey(), "AES"),
                    new GCMParameterSpec(config.tagLength * 8, iv));
            cipher.updateAAD(new byte[]{VERSION, config.cipherId});
            cipher.updateAAD(entity.getBytes());
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new CryptoInitializationException(e);
        }
    }
}
