/*
 * Encrypts or decrypts one byte array with AES in CBC mode and PKCS7 padding, using the key and IV
 * given at construction. Each failure, in setup or in either operation, is rethrown as a
 * CCException carrying an invalid-parameter error.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CCCryption {
    private byte[] mData;
    private Cipher mCrypt;
    private SecretKeySpec mSKS;
    private IvParameterSpec mIPS;

    public CCCryption(byte[] data, byte[] key, byte[] iv) throws CCException{

        try {
            mData = data;

            // Sets a JVM-wide security property, so it applies to every later cipher in the
            // process, not only this instance.
            Security.setProperty("crypto.policy", "unlimited");
            mCrypt = Cipher.getInstance("AES/CBC/PKCS7Padding");

            mSKS = new SecretKeySpec(key, "AES_256");
            mIPS = new IvParameterSpec(iv);

        }catch (Exception e){
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    @Nullable
    public byte[] decrypt() throws CCException {
        try{
            // The cipher is initialised again on each call, so one instance can decrypt and
            // encrypt the stored data in either order.
            mCrypt.init(Cipher.DECRYPT_MODE, mSKS, mIPS);
            return mCrypt.doFinal(mData);
        }catch(Exception e){
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    @Nullable
    public byte[] encrypt() throws CCException {
        try{
            mCrypt.init(Cipher.ENCRYPT_MODE, mSKS, mIPS);
            return mCrypt.doFinal(mData);
        }catch(Exception e){
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }
}
