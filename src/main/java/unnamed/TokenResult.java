/*
 * Value class for a token result: a nullable token and response code plus an expiration timestamp.
 * equals compares against any BaseTokenResult through its getters, and hashCode mixes the same
 * three fields. The nested Builder collects the fields, and build fails unless the timestamp was
 * set.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class TokenResult extends BaseTokenResult {
  public final String token;
  /**
   * A primitive, so an unset timestamp cannot be held here; the Builder enforces that one was
   * given.
   */
  public final long tokenExpirationTimestamp;
  public final BaseTokenResult.ResponseCode responseCode;

  public TokenResult(
      @Nullable String token,
      long tokenExpirationTimestamp,
      @Nullable BaseTokenResult.ResponseCode responseCode) {
    this.token = token;
    this.tokenExpirationTimestamp = tokenExpirationTimestamp;
    this.responseCode = responseCode;
  }

  @Override
  @Nullable
  public BaseTokenResult.ResponseCode getResponseCode() {
    return responseCode;
  }

  @Override
  @Nullable
  public String getToken() {
    return token;
  }

  @NonNull
  @Override
  public long getTokenExpirationTimestamp() {
    return tokenExpirationTimestamp;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    // Accepts any BaseTokenResult, not only TokenResult, and compares through its getters; a null
    // field matches only a null field.
    if (obj instanceof BaseTokenResult) {
      BaseTokenResult that = (BaseTokenResult) obj;
      return ((this.token == null) ? (that.getToken() == null) : this.token.equals(that.getToken()))
           && this.tokenExpirationTimestamp == that.getTokenExpirationTimestamp()
           && ((this.responseCode == null) ? (that.getResponseCode() == null) : this.responseCode.equals(that.getResponseCode()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    // Each field is mixed in after a multiply by 1000003, so swapping two field values changes the
    // hash.
    h$ *= 1000003;
    h$ ^= (token == null) ? 0 : token.hashCode();
    h$ *= 1000003;
    // Folds the 64-bit timestamp into 32 bits by XORing its high and low halves; for example, 2^32
    // + 1 folds to 0.
    h$ ^= (int) ((tokenExpirationTimestamp >>> 32) ^ tokenExpirationTimestamp);
    h$ *= 1000003;
    h$ ^= (responseCode == null) ? 0 : responseCode.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "TokenResult{"
        + "token=" + token
        + ", tokenExpirationTimestamp=" + tokenExpirationTimestamp
        + ", responseCode=" + responseCode
        + "}";
  }

  public static final class Builder extends BaseTokenResult.Builder {
    public String token;
    /**
     * Boxed so that build can tell an unset timestamp apart from 0.
     */
    public Long tokenExpirationTimestamp;
    public BaseTokenResult.ResponseCode responseCode;

    @Override
    public BaseTokenResult.Builder setToken(String token) {
      this.token = token;
      return this;
    }

    @Override
    public BaseTokenResult.Builder setTokenExpirationTimestamp(long tokenExpirationTimestamp) {
      this.tokenExpirationTimestamp = tokenExpirationTimestamp;
      return this;
    }

    @Override
    public BaseTokenResult.Builder setResponseCode(BaseTokenResult.ResponseCode responseCode) {
      this.responseCode = responseCode;
      return this;
    }

    @Override
    public BaseTokenResult build() {
      // Collects the names of unset required fields; only the timestamp is required, and the token
      // and response code may stay null.
      String missing = "";
      if (this.tokenExpirationTimestamp == null) {
        missing += " tokenExpirationTimestamp";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The timestamp is unboxed here only after the null check above has passed.
      return new TokenResult(
          this.token,
          this.tokenExpirationTimestamp,
          this.responseCode);
    }

  }

}
