/*
 * Holds one relay-server block, made of a data type, a format version and a payload. toData
 * serializes it as a big-endian 16-bit length, one type byte, one version byte and the payload.
 * The byte-array constructor reads no length prefix: it takes type and version from the first two
 * bytes and treats the rest as payload.
 */
package jp.co.galrevik.cocacolasdk;

import java.io.IOException;
import java.nio.ByteOrder;

class CCRelayServerBlockData {
    private byte[] mData;
    private int mDataType;
    private int mFormatVersion;

    public CCRelayServerBlockData() {
    }

    public CCRelayServerBlockData(byte[] data) throws CCException {
        try (CCByteArrayInputStream input = new CCByteArrayInputStream(data)) {
            this.mDataType = input.readByte();
            this.mFormatVersion = input.readByte();
            this.mData = input.readBytesToData(data.length - 2);
        } catch (IOException ex) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    public CCRelayServerBlockData(int type, int version, byte[] data) throws CCException {
        this.mDataType = type;
        this.mFormatVersion = version;
        // The array is kept as given and is not copied.
        this.mData = data;
    }

    /**
     * The length counts the type and version bytes plus the payload, so a null payload gives 2 and
     * toData emits 4 bytes in total.
     */
    public int dataLength() {
        return this.mData == null ? 2 : this.mData.length + 2;
    }

    public byte[] getData() {
        return this.mData;
    }

    public int getDataType() {
        return this.mDataType;
    }

    public int getFormatVersion() {
        return this.mFormatVersion;
    }

    public byte[] toData() throws CCException {
        try (CCByteArrayOutputStream output = new CCByteArrayOutputStream()) {
            output.writeUInt16(this.dataLength(), ByteOrder.BIG_ENDIAN);
            output.writeUInt8((short) this.mDataType);
            output.writeUInt8((short) this.mFormatVersion);
            if (this.mData != null) {
                output.writeData(this.mData);
            }

            return output.toByteArray();
        } catch (IOException ex) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }
}
