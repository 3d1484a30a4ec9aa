package unnamed;

/**
 * Tells a BaseBridgeApi whether the logs it handed to sendRequest reached the server.
 */
public interface AsyncCallback {

    void onSuccess();

    void onFailure();
}
