/*
 * Describes a beacon region to monitor: a proximity UUID, an identifier string, and two flags that
 * gate entry and exit notifications, both false until set. It is Parcelable: the UUID is wrapped
 * in a ParcelUuid, the flags are written as 1 or 0 ints, and the Parcel constructor reads them
 * back in the same order.
 */
package jp.co.galrevik.cocacolasdk.ble;

import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import java.util.UUID;

public class CCVMBLEBeaconRegion implements Parcelable {

    private UUID                proximityUUID;
    private String              identifier;
    /**
     * Default to false, so a new region sends no notifications until the setters enable them.
     */
    private boolean             notifyOnEntry;
    private boolean             notifyOnExit;

    public CCVMBLEBeaconRegion(UUID proximityUUID, String identifier) {
        this.proximityUUID = proximityUUID;
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public boolean isNotifyOnEntry() {
        return notifyOnEntry;
    }

    public boolean isNotifyOnExit() {
        return notifyOnExit;
    }

    public void setNotifyOnEntry(boolean notifyOnEntry) {
        this.notifyOnEntry = notifyOnEntry;
    }

    public void setNotifyOnExit(boolean notifyOnExit) {
        this.notifyOnExit = notifyOnExit;
    }

    /**
     * A null ParcelUuid leaves proximityUUID null instead of failing.
     */
    private CCVMBLEBeaconRegion(Parcel in) {
        ParcelUuid parcelUuid;
        parcelUuid =  in.readParcelable(ParcelUuid.class.getClassLoader());
        if (parcelUuid != null) {
            this.proximityUUID = parcelUuid.getUuid();
        }
        this.identifier = in.readString();
        // Any non-zero int reads as true.
        this.notifyOnEntry = (in.readInt() != 0);
        this.notifyOnExit = (in.readInt() != 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor's read order, because Parcel has no field
     * names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUuid parcelUuid = new ParcelUuid(this.proximityUUID);
        dest.writeParcelable(parcelUuid, flags);
        dest.writeString(this.identifier);
        dest.writeInt(this.notifyOnEntry ? 1 : 0);
        dest.writeInt(this.notifyOnExit ? 1 : 0);
    }
    /**
     * The Parcelable mechanism looks up this static field by name; it rebuilds instances through
     * the private Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public CCVMBLEBeaconRegion createFromParcel(Parcel source) {
            return new CCVMBLEBeaconRegion(source);
        }

        public CCVMBLEBeaconRegion[] newArray(int size) {
            return new CCVMBLEBeaconRegion[size];
        }
    };

}
