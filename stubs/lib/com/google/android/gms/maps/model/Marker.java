// Stand-in for play-services-maps (served, but its renderer needs Play services, which cannot run here): a marker
// placed on the map; remove() takes it off (the map is told). No info window opens without the renderer.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private final Runnable removal;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, Runnable removal) {
        this.options = options;
        this.removal = removal;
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
        removal.run();
    }
}
