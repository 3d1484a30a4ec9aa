/*
 * Parses the option section of a publish-one-time-hardware-number server response, which must be
 * exactly 32 bytes and is returned whole by getOneTimeHardwareNo. Before reading, parseOption
 * requires both the header's declared option length and the bytes remaining after the common
 * header to equal 32.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.io.IOException;

import jp.co.galrevik.vcssdk.VCSException;

class CCServerSDKPublishOneTimeHardwareNoResponseParser extends CCServerSDKResponseParser
{
    /**
     * Stays null unless parseOption reaches the 32-byte read.
     */
    private byte[] mOneTimeHardwareNo;

    public CCServerSDKPublishOneTimeHardwareNoResponseParser(byte[] data) throws VCSException {
        super(data);
    }

    public CCServerSDKPublishOneTimeHardwareNoResponseParser(byte[] data, @Nullable Object reserved) throws VCSException {
        super(data, reserved);
    }

    public byte[] getOneTimeHardwareNo() {
        return this.mOneTimeHardwareNo;
    }

    @Override
    public boolean parseOption(CCByteArrayInputStream dataStream, int optionIncludingDataSize) {
        if(optionIncludingDataSize != this.mOptionLength) {
            return false;
        } else if(optionIncludingDataSize != 32) {
            return false;
        } else {
            try {
                this.mOneTimeHardwareNo = dataStream.readBytesToData(32);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}
