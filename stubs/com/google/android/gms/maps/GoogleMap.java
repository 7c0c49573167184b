// Stand-in for Google Maps' GoogleMap (the real one renders Google's tiles and runs only with Play services).
// It keeps the camera, markers and listeners, draws a plain background with the markers' bitmaps, turns taps
// on its view into map and marker clicks, and feeds the device's location from LocationManager to the
// my-location listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;
    private static final int[] BACKGROUNDS = {Color.LTGRAY, 0xFFE8E4D8, 0xFF2E3B2A, 0xFFC8D8B0, 0xFF3A4A3A};

    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMapLoadedCallback { void onMapLoaded(); }
    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }
    public interface SnapshotReadyCallback { void onSnapshotReady(Bitmap snapshot); }
    public interface CancelableCallback { void onFinish(); void onCancel(); }

    /** The stand-in has no gestures, toolbar or location button to switch. */
    public final class UiSettings {
        public void setMyLocationButtonEnabled(boolean on) { }
        public void setScrollGesturesEnabled(boolean on) { }
        public void setTiltGesturesEnabled(boolean on) { }
        public void setMapToolbarEnabled(boolean on) { }
    }

    private final View view;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private OnMapClickListener mapClick;
    private OnMarkerClickListener markerClick;
    private OnCameraChangeListener cameraChange;
    private OnMyLocationChangeListener myLocationChange;
    private boolean myLocationEnabled;
    private float downX, downY;

    private final LocationListener locationListener = new LocationListener() {
        @Override public void onLocationChanged(Location location) { deliver(location); }
        @Override public void onStatusChanged(String provider, int status, Bundle extras) { }
        @Override public void onProviderEnabled(String provider) { }
        @Override public void onProviderDisabled(String provider) { }
    };

    GoogleMap(View view) {
        this.view = view;
    }

    void draw(Canvas canvas) {
        canvas.drawColor(BACKGROUNDS[mapType]);
        Projection p = getProjection();
        for (Marker m : new ArrayList<>(markers))
            if (m.isVisible()) m.draw(canvas, p.toScreenLocation(m.getPosition()));
    }

    boolean onTouch(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_UP && Math.hypot(e.getX() - downX, e.getY() - downY) < 20) {
            Projection p = getProjection();
            for (int i = markers.size() - 1; i >= 0; i--) {
                Marker m = markers.get(i);
                if (m.isVisible() && m.bounds(p.toScreenLocation(m.getPosition())).contains((int) e.getX(), (int) e.getY())) {
                    if (markerClick != null && markerClick.onMarkerClick(m)) return true;
                    break;
                }
            }
            if (mapClick != null) mapClick.onMapClick(p.fromScreenLocation(new Point((int) e.getX(), (int) e.getY())));
        }
        return true;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * An empty body here; the real GoogleMap turns 3D buildings on and off.
     */
    public void setBuildingsEnabled(boolean on) { }

    /**
     * An empty body here; the real GoogleMap turns indoor floor plans on and off.
     */
    public void setIndoorEnabled(boolean on) { }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        // Fires once the view's message queue reaches it, without waiting for the map to render as
        // the real callback does.
        if (callback != null) view.post(callback::onMapLoaded);
    }

    public void setOnMapClickListener(OnMapClickListener l) { mapClick = l; }

    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClick = l; }

    public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraChange = l; }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener l) { myLocationChange = l; }

    /**
     * Fixed here; the real maximum depends on the map type and the camera position.
     */
    public float getMaxZoomLevel() { return 21f; }

    public float getMinZoomLevel() { return 2f; }

    public CameraPosition getCameraPosition() { return camera; }

    public Projection getProjection() {
        return new Projection(camera, Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1));
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        // Jumps at once and ignores durationMs; the real map animates over that time and calls
        // onCancel when another camera move interrupts it.
        camera = update.change.apply(this, camera);
        view.invalidate();
        final CameraPosition now = camera;
        view.post(() -> {
            if (cameraChange != null) cameraChange.onCameraChange(now);
            if (callback != null) callback.onFinish();
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options, markers, view::invalidate);
        markers.add(m);
        view.invalidate();
        return m;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap b = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        draw(new Canvas(b));
        // Called synchronously before snapshot returns; the real map hands over the bitmap
        // asynchronously.
        callback.onSnapshotReady(b);
    }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    /** As the real layer: the last known fix of the device, then each new one, goes to the my-location listener. */
    @SuppressWarnings("MissingPermission")
    public void setMyLocationEnabled(boolean on) {
        LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        myLocationEnabled = on;
        lm.removeUpdates(locationListener);
        if (!on) return;
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!lm.isProviderEnabled(provider)) continue;
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            lm.requestLocationUpdates(provider, 0, 0, locationListener);
        }
        if (best != null) {
            final Location fix = best;
            view.post(() -> deliver(fix));
        }
    }

    private void deliver(Location location) {
        if (myLocationEnabled && myLocationChange != null) myLocationChange.onMyLocationChange(location);
    }
}
