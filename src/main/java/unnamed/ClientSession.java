/*
 * Declares a session contract on top of Connection: configuration setters, a start() call and a
 * getState() query; the interface itself fixes no call order.
 */
package unnamed;

public interface ClientSession extends Connection {
    SessionState getState();
    void setCallback(SessionCallback callback);
    void setTimeout(int timeoutMillis);
    void setRetryCount(int count);
    void setHeaders(SessionHeaders headers);
    void setBody(SessionBody body);
    void setUrl(String url);
    void start();
    void setListener(SessionListener listener);
    void setPriority(SessionPriority priority);
    void setEnabled(boolean enabled);
}
