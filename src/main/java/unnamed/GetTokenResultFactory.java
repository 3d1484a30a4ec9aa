/*
 * Wraps a raw token string and its parsed claims in a GetTokenResult, logging and discarding any
 * zzzp parse error rather than rethrowing it.
 */
package unnamed;

import com.google.android.gms.common.logging.Logger;
import com.google.android.gms.internal.firebase_auth_api.zzzp;

import java.util.HashMap;
import java.util.Map;

public final class GetTokenResultFactory {
    public static final Logger LOGGER = new Logger("GetTokenResultFactory");

    // Falls back to empty claims when the token cannot be parsed.
    public static GetTokenResult parseToken(String token) {
        Map<String, Object> claims;
        try {
            claims = TokenClaimsParser.parseClaims(token);
        } catch (zzzp e) {
            LOGGER.b("Error parsing token claims", e);
            claims = new HashMap<>();
        }
        // The raw token is kept even when its claims could not be read.
        return new GetTokenResult(token, claims);
    }
}
