// Stand-in for Google Maps' Projection: a Web-Mercator mapping between coordinates and the map view's pixels.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    private static PointF world(LatLng p, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
        return new PointF((float) ((p.longitude + 180) / 360 * size),
                (float) ((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size));
    }

    public Point toScreenLocation(LatLng p) {
        // Only target and zoom shape the mapping; the real Projection also applies the camera's
        // bearing and tilt.
        PointF w = world(p, camera.zoom), c = world(camera.target, camera.zoom);
        return new Point(Math.round(w.x - c.x + width / 2f), Math.round(w.y - c.y + height / 2f));
    }

    public LatLng fromScreenLocation(Point pt) {
        double size = 256 * Math.pow(2, camera.zoom);
        PointF c = world(camera.target, camera.zoom);
        double x = c.x + pt.x - width / 2f, y = c.y + pt.y - height / 2f;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, x / size * 360 - 180);
    }

    boolean fits(LatLngBounds b, float zoom, int padding) {
        PointF sw = world(b.southwest, zoom), ne = world(b.northeast, zoom);
        return ne.x - sw.x <= width - 2 * padding && sw.y - ne.y <= height - 2 * padding;
    }
}
