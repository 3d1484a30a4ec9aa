/*
 * Rebuilds an ActionCodeSettings object from a SafeParcel-encoded Parcel. It reads each tagged
 * field into a local, then passes all eleven values to the constructor in one call. newArray
 * supplies the typed array that the Parcelable.Creator contract needs.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.auth.ActionCodeSettings;

/**
 * Creates {@link ActionCodeSettings} instances.
 */
public final class ActionCodeSettingsCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {

        // validateObjectHeader reads the object header and returns the absolute position where
        // this object's fields end, and the loop below stops there.
        int end
                = SafeParcelReader.validateObjectHeader(parcel);

        // These defaults apply when a field id never appears in the parcel: strings stay null,
        // both flags stay false and the version code stays 0.
        String continueUrl = null;
        String iosBundleId = null;
        String androidPackageName = null;
        String androidMinimumVersion = null;
        String dynamicLinkDomain = null;
        String linkDomain = null;
        String tenantId = null;
        String locale = null;
        boolean androidInstallApp = false;
        boolean canHandleCodeInApp = false;
        int androidVersionCode = 0;

        // Fields may arrive in any order because each header carries an id and a size. If an id
        // repeats, the later value overwrites the earlier one.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    continueUrl = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    iosBundleId = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    androidPackageName = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    androidMinimumVersion = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    androidInstallApp = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 6:
                    dynamicLinkDomain = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    canHandleCodeInApp = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 8:
                    linkDomain = SafeParcelReader.createString(parcel, header);
                    break;
                case 9:
                    androidVersionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 10:
                    tenantId = SafeParcelReader.createString(parcel, header);
                    break;
                case 11:
                    locale = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped using their encoded size, so a parcel that carries
                    // extra fields still decodes.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }

        // Throws if reading did not stop exactly at the end position.
        SafeParcelReader.ensureAtEnd(parcel, end);

        // Arguments follow field id order 1 through 11. Swapping two of the same type, such as two
        // strings, would still compile but would mix up the values.
        return new ActionCodeSettings(
                continueUrl,
                iosBundleId,
                androidPackageName,
                androidMinimumVersion,
                androidInstallApp,
                dynamicLinkDomain,
                canHandleCodeInApp,
                linkDomain,
                androidVersionCode,
                tenantId,
                locale
        );
    }

    @Override
    public final Object[] newArray(int size) {
        return new ActionCodeSettings[size];
    }
}
