/*
 * Builds an Android BeginCreateCredentialRequest by passing the credential type, data bundle and
 * CallingAppInfo straight to its constructor.
 */
package unnamed;

import android.os.Bundle;
import android.service.credentials.BeginCreateCredentialRequest;
import android.service.credentials.CallingAppInfo;

public final class CredentialRequestFactory {

  public static BeginCreateCredentialRequest newCreateRequest(
      String type,
      Bundle data,
      CallingAppInfo info) {
    return new BeginCreateCredentialRequest(type, data, info);
  }
}
