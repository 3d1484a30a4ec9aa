/*
 * Callback contract exposing an enabled flag and a string message handler.
 */
package unnamed;

public interface StateListener {
  boolean isEnabled();

  void onMessage(String data);
}
