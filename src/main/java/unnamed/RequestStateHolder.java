/*
 * Holds a pending request together with an integer state, each read and written through its own
 * accessor pair.
 */
package unnamed;

public interface RequestStateHolder {
  void setRequest(PendingRequest<?> request);
  PendingRequest<?> getRequest();
  void setState(int state);
  int getState();
}
