/*
 * Builds an HTTP Basic authorization value: the username and password are joined by a colon,
 * encoded as ISO-8859-1 bytes, then Base64.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class AuthHeaders {

  public static String basicAuthHeader(String username, String password) {
    try {
      String authPlain = username + ":" + password;
      ByteValue base64 = ByteValue.of(authPlain.getBytes("ISO-8859-1"));
      return "Basic " + base64.base64();
    } catch (UnsupportedEncodingException e) {
      // ISO-8859-1 is a charset every Java platform must support, so this branch is not expected
      // to run.
      throw new AssertionError();
    }
  }
}
