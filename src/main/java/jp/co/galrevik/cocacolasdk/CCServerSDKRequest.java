/*
 * Builds the binary request frames sent to the SDK server and wraps them in a VCSServerRequest.
 * Each static factory assembles a payload for its order. The private constructor then frames that
 * payload with dataWithCommand (command code, card id, payload length, payload) and passes it to
 * VCSServerRequest.requestWithURL, with the base URL from CCSDK.connectServerURL(). Stream
 * failures and rejected values surface as invalid-parameter CCExceptions, and callers read the
 * finished request through getServerRequest.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteOrder;

import jp.co.galrevik.vcssdk.VCSException;
import jp.co.galrevik.vcssdk.VCSServerRequest;

class CCServerSDKRequest
{
    public static final byte CC_SERVER_SDK_ORDER_SESSION_CONTROL = 3<<4|10; // 0x3A
    public static final byte CC_SERVER_SDK_ORDER_CARD_ACCESS = 3<<4|11; // 0x3B
    public static final byte CC_SERVER_SDK_CARD_ACCESS_COMMAND_REF = 0x00;
    public static final byte CC_SERVER_SDK_CARD_ACCESS_ENTITY_DATA_LEN = 0x00;
    /**
     * Digit count passed to the BCD writers.
     */
    public static final int  CC_SERVER_SDK_BCD_2_DIGIT = 2;

    /**
     * Exact byte lengths that authServerRequest demands for id and pw.
     */
    public static final int CCServerSDKIDByteSize = 4;
    public static final int CCServerSDKPWByteSize = 4;

    private VCSServerRequest mServerRequest;

    public static CCServerSDKRequest createCardServerRequestWithHardwareNo(byte[] hardwareNo, String connectServerURL) throws CCException
    {
        // Command code 2; the hardware number becomes the payload and the card id field is written
        // as six zero bytes.
        return new CCServerSDKRequest(2, connectServerURL, null, hardwareNo);
    }

    public static CCServerSDKRequest sessionControlServerRequestWithCardId(byte[] cardId, byte controlNo, short activePeriod, short sessionKey, String connectServerURL) throws CCException
    {
        // Payload order: order byte 0x3A, control number, then active period and session key as
        // 2-digit BCD.
        try (CCByteArrayOutputStream outputStream = new CCByteArrayOutputStream()) {
            outputStream.writeByte(CC_SERVER_SDK_ORDER_SESSION_CONTROL);
            outputStream.writeByte(controlNo);
            // A return of 0 from writeBigEndianBCD is treated as a failure to encode the value, so
            // the request is refused with an invalid-parameter error.
            if ( outputStream.writeBigEndianBCD(activePeriod, CC_SERVER_SDK_BCD_2_DIGIT) == 0 ) {
                throw new CCException(CCErrorHelper.makeInvalidParamError(new byte[0]));
            }
            if ( outputStream.writeBigEndianBCD(sessionKey, CC_SERVER_SDK_BCD_2_DIGIT) == 0  ) {
                throw new CCException(CCErrorHelper.makeInvalidParamError(new byte[0]));
            }

            byte[] data = outputStream.toByteArray();
            // Session control and card access both use command code 16; their payloads begin with
            // different order bytes, 0x3A and 0x3B.
            return new CCServerSDKRequest(16, connectServerURL, cardId, data);
        } catch (IOException e) {
        }
        // Reached only when the stream threw an IOException, which the empty catch swallows.
        throw new CCException(CCErrorHelper.makeInvalidParamError());
    }

    public static CCServerSDKRequest cardAccessServerRequestWithCardId(byte[] cardId, short timeout, byte dataFormat, short accessKey, short accessPassword, String connectServerURL) throws CCException
    {
        // Payload order: order byte 0x3B, command reference as BCD, timeout as one unsigned byte,
        // data format, a zero entity length, access key and password as 2-digit BCD, then a second
        // zero entity length.
        try (CCByteArrayOutputStream outputStream = new CCByteArrayOutputStream()) {
            outputStream.writeByte(CC_SERVER_SDK_ORDER_CARD_ACCESS);
            outputStream.writeBigEndianBCD(CC_SERVER_SDK_CARD_ACCESS_COMMAND_REF, CC_SERVER_SDK_BCD_2_DIGIT);
            outputStream.writeUInt8(timeout);
            outputStream.writeByte(dataFormat);
            outputStream.writeByte(CC_SERVER_SDK_CARD_ACCESS_ENTITY_DATA_LEN);
            // The value that failed to encode is passed into the error.
            if ( outputStream.writeBigEndianBCD(accessKey, CC_SERVER_SDK_BCD_2_DIGIT) == 0 ) {
                throw new CCException(CCErrorHelper.makeInvalidParamError(accessKey));
            }
            if ( outputStream.writeBigEndianBCD(accessPassword, CC_SERVER_SDK_BCD_2_DIGIT) == 0 ) {
                throw new CCException(CCErrorHelper.makeInvalidParamError(accessPassword));
            }
            outputStream.writeByte(CC_SERVER_SDK_CARD_ACCESS_ENTITY_DATA_LEN);


            byte[] data = outputStream.toByteArray();
            return new CCServerSDKRequest(16, connectServerURL, cardId, data);
        } catch (IOException e) {
        }
        throw new CCException(CCErrorHelper.makeInvalidParamError());
    }

    public static CCServerSDKRequest publishOneTimeHardwareNoRequestWithHardwareNo(byte[] hardwareNo, String connectServerURL) throws CCException
    {
        // Command code 3; like create-card, it sends the hardware number as the payload with a
        // zeroed card id.
        return new CCServerSDKRequest(3, connectServerURL, null, hardwareNo);
    }

    public static CCServerSDKRequest authServerRequest(byte[] id, byte[] pw) throws CCException
    {
        // A null id or pw throws NullPointerException at the length check.
        try (CCByteArrayOutputStream outputStream = new CCByteArrayOutputStream()) {
            // Both must be exactly 4 bytes, which gives an 8-byte payload.
            if ( id.length != CCServerSDKIDByteSize || pw.length != CCServerSDKPWByteSize ) {
                throw new CCException(CCErrorHelper.makeInvalidParamError(new byte[0]));
            }

            outputStream.writeData(id);
            outputStream.writeData(pw);
            byte[] data = outputStream.toByteArray();

            // Command code 1 with no command URL. Example frame: 00 01, six zero bytes, 00 08,
            // then id and pw, 18 bytes in all.
            return new CCServerSDKRequest(1, null, null, data);
        } catch(IOException e) {}

        throw new CCException(CCErrorHelper.makeInvalidParamError());
    }

    private CCServerSDKRequest(int command, @Nullable String commandURL, @Nullable byte[] cardId, @Nullable byte[] data) throws CCException
    {
        // Framing happens before the server request is built, so a card id of the wrong length
        // fails here without reaching the VCS layer.
        byte[] connectData = dataWithCommand(command, cardId, data);
        try
        {
            // Any VCSException is replaced by an invalid-parameter CCException, and the original
            // cause is not passed on.
            this.mServerRequest = VCSServerRequest.requestWithURL(CCSDK.connectServerURL(), commandURL, VCSServerRequest.VCSServerRequestClient.VCSServerRequestClientSDK, connectData);
        }
        catch (VCSException e)
        {
            CCException exception = new CCException(CCErrorHelper.makeInvalidParamError(new byte[0]));
            throw exception;
        }
    }

    /**
     * Frame layout: command as big-endian UInt16, a 6-byte card id (or six zero bytes when it is
     * null), payload length as big-endian UInt16, then the payload. A non-null card id of any
     * other length is rejected.
     */
    private byte[] dataWithCommand(int command, @Nullable byte[] cardId, @Nullable byte[] data) throws CCException
    {
        try (CCByteArrayOutputStream outputStream = new CCByteArrayOutputStream()) {
            outputStream.writeUInt16(command, ByteOrder.BIG_ENDIAN);
            if(cardId != null) {
                if (cardId.length != 6) {
                    throw new CCException(CCErrorHelper.makeInvalidParamError());
                } else {
                    outputStream.writeData(cardId);
                }
            } else {
                outputStream.writeBytesFromUInt64(0L, 6, ByteOrder.BIG_ENDIAN);
            }

            // A null payload is sent as length 0 with no bytes after it.
            int dataLength = data != null?data.length:0;
            outputStream.writeUInt16(dataLength, ByteOrder.BIG_ENDIAN);
            if(dataLength > 0) {
                outputStream.writeData(data);
            }
            return outputStream.toByteArray();
        } catch (IOException e) {
        }

        throw new CCException(CCErrorHelper.makeInvalidParamError());
    }

    public VCSServerRequest getServerRequest()
    {
        return this.mServerRequest;
    }
}
