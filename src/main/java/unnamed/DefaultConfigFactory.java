/*
 * Builds a fixed default SettingsConfig and ignores the JSON passed to create, so every call gives
 * the same values apart from the time stamp.
 */
package unnamed;

import org.json.JSONObject;

public class DefaultConfigFactory implements ConfigFactory {
  public static SettingsConfig createDefault(TimeSource jcgHelper) {
    int maxTries = 8;
    SettingsConfig.Limits firebaseConfigTtl = new SettingsConfig.Limits(maxTries, 4);
    SettingsConfig.Flags firebaseRetryInterval = new SettingsConfig.Flags(true, false, false);
    // 3600000 milliseconds is one hour, so the next try time is one hour after the time source's
    // current reading.
    long nextTryTime = jcgHelper.currentTimeMillis() + 3600000;
    return new SettingsConfig(nextTryTime, firebaseConfigTtl, firebaseRetryInterval, 0, 3600, 10.0d, 1.2d, 60);
  }

  @Override
  public SettingsConfig create(TimeSource jcgHelper, JSONObject defaultsRoot) {
    return createDefault(jcgHelper);
  }
}
