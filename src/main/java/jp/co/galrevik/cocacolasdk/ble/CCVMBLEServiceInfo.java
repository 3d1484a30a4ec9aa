package jp.co.galrevik.cocacolasdk.ble;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** A CCVMBLEServiceInfo holds the UUID and the characteristics of a service discovered.
 */
public class CCVMBLEServiceInfo {

    /// UUID of this service.
    private UUID mUUID;

    /// Characteristics of this service.
    private List<CCVMBLECharacteristicInfo> mCharacteristics;

    /**
     * Initialize.
     * @param uuid UUID of this service.
     * @param characteristics Characteristics of this service.
     */
    public CCVMBLEServiceInfo(UUID uuid, CCVMBLECharacteristicInfo[] characteristics) {
        mUUID = uuid;
        mCharacteristics = Arrays.asList(characteristics);
    }

    /**
     * UUID of this service.
     * @return UUID of this service.
     */
    public UUID getUUID() {
        return mUUID;
    }

    /**
     * Characteristic of this service.
     * @param uuid UUID of the characteristic.
     * @return the characteristic, or null when this service has none with that UUID.
     */
    @Nullable
    public CCVMBLECharacteristicInfo getCharacteristic(UUID uuid) {
        for (CCVMBLECharacteristicInfo characteristic : mCharacteristics) {
            if (characteristic.getUUID().equals(uuid)) {
                return characteristic;
            }
        }
        return null;
    }

    /**
     * Characteristics of this service.
     * @return Characteristics of this service.
     */
    public List<CCVMBLECharacteristicInfo> getCharacteristics() {
        return mCharacteristics;
    }
}
