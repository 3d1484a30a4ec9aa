/*
 * Holds one discovered beacon's state: the time it was last seen in milliseconds, its
 * BluetoothDevice, and its major and minor numbers, with getters and setters, and makes that state
 * Parcelable. writeToParcel and the private Parcel constructor must keep the same field order
 * (long, device, int, int), because Parcel reads values back by position.
 */
package jp.co.galrevik.cocacolasdk.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

class CCVMBLEBeaconInfo implements Parcelable {
    /**
     * Epoch milliseconds; the beacon manager compares this with the current time to decide when
     * the beacon has left.
     */
    private long            lastUpdateTime; // mSec
    private BluetoothDevice device;
    private int             mMajor;
    private int             mMinor;

    public CCVMBLEBeaconInfo(long lastUpdateTime,
                             BluetoothDevice device,
                             int major,
                             int minor) {
        this.lastUpdateTime = lastUpdateTime;
        this.device = device;
        mMajor = major;
        mMinor = minor;
    }
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
    public BluetoothDevice getDevice() {
        return device;
    }
    public int getMajor() {
        return mMajor;
    }
    public int getMinor() {
        return mMinor;
    }
    public void setLastUpdateTime(long mSec) {
        this.lastUpdateTime = mSec;
    }
    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }
    public void setMajor(int major) {
        mMajor = major;
    }
    public void setMinor(int minor) {
        mMinor = minor;
    }

    /**
     * Reads fields in the same order that writeToParcel writes them; changing one method without
     * the other misaligns every later field.
     */
    private CCVMBLEBeaconInfo (Parcel source) {
        lastUpdateTime = source.readLong();
        device = (BluetoothDevice)source.readParcelable(BluetoothDevice.class.getClassLoader());
        mMajor = source.readInt();
        mMinor = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(lastUpdateTime);
        dest.writeParcelable(device, flags);
        dest.writeInt(mMajor);
        dest.writeInt(mMinor);
    }
    /**
     * The Parcelable mechanism looks up this static field by name to rebuild instances, and it
     * delegates to the private Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public CCVMBLEBeaconInfo createFromParcel(Parcel source) {
            return new CCVMBLEBeaconInfo(source);
        }
        @Override
        public CCVMBLEBeaconInfo[] newArray(int size) {
            return new CCVMBLEBeaconInfo[size];
        }
    };
}
