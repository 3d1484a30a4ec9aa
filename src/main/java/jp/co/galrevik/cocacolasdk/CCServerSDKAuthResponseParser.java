/*
 * Reads the option section of an authentication reply into one stored byte, accepting it only when
 * the given option length equals both the base class's mOptionLength and CCTypeUtil.sizeof(2).
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.io.IOException;

import jp.co.galrevik.vcssdk.VCSException;

/**
 * 認証API
 */
class CCServerSDKAuthResponseParser extends CCServerSDKResponseParser {
    private byte mResponse;

    public byte getResponse() {
        return mResponse;
    }

    public CCServerSDKAuthResponseParser(byte[] responseData) throws VCSException {

        super(responseData);
    }
    public CCServerSDKAuthResponseParser(byte[] responseData, final @Nullable Object extra) throws VCSException {

        super(responseData, extra);
    }

    @Override
    public boolean parseOption(CCByteArrayInputStream inputStream, int optionLength) {
        if (optionLength != mOptionLength) {
            return false;
        }
        if (optionLength != CCTypeUtil.sizeof(2)) {
            return false;
        }
        try {
            mResponse = inputStream.readByte();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

}
