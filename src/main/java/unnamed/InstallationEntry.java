package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds one installation's registration state. Every with method builds a new entry from
 * toBuilder, and fields it does not set keep this entry's values.
 */
public abstract class InstallationEntry {

  @NonNull
  public static Builder newBuilder() {
    // The defaults are a creation epoch of 0, an expiry of 0 and ATTEMPT_MIGRATION. The string
    // fields are left to the builder implementation.
    return new InstallationEntryImpl.Builder()
        .setTokenCreationEpoch(0)
        .setRegistrationStatus(InstallationStore.RegistrationStatus.ATTEMPT_MIGRATION)
        .setExpiresIn(0);
  }

  /**
   * Because it is built with ATTEMPT_MIGRATION, DEFAULT returns true from both isNotGenerated and
   * isMigrationAttempt.
   */
  @NonNull
  public static InstallationEntry DEFAULT = newBuilder().build();

  /**
   * The installation id.
   */
  @Nullable
  public abstract String getFid();

  /**
   * The auth token.
   */
  @Nullable
  public abstract String getAuthToken();

  /**
   * The time at which this authToken was created.
   */
  public abstract long getTokenCreationEpoch();

  /**
   * The refresh token.
   */
  @Nullable
  public abstract String getRefreshToken();

  /**
   * The registration status.
   */
  @NonNull
  public abstract InstallationStore.RegistrationStatus getRegistrationStatus();

  /**
   * The expiry time of the auth token.
   */
  public abstract long getExpiresIn();

  /**
   * The error recorded when registration failed, when appropriate.
   */
  @Nullable
  public abstract String getFisError();

  /**
   * Return true if this installation is equal to attempt to migrate status or not generated status.
   */
  public boolean isNotGenerated() {
    // A migration attempt also counts as not generated, so an entry can satisfy this check and
    // isMigrationAttempt at the same time.
    return getRegistrationStatus() == InstallationStore.RegistrationStatus.NOT_GENERATED ||
        getRegistrationStatus() == InstallationStore.RegistrationStatus.ATTEMPT_MIGRATION;
  }

  /**
   * Return true if this installation is equal to registered status or not.
   */
  public boolean isRegistered() {
    return getRegistrationStatus() == InstallationStore.RegistrationStatus.REGISTERED;
  }

  /**
   * Return true if this installation is equal to registration error status or not.
   */
  public boolean isRegistrationError() {
    return getRegistrationStatus() == InstallationStore.RegistrationStatus.REGISTER_ERROR;
  }

  /**
   * Return true if this installation is equal to unregistered status or not.
   */
  public boolean isUnregistered() {
    return getRegistrationStatus() == InstallationStore.RegistrationStatus.UNREGISTERED;
  }

  /**
   * Return true if this installation is equal to attempt to migrate status or not.
   */
  public boolean isMigrationAttempt() {
    return getRegistrationStatus() == InstallationStore.RegistrationStatus.ATTEMPT_MIGRATION;
  }

  /**
   * Returns an InstallationEntry.Builder whose values are initialized from this entry.
   */
  @NonNull
  public abstract InstallationEntry.Builder toBuilder();

  /**
   * Returns a new instance with updated auth token details.
   */
  @NonNull
  public InstallationEntry withAuthTokenDetails(
      @NonNull String authToken, long expiresInSecs, long tokenCreationEpochInSecs) {
    // Status, fid and refresh token stay unchanged; only the auth token and its two times are
    // replaced.
    return toBuilder()
        .setAuthToken(authToken)
        .setTokenCreationEpoch(tokenCreationEpochInSecs)
        .setExpiresIn(expiresInSecs)
        .build();
  }

  /**
   * Returns a new instance with authToken set to null.
   */
  @NonNull
  public InstallationEntry withoutAuthToken() {
    // The creation epoch and expiry keep their old values; only the token is cleared.
    return toBuilder().setAuthToken(null).build();
  }

  /**
   * Returns an entry with the specified fid and a registration status of UNREGISTERED.
   */
  @NonNull
  public InstallationEntry withUnregistered(@NonNull String fid) {
    // The auth and refresh tokens from this entry carry over unchanged.
    return toBuilder().setFid(fid).setRegistrationStatus(InstallationStore.RegistrationStatus.UNREGISTERED).build();
  }

  /**
   * Returns an instance with a NOT_GENERATED status.
   */
  @NonNull
  public InstallationEntry withNotGenerated() {
    return toBuilder().setRegistrationStatus(InstallationStore.RegistrationStatus.NOT_GENERATED).build();
  }

  /**
   * Returns an instance with a REGISTER_ERROR status and the given error.
   */
  @NonNull
  public InstallationEntry withRegistrationError(@NonNull String fisError) {
    // The fid and tokens are kept; only the error and the status change.
    return toBuilder().setFisError(fisError).setRegistrationStatus(InstallationStore.RegistrationStatus.REGISTER_ERROR).build();
  }

  /**
   * Returns an instance with a REGISTERED status, the given FID, and the provided auth details.
   *
   * @param fid The installation id.
   * @param refreshToken The refreshToken.
   * @param tokenCreationEpochInSecs The time the auth token was created.
   * @param authToken The authToken. Can be null.
   * @param expiresInSecs The expiry time of the auth token.
   * @return Returns an instance with the provided registered entry.
   */
  @NonNull
  public InstallationEntry withRegisteredDetails(
      @NonNull String fid,
      @NonNull String refreshToken,
      long tokenCreationEpochInSecs,
      @Nullable String authToken,
      long expiresInSecs) {
    // This sets every token field in one step, so a null authToken replaces any existing token
    // rather than keeping it.
    return toBuilder()
        .setFid(fid)
        .setRegistrationStatus(InstallationStore.RegistrationStatus.REGISTERED)
        .setAuthToken(authToken)
        .setRefreshToken(refreshToken)
        .setTokenCreationEpoch(tokenCreationEpochInSecs)
        .setExpiresIn(expiresInSecs)
        .build();
  }

  public abstract static class Builder {

    /**
     * The installation id.
     */
    @NonNull
    public abstract Builder setFid(@NonNull String fid);

    /**
     * The auth token.
     */
    @NonNull
    public abstract Builder setAuthToken(@Nullable String authToken);

    /**
     * The time at which this authToken was created.
     */
    @NonNull
    public abstract Builder setTokenCreationEpoch(long tokenCreationEpochInSecs);

    /**
     * The refresh token.
     */
    @NonNull
    public abstract Builder setRefreshToken(@Nullable String refreshToken);

    /**
     * The registration status.
     */
    @NonNull
    public abstract Builder setRegistrationStatus(
        @NonNull InstallationStore.RegistrationStatus registrationStatus);

    /**
     * The expiry time of the auth token.
     */
    @NonNull
    public abstract Builder setExpiresIn(long expiresInSecs);

    /**
     * The error recorded when registration failed, when appropriate.
     */
    @NonNull
    public abstract Builder setFisError(@Nullable String fisError);

    /**
     * Builds an InstallationEntry based on the current parameters.
     */
    @NonNull
    public abstract InstallationEntry build();
  }
}
