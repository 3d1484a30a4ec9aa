/*
 * Derives authentication bytes as the SHA-256 digest of a request followed by a fixed 16-byte key,
 * computed once in the constructor and returned by getAuthData.
 */
package jp.co.galrevik.cocacolasdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class CCVMAuth {
    private static final byte[] SECRET_KEY = new byte[]{
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    };

    private byte[] mAuthData;

    /**
     * Returns 32 bytes, or null if the platform has no SHA-256; a null request throws
     * NullPointerException at request.length.
     */
    static public byte[] getData(byte[] request) {
        byte[] tmp = new byte[request.length + SECRET_KEY.length];
        System.arraycopy(request, 0, tmp, 0, request.length);
        System.arraycopy(SECRET_KEY, 0, tmp, request.length, SECRET_KEY.length);

        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }


        messageDigest.update(tmp);
        return messageDigest.digest();
    }

    public CCVMAuth(byte[] request) {
        mAuthData = getData(request);
    }

    public byte[] getAuthData() {
        return mAuthData;
    }
}
