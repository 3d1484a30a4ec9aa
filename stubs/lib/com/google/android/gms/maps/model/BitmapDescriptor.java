// Stand-in for play-services-maps (served, but its renderer needs Play services, which cannot run here): a marker's
// icon, the drawable resource it is made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
