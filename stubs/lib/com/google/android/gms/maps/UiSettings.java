// Stand-in for play-services-maps (served, but its renderer needs Play services, which cannot run here): the map's
// own controls, switched on or off.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean myLocationButtonEnabled;
    boolean mapToolbarEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
