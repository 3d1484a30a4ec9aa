/*
 * Exposes two yz2.g keys taken from the static fields x and v of hh5.
 */
package unnamed;

public final class SettingsKeys {
  public static final yz2.g<String> stringKey = hh5.x;

  public static final yz2.g<hh5> settingKey = hh5.v;
}
