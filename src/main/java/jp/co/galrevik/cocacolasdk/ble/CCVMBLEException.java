package jp.co.galrevik.cocacolasdk.ble;

/** This class extends Exception.
 */
public class CCVMBLEException extends Exception {

    // MARK: -
    // MARK: Private properties
    /// BLE Status code.
    private int mError;

    // MARK: -
    // MARK: Private class method
    private static String getMessage(int error) {
        // Codes 0 to 4 become the exception message. Any other code gives an empty message, while
        // getError still returns the code.
        switch (error) {
            case 0:   // error description: It is an unknown error.
                return "STATE_UNKNOWN";
            case 1:   // error description: Bluetooth is powered off.
                return "STATE_POWEREDOFF";
            case 2:   // error description: This app is not authorized to use Bluetooth.
                return "STATE_UNAUTHORIZED";
            case 3:   // error description: BLE is not supported.
                return "STATE_UNSUPPOETED";
            case 4:   // error description: BLE and Connection was reset.
                return "STATE_RESETTINGS";
            default:   // Unknown error.
                return "";
        }
    }
    // MARK: -
    // MARK: Instance creation/destruction
    /**
     * Init.<br>
     * @param error Error info.
     */
    public CCVMBLEException(int error) {
        // The message must be built inside the super call, which has to come first; the code is
        // stored afterwards.
        super(getMessage(error));
        mError = error;
    }

    /**
     * Error code.
     * @return error code.
     */
    public int getError() {
        return mError;
    }

}
