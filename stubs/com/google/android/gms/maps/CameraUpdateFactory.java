// Stand-in for Google Maps' CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(final CameraPosition pos) {
        return new CameraUpdate((map, current) -> pos);
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((map, current) -> new CameraPosition(target, zoom));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((map, current) -> new CameraPosition(current.target, zoom));
    }

    /** The largest zoom at which the bounds, with padding pixels around them, fit the map's view. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((map, current) -> {
            // Zoom is tried from the maximum downward in 0.5 steps and stops at the minimum even
            // if the bounds still don't fit; Google Maps computes an exact zoom.
            float zoom = map.getMaxZoomLevel();
            while (zoom > map.getMinZoomLevel() && !map.getProjection().fits(bounds, zoom, padding)) zoom -= 0.5f;
            return new CameraPosition(bounds.getCenter(), zoom);
        });
    }
}
