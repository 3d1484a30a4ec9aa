/*
 * Parses a command response from a stream: a big-endian header of total length, command ID and
 * error code, then the body. parseCommand turns the body into a keyed result map. Failed reads
 * become an invalid-parameter CCException.
 */
package jp.co.galrevik.cocacolasdk;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

class CCVMReceiveCommandResponse {
    /** 認証シードの格納キー */
    public static final String CCVMCommandResponseParamAuthenticationSeedKey = "CCVMCommandResponseParamAuthenticationSeedKey";

    /** Commandレスポンス種別 */
    private int mCommandId;

    /** エラーコード */
    private int mErrorCode;

    /** DATA部 */
    private byte[] mCommandData;

    private Map<String, Object> mResultData;

    private static final int COMMAND_SEED_LENGTH = 16;

    public CCVMReceiveCommandResponse(CCByteArrayInputStream stream) throws CCException {
        try {
            ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;

            // The length counts the 6 header bytes, so a value of 22 leaves 16 bytes of body.
            int responseLength = stream.readUInt16(byteOrder);
            int commandId = stream.readUInt16(byteOrder);
            int errorCode = stream.readUInt16(byteOrder);
            byte[] commandData = stream.readBytesToData(responseLength - 6);

            mCommandId = commandId;
            mErrorCode = errorCode;
            mCommandData = commandData;
            mResultData = parseCommand(mCommandId, mCommandData);
        } catch (IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    /**
     * An empty body gives an empty map. Only command 1, authentication, adds an entry: its 16-byte
     * seed under CCVMCommandResponseParamAuthenticationSeedKey. Any other command leaves the map
     * empty.
     */
    private Map<String, Object> parseCommand(int commandId, byte[] params) throws CCException {
        Map<String, Object> resultData = new HashMap<String, Object>();

        if (0 == params.length) {
            return resultData;
        }

        try (CCByteArrayInputStream stream = new CCByteArrayInputStream(params)) {
            // 認証コマンドのレスポンスはシードを含む
            if (1 == commandId) {
                byte[] seed = stream.readBytesToData(COMMAND_SEED_LENGTH);
                // A null seed raises an invalid-parameter error instead of being stored.
                if (null == seed) {
                    throw new CCException(CCErrorHelper.makeInvalidParamError(seed));
                }

                resultData.put(CCVMCommandResponseParamAuthenticationSeedKey, seed);
            }
        } catch (IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }

        return resultData;
    }

    public byte[] getCommandData() {
        return mCommandData;
    }

    public int getCommandId() {
        return mCommandId;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public Map<String, Object> getResultData() {
        return mResultData;
    }
}
