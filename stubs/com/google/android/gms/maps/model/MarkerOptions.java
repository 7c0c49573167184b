// Stand-in for Google Maps' MarkerOptions: what a new marker is made of.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    String title;
    /**
     * May stay null; nothing here rejects it, unlike the real addMarker, which throws.
     */
    LatLng position;
    float anchorU = 0.5f, anchorV = 1f;
    boolean visible = true;
    BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
