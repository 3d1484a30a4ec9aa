/*
 * Base parser for SDK server responses, applied to the already Base64-decoded body. parse reads
 * the fixed 10-byte common header (result, command id, 6-byte card id, big-endian option length).
 * It then calls parseOption with the count of bytes after the header, so each subclass can check
 * and read its own option section. This base parseOption accepts anything, so a plain instance
 * decodes only the header.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteOrder;

import jp.co.galrevik.vcssdk.VCSException;
import jp.co.galrevik.vcssdk.VCSServerResponseParser;

class CCServerSDKResponseParser extends VCSServerResponseParser
{
    /**
     * Values of the header result byte.
     */
    public static final byte CCSERVER_SDK_CREATE_CARD_RESPONSE_PARSER_RESULT_SUCCESS = 0x01;
    public static final byte CCSERVER_SDK_CREATE_CARD_RESPONSE_PARSER_RESULT_FAILED = 0x10;
    public static final byte CCSERVER_SDK_CREATE_CARD_RESPONSE_PARSER_RESULT_INVALID_PARAMETER = 0x11;

    protected byte[] mCardId;
    protected int mCommandId;
    protected int mOptionLength;
    protected int mResult;

    public CCServerSDKResponseParser(byte[] data) throws VCSException {
        super(data);
    }

    public CCServerSDKResponseParser(byte[] data, @Nullable Object reserved) throws VCSException {
        super(data, reserved);
    }

    public byte[] getCardId() {
        return this.mCardId;
    }

    public int getOptionLength() {
        return this.mOptionLength;
    }

    public int getResult() {
        return this.mResult;
    }

    public int needBase64DecodedDataLength() {
        // sizeof(4) is the UInt16 code, which is 2 bytes, so the fixed header is 2 + 6 + 2 = 10
        // bytes.
        int headerSize = CCTypeUtil.sizeof(4) + 6 + CCTypeUtil.sizeof(4);
        return headerSize;
    }

    @Override
    public boolean parse(byte[] base64DecodedData) {
        boolean result = false;
        int fixedSize = this.needBase64DecodedDataLength();
        // Null input, or input shorter than the header, returns false without reading anything.
        // Example: 25 bytes leaves 15 for parseOption, which the subclasses compare with
        // mOptionLength.
        if(base64DecodedData != null && base64DecodedData.length >= fixedSize) {
            try (CCByteArrayInputStream dataStream = new CCByteArrayInputStream(base64DecodedData)) {
                this.mResult = dataStream.readByte();
                this.mCommandId = dataStream.readByte();
                this.mCardId = dataStream.readBytesToData(6);
                this.mOptionLength = dataStream.readUInt16(ByteOrder.BIG_ENDIAN);
                // The subclass's answer becomes the overall result; an IOException anywhere in the
                // header or option read returns false.
                result = this.parseOption(dataStream, base64DecodedData.length - fixedSize);
            } catch (IOException e) {
                return false;
            }
        }
        return result;
    }

    /**
     * The default accepts any option section without reading it; subclasses override it to check
     * the length and read their fields.
     */
    public boolean parseOption(CCByteArrayInputStream dataStream, int optionIncludingDataSize) {
        return true;
    }
}
