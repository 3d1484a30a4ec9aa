package jp.co.galrevik.cocacolasdk.ble;

import android.util.SparseArray;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A CCVMBLEScanRecord holds the advertisement data of a scanned peripheral: its raw bytes, the
 * device name and the manufacturer specific data, parsed from the AD structures
 * ([length][type][data], length counting type and data).
 */
public class CCVMBLEScanRecord {

    private static final int DATA_TYPE_LOCAL_NAME_SHORT = 0x08;
    private static final int DATA_TYPE_LOCAL_NAME_COMPLETE = 0x09;
    private static final int DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    /// Raw advertisement data.
    private final byte[] mBytes;

    /// Local name, or null.
    @Nullable
    private final String mDeviceName;

    /// Manufacturer specific data keyed by company identifier.
    private final SparseArray<byte[]> mManufacturerSpecificData;

    private CCVMBLEScanRecord(byte[] bytes, @Nullable String deviceName, SparseArray<byte[]> manufacturerData) {
        mBytes = bytes;
        mDeviceName = deviceName;
        mManufacturerSpecificData = manufacturerData;
    }

    /**
     * Parse advertisement data.
     * @param scanRecord Raw advertisement data.
     * @return the parsed record, or null for null data or AD structures that overrun the data.
     */
    @Nullable
    public static CCVMBLEScanRecord parseFromBytes(@Nullable byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }

        String deviceName = null;
        SparseArray<byte[]> manufacturerData = new SparseArray<>();

        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index++] & 0xFF;
            // A zero length ends the significant part; the rest is padding.
            if (length == 0) {
                break;
            }
            if (index + length > scanRecord.length) {
                return null;
            }

            int type = scanRecord[index] & 0xFF;
            int dataStart = index + 1;
            int dataLength = length - 1;

            switch (type) {
                case DATA_TYPE_LOCAL_NAME_SHORT:
                case DATA_TYPE_LOCAL_NAME_COMPLETE:
                    deviceName = new String(scanRecord, dataStart, dataLength, StandardCharsets.UTF_8);
                    break;
                case DATA_TYPE_MANUFACTURER_SPECIFIC_DATA:
                    if (dataLength >= 2) {
                        // The company identifier is little-endian.
                        int companyId = ((scanRecord[dataStart + 1] & 0xFF) << 8) | (scanRecord[dataStart] & 0xFF);
                        manufacturerData.put(companyId,
                                Arrays.copyOfRange(scanRecord, dataStart + 2, dataStart + dataLength));
                    }
                    break;
                default:
                    break;
            }

            index += length;
        }

        return new CCVMBLEScanRecord(scanRecord, deviceName, manufacturerData);
    }

    /**
     * Raw advertisement data.
     * @return Raw advertisement data.
     */
    public byte[] getBytes() {
        return mBytes;
    }

    /**
     * Local name of the peripheral.
     * @return Local name, or null when none is advertised.
     */
    @Nullable
    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * Manufacturer specific data.
     * @param manufacturerId Company identifier.
     * @return Data following the company identifier, or null when none is advertised.
     */
    @Nullable
    public byte[] getManufacturerSpecificData(int manufacturerId) {
        return mManufacturerSpecificData.get(manufacturerId);
    }
}
