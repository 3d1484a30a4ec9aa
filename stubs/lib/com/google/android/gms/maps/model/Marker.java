// Stand-in for play-services-maps (served, but its renderer needs Play services, which cannot run here): a marker
// placed on the map; remove() takes it off. No info window opens without the renderer.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> placed;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, List<Marker> placed) {
        this.options = options;
        this.placed = placed;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        placed.remove(this);
    }
}
