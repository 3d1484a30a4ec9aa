package unnamed;

/**
 * One vending machine on the search map: where it stands, its state and distance, its address,
 * and whether it takes Pay and charge.
 */
public final class MarkerInfo {
    public final double lat;
    public final double lng;
    public final int status;
    public final int twoDegrees;
    public final int distance;
    public final String address;
    public final boolean pay;
    public final boolean charge;

    public MarkerInfo(double lat, double lng, int status, int twoDegrees, int distance, String address, boolean pay,
            boolean charge) {
        this.lat = lat;
        this.lng = lng;
        this.status = status;
        this.twoDegrees = twoDegrees;
        this.distance = distance;
        this.address = address;
        this.pay = pay;
        this.charge = charge;
    }

    @Override
    public String toString() {
        return "MarkerInfo(lat=" + lat + ", lng=" + lng + ", status=" + status + ", distance=" + distance + ", pay=" + pay
                + ", charge=" + charge + ")";
    }
}
