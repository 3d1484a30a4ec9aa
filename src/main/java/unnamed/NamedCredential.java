/*
 * Passes an issuer tool name and a hardware id, both non-null, straight to BaseCredential.
 */
package unnamed;

import androidx.annotation.NonNull;

public final class NamedCredential extends BaseCredential {
    public NamedCredential(@NonNull String issuerTool, @NonNull String hardwareId) {
        super(issuerTool, hardwareId);
    }
}
