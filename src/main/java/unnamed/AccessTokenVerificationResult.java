/*
 * Immutable value holding a token's channel id, its expiry in milliseconds and its granted scopes,
 * with value-based equals, hashCode and toString; the scopes are exposed only through a read-only
 * view.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.linecorp.linesdk.Scope;

import java.util.Collections;
import java.util.List;

/**
 * Contains information about a granted access token.
 *
 */
public class AccessTokenVerificationResult {

  @NonNull public final String channelId;
  public final long expiresInMillis;
  @NonNull public final List<Scope> scopes;

  public AccessTokenVerificationResult(
      @NonNull String channelId, long expiresInMillis, @NonNull List<Scope> scopes) {
    this.channelId = channelId;
    this.expiresInMillis = expiresInMillis;
    // Wraps the caller's list in an unmodifiable view rather than copying it, so writes through
    // this field are rejected but later changes to the passed list still show through.
    this.scopes = Collections.unmodifiableList(scopes);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    AccessTokenVerificationResult that = (AccessTokenVerificationResult) o;

    if (expiresInMillis != that.expiresInMillis) {
      return false;
    }
    if (!channelId.equals(that.channelId)) {
      return false;
    }
    return scopes.equals(that.scopes);
  }

  @Override
  public int hashCode() {
    int result = channelId.hashCode();
    // Folds the 64-bit expiry into 32 bits by XORing its high and low halves, the same mixing
    // Long.hashCode uses, so equal results hash equally.
    result = 31 * result + (int) (expiresInMillis ^ (expiresInMillis >>> 32));
    result = 31 * result + scopes.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "AccessTokenVerificationResult{"
        + "channelId='"
        + channelId
        + '\''
        + ", expiresInMillis="
        + expiresInMillis
        + ", scopes="
        + scopes
        + '}';
  }
}
