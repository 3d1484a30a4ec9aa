/*
 * Holds one device status entry: an identifier and serial number plus two timestamps, set once in
 * the constructor and read back through getters.
 */
package jp.co.galrevik.cocacolasdk;

import java.util.Date;

class CCDeviceStatusLog {

    /**
     * Fields are public as well as exposed by getters, so code in the package can change them
     * after construction.
     */
    public int mIdentifier;
    public int mSerialNumber;
    public Date mInsideDate;
    public Date mOutsideDate;

    public CCDeviceStatusLog(int identifier, int serialNumber, Date insideDate, Date outsideDate) {
        mIdentifier = identifier;
        mSerialNumber = serialNumber;
        mInsideDate = insideDate;
        mOutsideDate = outsideDate;
    }

    // getter
    public int getIdentifier() {
        return mIdentifier;
    }
    public int getSerialNumber() {
        return mSerialNumber;
    }
    public Date getInsideDate() {
        return mInsideDate;
    }
    public Date getOutsideDate() {
        return mOutsideDate;
    }
}
