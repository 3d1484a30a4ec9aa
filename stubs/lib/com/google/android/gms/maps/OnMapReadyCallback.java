// Stand-in for play-services-maps (served, but its renderer needs Play services, which cannot run here): the
// callback that receives the map once it is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
