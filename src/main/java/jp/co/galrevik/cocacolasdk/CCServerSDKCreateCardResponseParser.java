/*
 * Parses the option section of a create-card server response, which must be exactly 6 bytes and
 * holds the card id returned by getResponseCardId. Before the read, parseOption checks that both
 * the length declared in the common header and the bytes actually remaining equal 6.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.io.IOException;

import jp.co.galrevik.vcssdk.VCSException;

class CCServerSDKCreateCardResponseParser extends CCServerSDKResponseParser
{
    /**
     * Stays null unless parseOption reaches its 6-byte read.
     */
    private byte[] mResponseCardId;

    public CCServerSDKCreateCardResponseParser(byte[] data) throws VCSException {
        super(data);
    }

    public CCServerSDKCreateCardResponseParser(byte[] data, @Nullable Object reserved) throws VCSException {
        super(data, reserved);
    }

    public byte[] getResponseCardId() {
        return this.mResponseCardId;
    }

    @Override
    public boolean parseOption(CCByteArrayInputStream dataStream, int optionIncludingDataSize) {
        if(optionIncludingDataSize != this.mOptionLength) {
            return false;
        } else if(optionIncludingDataSize != 6) {
            return false;
        } else {
            try {
                this.mResponseCardId = dataStream.readBytesToData(6);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}
