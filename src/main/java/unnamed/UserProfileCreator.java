/*
 * Rebuilds a zzaf object from a Parcel written in SafeParcel form. createFromParcel reads the
 * object header to learn where the object ends, then loops over field headers. It reads each known
 * id from 1 to 13 into its local and skips any other id. It then checks that it stopped exactly at
 * the end and passes the locals to the zzaf constructor. newArray supplies zzaf arrays for
 * Parcelable array reads.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth_api.zzagw;
import com.google.firebase.auth.internal.zzab;
import com.google.firebase.auth.internal.zzaf;
import com.google.firebase.auth.internal.zzah;
import com.google.firebase.auth.internal.zzbj;
import com.google.firebase.auth.zzal;
import com.google.firebase.auth.zzc;

import java.util.ArrayList;

public final class UserProfileCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Returns the offset just past this object; the loop below reads field headers until
        // dataPosition reaches it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        zzagw zzagwValue = null;
        zzab zzabValue = null;
        String firstString = null;
        String secondString = null;
        ArrayList zzabList = null;
        ArrayList<String> stringList = null;
        String thirdString = null;
        Boolean boolValue = null;
        zzah zzahValue = null;
        zzc zzcValue = null;
        zzbj zzbjValue = null;
        ArrayList zzalList = null;
        // Field 10 is a primitive that stays false when absent, while field 8 is a Boolean that
        // stays null; every other absent field is null too.
        boolean flag = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Fields are matched by id, not by position, so they may arrive in any order; if an id
            // repeats, the last value read wins.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    zzagwValue = SafeParcelReader.createParcelable(parcel, header, zzagw.CREATOR);
                    break;
                case 2:
                    zzabValue = SafeParcelReader.createParcelable(parcel, header, zzab.CREATOR);
                    break;
                case 3:
                    firstString = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    secondString = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    zzabList = SafeParcelReader.createTypedList(parcel, header, zzab.CREATOR);
                    break;
                case 6:
                    stringList = SafeParcelReader.createStringList(parcel, header);
                    break;
                case 7:
                    thirdString = SafeParcelReader.createString(parcel, header);
                    break;
                case 8:
                    boolValue = SafeParcelReader.readBooleanObject(parcel, header);
                    break;
                case 9:
                    zzahValue = SafeParcelReader.createParcelable(parcel, header, zzah.CREATOR);
                    break;
                case 10:
                    flag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 11:
                    zzcValue = SafeParcelReader.createParcelable(parcel, header, zzc.CREATOR);
                    break;
                case 12:
                    zzbjValue = SafeParcelReader.createParcelable(parcel, header, zzbj.CREATOR);
                    break;
                case 13:
                    zzalList = SafeParcelReader.createTypedList(parcel, header, zzal.CREATOR);
                    break;
                default:
                    // Unknown ids are skipped by the size in their header, so a parcel with extra
                    // fields still reads.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails if reading did not finish exactly at the object's end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The arguments follow field ids 1 to 13 in order.
        return new zzaf(zzagwValue, zzabValue, firstString, secondString, zzabList, stringList, thirdString, boolValue, zzahValue, flag, zzcValue, zzbjValue, zzalList);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns a zzaf array of the requested length with every element null.
        return new zzaf[i];
    }
}
