/*
 * Parses the option section of a session-control server response: exactly two bytes, a response
 * byte followed by a processing-result byte. The base parse calls parseOption after the common
 * header. It accepts only when the header's option length and the bytes remaining both equal that
 * size, and the two values are then available through getResponse and getProcessingResult.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.io.IOException;

import jp.co.galrevik.vcssdk.VCSException;

class CCServerSDKSessionControlResponseParser extends CCServerSDKResponseParser
{
    /**
     * Values for the processing-result byte.
     */
    public static final byte CCSERVER_SDK_SESSION_CONTROL_RESPONSE_PARSER_PROCESSING_RESULT_SUCCESS = 0x00;
    public static final byte CCSERVER_SDK_SESSION_CONTROL_RESPONSE_PARSER_PROCESSING_RESULT_SESSION_TIMEOUT = 0x01;
    public static final byte CCSERVER_SDK_SESSION_CONTROL_RESPONSE_PARSER_PROCESSING_RESULT_SERVER_ERROR = 0x04;
    public static final byte CCSERVER_SDK_SESSION_CONTROL_RESPONSE_PARSER_PROCESSING_RESULT_ACCESS_ERROR = 0x08;

    /**
     * Values for the header result; they equal the base class's create-card result values.
     */
    public static final int CCSERVER_SDK_SESSION_CONTROL_RESPONSE_PARSER_RESULT_SUCCESS = 0x01;
    public static final int CCSERVER_SDK_SESSION_CONTROL_RESPONSE_PARSER_RESULT_FAILED = 0x10;
    public static final int CCSERVER_SDK_SESSION_CONTROL_RESPONSE_PARSER_RESULT_INVALID_PARAMETER = 0x11;

    private byte mResponse;
    private byte mProcessingResult;

    public CCServerSDKSessionControlResponseParser(byte[] data) throws VCSException {
        super(data);
    }

    public CCServerSDKSessionControlResponseParser(byte[] data, @Nullable Object reserved) throws VCSException {
        super(data, reserved);
    }

    public byte getProcessingResult() {
        return this.mProcessingResult;
    }

    public byte getResponse() {
        return this.mResponse;
    }

    @Override
    public boolean parseOption(CCByteArrayInputStream dataStream, int optionIncludingDataSize) {
        if(optionIncludingDataSize != this.mOptionLength) {
            return false;
        } else if(optionIncludingDataSize != CCTypeUtil.sizeof(2) + CCTypeUtil.sizeof(2)) {
            return false;
        } else {
            try {
                this.mResponse = dataStream.readByte();
                this.mProcessingResult = dataStream.readByte();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}
