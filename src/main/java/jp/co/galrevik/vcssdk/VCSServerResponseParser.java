/*
 * Wraps a response body. It Base64-decodes the body when hasBase64Decode returns true, then passes
 * the decoded or raw bytes to parse. It throws VCSException with InvalidData (code 1) when the
 * bytes are missing or empty or when parse returns false. Subclasses override these two hooks,
 * which run during construction, before the subclass's own field initializers.
 */
package jp.co.galrevik.vcssdk;

import android.util.Base64;

import androidx.annotation.Nullable;

public class VCSServerResponseParser {
    private byte[] mBase64DecodedData;
    private byte[] mResponseData;
    private Object mKeyData;

    /**
     * Private, so every instance goes through a constructor that takes response data.
     */
    private VCSServerResponseParser() {}

    @Nullable
    public static VCSServerResponseParser initWithData(byte[] responseData) throws VCSException {
        return initWithData(responseData, null);
    }

    public VCSServerResponseParser(byte[] responseData) throws VCSException {
        this(responseData, null);
    }

    @Nullable
    public static VCSServerResponseParser initWithData(byte[] responseData, Object keyData) throws VCSException {
        // keyData is not examined; it is kept only for getKeyData.
        return new VCSServerResponseParser(responseData, keyData);
    }

    public VCSServerResponseParser(byte[] responseData, @Nullable Object keyData) throws VCSException {

        boolean isSuccess = false;

        mResponseData = responseData;
        mKeyData = keyData;

        // Overridable hook called from the constructor.
        if (hasBase64Decode()) {
            //
            // get Base64.decode data
            if (mResponseData != null && mResponseData.length > 0) {
                // Android's Base64.decode throws IllegalArgumentException on malformed input, and
                // that exception leaves this constructor as it is, not as a VCSException.
                mBase64DecodedData = Base64.decode(mResponseData, Base64.NO_WRAP);
            }

            // Input that decodes to zero bytes skips parse and ends in the InvalidData exception
            // below.
            if (mBase64DecodedData != null && mBase64DecodedData.length > 0) {
                isSuccess = this.parse(mBase64DecodedData);
            }
        } else if (mResponseData != null && mResponseData.length > 0) {
            isSuccess = this.parse(mResponseData);
        }

        //
        // Error
        if (!isSuccess) {
            // Reached for null or empty input, empty decoded data, or parse returning false.
            VCSError err = new VCSError(VCSError.VCSErrorCodeInvalidData,
                    VCSError.VCSErrorDescriptionInvalidData, null);
            throw new VCSException(err);
        }
    }

    public byte[] getBase64DecodedData() {
        return mBase64DecodedData;
    }

    public Object getKeyData() {
        return mKeyData;
    }

    public byte[] getResponseData() {
        return mResponseData;
    }

    public boolean hasBase64Decode() {
        // 既定では常に Base64 デコードを行う
        return true;
    }

    /**
     * By default any non-empty data is accepted, so the constructor's outcome depends only on the
     * bytes being present and decodable.
     */
    public boolean parse(byte[] data) {
        // 既定では常に成功とする
        return true;
    }
}
