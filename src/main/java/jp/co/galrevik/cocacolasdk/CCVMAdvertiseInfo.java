/*
 * Parses a 5-byte vending machine advertisement from a BLE scan record and exposes the decoded
 * fields. The bytes come either from a Base64 device name or from manufacturer-specific data, and
 * both sources share one layout: spec type in the low two bits of byte 0, a packed type byte, a
 * one-byte major and a big-endian 16-bit minor. Static helpers combine major and minor into a
 * single id and pull the type field out of a packed value.
 */
package jp.co.galrevik.cocacolasdk;

import android.util.Base64;

import java.io.IOException;
import java.nio.ByteOrder;

import jp.co.galrevik.cocacolasdk.ble.CCVMBLEScanRecord;

public class CCVMAdvertiseInfo {
    private int mMajor;
    private int mMinor;
    private int mSpecType;
    private int mStrength;
    private int mType;
    private boolean mLinked;
    private boolean mNextGeneration;

    public CCVMAdvertiseInfo(CCVMBLEScanRecord scanRecord, boolean isFromEddyStone) throws CCException {
        if (scanRecord == null) {
            throw new CCException(CCErrorHelper.makeInvalidParamError(new byte[] {}));
        }

        if (isFromEddyStone) {
            String deviceName = scanRecord.getDeviceName();
            if (deviceName == null) {
                throw new CCException(CCErrorHelper.makeInvalidParamError(scanRecord));
            }

            byte[] data;
            try {
                // Malformed Base64 raises IllegalArgumentException, which is mapped to an invalid
                // param error, as is any decoded length other than 5.
                data = Base64.decode(deviceName, Base64.NO_WRAP);
                if (data == null || data.length != 5) {
                    throw new CCException(CCErrorHelper.makeInvalidParamError(deviceName));
                }
            }
            catch (IllegalArgumentException e) {
                throw new CCException(CCErrorHelper.makeInvalidParamError(deviceName));
            }

            try (CCByteArrayInputStream inputStream = new CCByteArrayInputStream(data)) {
                mSpecType = inputStream.readByte() & 0x03;

                // Bits 7-6 hold strength (0-3), bit 5 linked, bits 4-1 type (0-15) and bit 0 next
                // generation. Masking before shifting keeps the sign-extended byte from adding
                // high bits. For example, 0xA5 gives strength 2, linked true, type 2 and next
                // generation true.
                byte typeData = inputStream.readByte();
                mLinked = (typeData & 0x20) != 0;
                mStrength = (typeData & 0xC0) >> 6;
                mType = (typeData & 0x1E) >> 1;
                mNextGeneration = (typeData & 0x01) != 0;

                // & 0xFF keeps the major in 0-255 instead of a negative value.
                mMajor = inputStream.readByte() & 0xFF;
                mMinor = inputStream.readUInt16(ByteOrder.BIG_ENDIAN);
            }
            catch (IOException e) {
                throw new CCException(CCErrorHelper.makeInvalidParamError());
            }
        }
        else {
            // Reads the payload registered under 0x02BB; a missing payload or any length other
            // than 5 is rejected before decoding.
            byte[] data = scanRecord.getManufacturerSpecificData(0x02BB);
            if (data == null || data.length != 5) {
                throw new CCException(CCErrorHelper.makeInvalidParamError(scanRecord));
            }

            try (CCByteArrayInputStream inputStream = new CCByteArrayInputStream(data)) {
                mSpecType = inputStream.readByte() & 0x03;

                byte typeData = inputStream.readByte();
                mLinked = (typeData & 0x20) != 0;
                mStrength = (typeData & 0xC0) >> 6;
                mType = (typeData & 0x1E) >> 1;
                mNextGeneration = (typeData & 0x01) != 0;

                mMajor = inputStream.readByte() & 0xFF;
                mMinor = inputStream.readUInt16(ByteOrder.BIG_ENDIAN);
            }
            catch (IOException e) {
                throw new CCException(CCErrorHelper.makeInvalidParamError());
            }
        }
    }

    /**
     * Major fills bits 16 and up and minor the low 16 bits; for example, major 3 and minor 0x0102
     * give 0x30102, which is 196866.
     */
    static public int getVendingMachineId(int major, int minor) {
        return major << 16 | minor;
    }

    /**
     * Extracts bits 12-9, the type field when the packed type byte sits in the high byte of a
     * 16-bit value; for example, 0x0A00 & 0x1E00 = 0x0A00, and shifting right by 9 gives 5,
     * matching type 5 from byte 0x0A.
     */
    static public int getVendingMachineType(int typeData) {
        return (typeData & 0x01E00) >> 1 >> 8;
    }

    public int getMajor() {
        return mMajor;
    }

    public int getMinor() {
        return mMinor;
    }

    public int getSpecType() {
        return mSpecType;
    }

    public int getStrength() {
        return mStrength;
    }

    public int getType() {
        return mType;
    }

    /**
     * The serial number is the same combined major/minor id.
     */
    public int getSerialNumber() {
        return getVendingMachineId(mMajor, mMinor);
    }

    public boolean isLinked() {
        return mLinked;
    }

    public boolean isNextGeneration() {
        return mNextGeneration;
    }
}
