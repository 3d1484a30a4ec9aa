/*
 * Parses a relay-server response body into an application header and a map of decoded objects.
 * Blocks are read in sequence from one stream. The first must be an application block of type 0,
 * and its block count says how many more blocks follow. Each later payload is decrypted with the
 * key held by the base parser, and blocks of the info, capability and product types are turned
 * into objects keyed by data type. Results are stored only after every block has been read.
 */
package jp.co.galrevik.cocacolasdk;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vcssdk.VCSException;
import jp.co.galrevik.vcssdk.VCSServerResponseParser;

class CCRelayServerResponseParser extends VCSServerResponseParser {
    public static final int CCRelayServerDataTypeApplicationProtocol = 0;
    public static final int CCRelayServerDataTypeCokeONVMCapability = 15;
    public static final int CCRelayServerDataTypeCokeONVMInfo = 14;
    public static final int CCRelayServerDataTypeCokeONVMProduct = 16;
    private CCRelayServerApplicationBlockData mAppData;
    private Map<Integer, Object> mParseDatas;

    public CCRelayServerResponseParser(byte[] data) throws VCSException {
        super(data);
    }

    public CCRelayServerResponseParser(byte[] data, Object keyData) throws VCSException {
        super(data, keyData);
    }

    private CCRelayServerBlockData parseBlockStream(CCByteArrayInputStream byteStream) throws CCException {
        int type;
        int length;

        int formatVersion;
        CCRelayServerBlockData blockData;

        try {
            length = byteStream.readUInt16(ByteOrder.BIG_ENDIAN);
            // A length below 2 cannot hold a type and a version, so the block is treated as
            // missing and the caller fails the parse.
            if (length < 2) {
                blockData = null;
            } else {

                type = byteStream.readByte();
                formatVersion = byteStream.readByte();
                byte[] data;

                if (length > 2) {
                    // The length includes the type and version bytes, so the payload is length - 2
                    // bytes; e.g. a length of 18 gives 16.
                    data = byteStream.readBytesToData(length - 2);

                    // Any non-zero data type carries an encrypted payload
                    if (type != 0) {
                        byte[] key = (byte[]) super.getKeyData();
                        byte[] zeroIv = new byte[16];
                        Arrays.fill(zeroIv, (byte) 0);
                        CCCryption cryption = new CCCryption(data, key, zeroIv);
                        data = cryption.decrypt();
                    }
                } else {
                    // A block that has only its header gets an empty payload, not null.
                    data = new byte[0];
                }

                blockData = new CCRelayServerBlockData(type, formatVersion, data);
            }
        } catch (IOException io) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }

        return blockData;
    }

    private boolean parseBlocksStream(CCByteArrayInputStream stream) throws CCException {
        CCRelayServerBlockData appBlockStream = this.parseBlockStream(stream);
        if (appBlockStream == null || appBlockStream.getDataType() != 0) {
            return false;
        }
        CCRelayServerApplicationBlockData appData = new CCRelayServerApplicationBlockData(appBlockStream.getData());
        Map parseData = new HashMap();
        Object parseObject = null;
        // The application block counts itself, so a count of 3 means two more blocks follow; a
        // count of 0 or 1 reads none.
        for (int i = 0; i < appData.getBlockCount() - 1; ++i) {
            CCRelayServerBlockData blockData = this.parseBlockStream(stream);
            if (blockData == null) {
                return false;
            }

            switch (blockData.getDataType()) {
                case CCRelayServerDataTypeCokeONVMInfo:
                    parseObject = new CCVMInfo(blockData.getData(), true, false);
                    break;
                case CCRelayServerDataTypeCokeONVMCapability:
                    parseObject = new CCVMCapability(blockData.getData(), true, false);
                    break;
                case CCRelayServerDataTypeCokeONVMProduct:
                    parseObject = new CCVMProduct().getProductListFromRelayServer(blockData.getData());
                    break;
                default:
                    // Unknown block types are skipped
                    continue;
            }

            // A null result from the matching case fails the whole parse.
            if (parseObject == null) {
                return false;
            }

            // If a data type repeats, the later object replaces the earlier one.
            parseData.put(blockData.getDataType(), parseObject);
        }
        // The fields change only on success; a failed parse leaves whatever an earlier parse
        // stored, or null if none succeeded.
        this.mAppData = appData;
        this.mParseDatas = parseData;
        return true;
    }

    public CCRelayServerApplicationBlockData getAppData() {
        return this.mAppData;
    }

    public Map<Integer, Object> getParseDatas() {
        return this.mParseDatas;
    }

    @Override
    public boolean hasBase64Decode() {
        return false;
    }

    @Override
    public boolean parse(byte[] data) {
        // Four bytes is the smallest possible block: a 2-byte length, a type byte and a version
        // byte.
        if (data.length < 4) {
            return false;
        }

        try (CCByteArrayInputStream byteStream = new CCByteArrayInputStream(data)) {
            return this.parseBlocksStream(byteStream);
        } catch (CCException e) {
            e.printStackTrace();
            return false;
        }
    }
}
