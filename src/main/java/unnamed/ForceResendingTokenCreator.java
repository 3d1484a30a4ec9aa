/*
 * Rebuilds a token from a Parcel for Parcelable unmarshalling. createFromParcel reads fields until
 * the parcel position reaches a computed end, and every field goes to the switch's default branch,
 * so none is kept. It then returns a new token holding no parsed data.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.auth.PhoneAuthProvider$ForceResendingToken;

public final class ForceResendingTokenCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.O(parcel);
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.E(parcel);
      switch (SafeParcelReader.w(header)) {
        default:
          SafeParcelReader.N(parcel, header);
          break;
      }
    }
    SafeParcelReader.v(parcel, end);
    return new PhoneAuthProvider$ForceResendingToken();
  }

  @Override
  public final Object[] newArray(int size) {
    return new PhoneAuthProvider$ForceResendingToken[size];
  }
}
