// Stand-in for play-services-maps (served, but its renderer needs Play services, which cannot run here): the map
// keeps its camera, its markers and its listeners; a camera move tells the camera listener, as the real map does once
// the camera has settled. No map is drawn; each marker is drawn in the fragment's view as its icon over its title, at its
// place seen from the camera's target (Web Mercator at the camera's zoom), and taken off when removed.
package com.google.android.gms.maps;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private CameraPosition cameraPosition;
    private boolean myLocationEnabled;
    /** The fragment's view, where the markers are drawn. */
    FrameLayout view;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        TextView drawn = view == null ? null : draw(options);
        Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, () -> {
            markers.remove(marker[0]);
            if (drawn != null) {
                view.removeView(drawn);
            }
        });
        markers.add(marker[0]);
        return marker[0];
    }

    private TextView draw(MarkerOptions options) {
        TextView drawn = new TextView(view.getContext());
        drawn.setText(options.getTitle());
        drawn.setTextSize(10);
        if (options.getIcon() != null) {
            Drawable icon = view.getContext().getDrawable(options.getIcon().resourceId);
            icon.setBounds(0, 0, 48, 48);
            drawn.setCompoundDrawables(null, icon, null, null);
        }
        drawn.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (cameraPosition != null) {
            float density = view.getResources().getDisplayMetrics().density;
            double perDegree = 256 * Math.pow(2, cameraPosition.zoom) / 360 * density;
            double dx = (options.getPosition().longitude - cameraPosition.target.longitude) * perDegree;
            double dy = (cameraPosition.target.latitude - options.getPosition().latitude) * perDegree
                    / Math.cos(Math.toRadians(options.getPosition().latitude));
            at.leftMargin = (int) (view.getWidth() / 2.0 + dx - options.getAnchorU() * drawn.getMeasuredWidth());
            at.topMargin = (int) (view.getHeight() / 2.0 + dy - options.getAnchorV() * drawn.getMeasuredHeight());
        }
        view.addView(drawn, at);
        return drawn;
    }
}
