/*
 * Listener with a single no-argument callback, onEvent, layered on BaseListener.
 */
package unnamed;

public interface RemoteEventListener extends BaseListener {

  void onEvent();
}
