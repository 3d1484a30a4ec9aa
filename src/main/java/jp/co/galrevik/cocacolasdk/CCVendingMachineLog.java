/*
 * Read-only record of one vending machine's log values: serial number, maximum accumulated time,
 * connection and purchase counts, last purchase date and position. Every field is set once in the
 * constructor and only read afterwards.
 */
package jp.co.galrevik.cocacolasdk;

import java.util.Date;

class CCVendingMachineLog {

    private double latitude;
    private double longitude;
    private double maxAccumulatedTime;
    private int connectCount;
    private int purchaseCount;
    private Date lastPurchaseDate;
    private int serialNumber;

    /**
     * The arguments come in a different order from the field declarations, with serial number
     * first and latitude and longitude last. The Date is stored as the given object, and its
     * getter returns that same object.
     */
    public CCVendingMachineLog(int serialNumber, double maxAccumulatedTime, int connectCount, int purchaseCount, Date lastPurchaseDate, double latitude, double longitude) {
        this.serialNumber = serialNumber;
        this.maxAccumulatedTime = maxAccumulatedTime;
        this.connectCount = connectCount;
        this.purchaseCount = purchaseCount;
        this.lastPurchaseDate = lastPurchaseDate;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getConnectCount() {
        return connectCount;
    }

    public Date getLastPurchaseDate() {
        return lastPurchaseDate;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getMaxAccumulatedTime() {
        return maxAccumulatedTime;
    }

    public int getPurchaseCount() {
        return purchaseCount;
    }

    public int getSerialNumber() {
        return serialNumber;
    }
}
