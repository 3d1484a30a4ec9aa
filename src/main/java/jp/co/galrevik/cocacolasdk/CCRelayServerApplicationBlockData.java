/*
 * Models the application block of a relay-server message. The byte-array constructor decodes a
 * fixed 28-byte header (CRC, request device id, a 22-byte unique value, block count, direction)
 * and an optional error status after it. dataWithSendData builds the outgoing header, and calcCRC
 * supplies the checksum over the data blocks that follow it.
 */
package jp.co.galrevik.cocacolasdk;

import java.io.IOException;
import java.nio.ByteOrder;

class CCRelayServerApplicationBlockData extends CCRelayServerBlockData {
    private int mCRC;
    private short mBlockCount;
    private byte[] mDeviceUniqueValue;
    private CCRelayServerErrorStatus mErrorStatus;
    private short mDirectionType;
    private int mRequestDeviceId;

    public CCRelayServerApplicationBlockData(int type, int version, byte[] data) throws CCException {
        super(type, version, data);
    }

    public CCRelayServerApplicationBlockData(byte[] data) throws CCException {
        super(data);
        // Shorter input leaves every field at its default, with a null unique value and error
        // status; the superclass has already read a type and a version from the same bytes.
        if (data.length < 28) {
            return;
        }

        // A new stream reads the array again from offset 0; it does not continue where the
        // superclass stopped.
        try (CCByteArrayInputStream input = new CCByteArrayInputStream(data)) {
            ByteOrder order = ByteOrder.BIG_ENDIAN;

            this.mCRC = input.readUInt16(order);
            this.mRequestDeviceId = input.readUInt16(order);
            this.mDeviceUniqueValue = input.readBytesToData(22);
            this.mBlockCount = input.readByte();
            this.mDirectionType = input.readByte();
            // Any bytes after the fixed 28-byte header form the error status; e.g. 31 bytes leave
            // 3 for it.
            int length = data.length - 28;
            if (length > 0) {
                byte[] errorStutsData = input.readBytesToData(length);
                this.mErrorStatus = new CCRelayServerErrorStatus(errorStutsData);
            } else {
                this.mErrorStatus = null;
            }
        } catch (IOException ex) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    // CRC-16 with polynomial 0x1021, initial value 0
    public static int calcCRC(byte[] data, int length) {
        int crc = 0;

        for (int i = 0; i < length; i++) {
            int d = data[i];
            // Shifting the byte into the high half and masking to 16 bits also clears the sign
            // extension of negative bytes, e.g. (byte) 0xFF gives 0xFF00.
            crc = crc ^ (d << 8 & 0xFFFF);

            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                crc = crc & 0xFFFF;
            }
        }
        return crc;
    }

    public static byte[] dataWithSendData(byte[] sendData, String authId, int blockCount) throws CCException {
        int crc = calcCRC(sendData, sendData.length);
        // authId must have at least 44 characters or substring throws; only the first 44 are
        // encoded.
        byte[] id = CCUtil.stringToBytes(authId.substring(0, 44));
        byte[] output;

        try (CCByteArrayOutputStream stream = new CCByteArrayOutputStream()) {
            ByteOrder order = ByteOrder.BIG_ENDIAN;

            // The fields are written in the order the byte-array constructor reads them, after the
            // length, type and version header that the response parser expects on every block;
            // type 0 marks the application block.
            stream.writeUInt16(30, order);

            stream.writeUInt8((short) 0);
            stream.writeUInt8((short) 1);

            stream.writeUInt16(crc, order);
            stream.writeUInt16(0x0A01, order);

            stream.writeData(id);
            // The count includes this header block as well as the data blocks, which matches the
            // parser reading getBlockCount() - 1 blocks after it.
            stream.writeUInt8((short) (blockCount + 1));

            stream.writeUInt8((short) 0x87);

            output = stream.toByteArray();
        } catch (IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }

        return output;
    }

    public short getBlockCount() {
        return this.mBlockCount;
    }

    public int getCRC() {
        return this.mCRC;
    }

    public byte[] getDeviceUniqueValue() {
        return this.mDeviceUniqueValue;
    }

    public short getDirectionType() {
        return this.mDirectionType;
    }

    public CCRelayServerErrorStatus getErrorStatus() {
        return this.mErrorStatus;
    }

    public int getRequestDeviceId() {
        return this.mRequestDeviceId;
    }
}
