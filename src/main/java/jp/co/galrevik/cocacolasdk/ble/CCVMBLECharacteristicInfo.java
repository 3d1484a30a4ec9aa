package jp.co.galrevik.cocacolasdk.ble;

import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import java.util.UUID;

/** A CCVMBLECharacteristicInfo holds properties and value of a characteristic discovered.
 */
public class CCVMBLECharacteristicInfo  implements Parcelable {

    // MARK: -
    // MARK: Parcelable

    public final static Creator CREATOR = new Creator() {
        public CCVMBLECharacteristicInfo createFromParcel(Parcel in) {
            return new CCVMBLECharacteristicInfo(in);
        }

        public CCVMBLECharacteristicInfo[] newArray(int size) {
            return new CCVMBLECharacteristicInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // None of the written fields carries a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor. Notifying travels as an
        // int, 1 for true and 0 for false.
        dest.writeInt(mPermission);
        dest.writeInt(mProperties);
        dest.writeInt(mNotifying ? 1: 0);
        dest.writeParcelable(mServiceUUID, flags);
        dest.writeParcelable(mUUID, flags);
    }

    // MARK: -
    // MARK: Private properties

    /// Permission of this characteristic.
    private int mPermission;

    /// Property of this characteristic.
    private int mProperties;

    /// Specifies if the associated descriptor is notifying or not.
    private boolean mNotifying;

    /// Service UUID of this characteristic.
    private ParcelUuid mServiceUUID;

    /// UUID of this characteristic.
    private ParcelUuid mUUID;

    // MARK: -
    // MARK: Instance creation/destruction

    /**
     * Initialize.
     * @param permission Permission of this characteristic.
     * @param properties Property of this characteristic.
     * @param notifying  Specifies if the associated descriptor is notifying or not.
     * @param serviceUUID Service UUID of this characteristic.
     * @param UUID UUID of this characteristic.
     */
    public CCVMBLECharacteristicInfo(int permission,
            int properties,
            boolean notifying,
            UUID serviceUUID,
            UUID UUID) {
        mPermission = permission;
        mProperties = properties;
        mNotifying = notifying;
        mServiceUUID = new ParcelUuid(serviceUUID);
        mUUID = new ParcelUuid(UUID);
    }

    /**
     * Initialize.
     * @param in Parcel.
     */
    private CCVMBLECharacteristicInfo(Parcel in) {
        mPermission = in.readInt();
        mProperties = in.readInt();
        // Any non-zero int reads back as true, which covers the 1 written by writeToParcel.
        mNotifying = in.readInt() != 0;
        // Both UUIDs are read with ParcelUuid's own class loader, service first, in the same order
        // they were written.
        mServiceUUID = in.readParcelable(ParcelUuid.class.getClassLoader());
        mUUID = in.readParcelable(ParcelUuid.class.getClassLoader());
    }

    // MARK: -
    // MARK: Public methods

    /**
     * Permission of this characteristic.
     * @return Permission of this characteristic.
     */
    public int getPermissions() {
        return mPermission;
    }

    /**
     * Property of this characteristic.
     * @return Property of this characteristic.
     */
    public int getProperties() {
        return mProperties;
    }

    /**
     * Service UUID of this characteristic.
     * @return Service UUID of this characteristic.
     */
    public UUID getServiceUUID() {
        return mServiceUUID.getUuid();
    }

    /**
     * UUID of this characteristic.
     * @return UUID of this characteristic.
     */
    public UUID getUUID() {
        return mUUID.getUuid();
    }

    /**
     * Specifies if the associated descriptor is notifying or not.
     * @return true: Notification is enabled.
     * false: Notification is disabled.
     */
    public boolean isNotifying() {
        return mNotifying;
    }

    /**
     * Set if the associated descriptor is notifying or not.
     * @param notifying true: Notification is enabled.
     *                  false: Notification is disabled.
     */
    public void setNotifying(boolean notifying) {
        // Only the in-memory flag changes; nothing is written to the device here.
        this.mNotifying = notifying;
    }

    /**
     * Set UUID of this characteristic.
     * @param uuid UUID of this characteristic.
     */
    public void setUUID(UUID uuid) {
        // Replaces the wrapped UUID only; the service UUID and the other properties are left as
        // they were.
        mUUID = new ParcelUuid(uuid);
    }

}
