package com.torriren.geoforecast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.OwmServer;

/** What the tests share: the OWM stand-in as the app's server, the device's location, waiting for the app. */
final class World {
    static OwmServer server;

    static void startServer() throws Exception {
        if (server == null) server = new OwmServer(0);
        server.useAsProxy();
    }

    /** The app's shared state as at a new start. */
    static void reset() {
        helper.Favorites.favoritesList.clear();
        helper.Favorites.favoritesWeatherList.clear();
        helper.Favorites.favoritesForecastList.clear();
        helper.DataStructures.currentWeather.clear();
        helper.DataStructures.inPlaceWeather.clear();
        helper.DataStructures.inPlaceWeatherList.clear();
        helper.DataStructures.placesList = null;
        helper.DataStructures.place = null;
        helper.Notificator.notifList.clear();
        try { // the app keeps its notification manager and its tasks' running flags: drop the last test's
            java.lang.reflect.Field nm = helper.Notificator.class.getDeclaredField("notificationManager");
            nm.setAccessible(true);
            nm.set(null, null);
            for (Class<?> task : new Class<?>[]{OWM.AsyncGetWeatherByTap.class, OWM.AsyncGetCurrentWeather.class, OWM.AsyncGetFavoriteWeather.class,
                    OWM.AsyncGetFavoritesWeather.class, OWM.AsyncGetFavoritesForecast.class, OWM.AsyncGetForecastDaily.class,
                    helper.AsyncGetAdressLocation.class, helper.AsyncFavoritesInit.class}) {
                java.lang.reflect.Field running = task.getDeclaredField("isRunned");
                running.setAccessible(true);
                running.set(null, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A tap, as a finger gives it, at x, y of the view. */
    static void tap(android.view.View v, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The geocoder's answer for any place or name. */
    static android.location.Address address(String country, String line, double lat, double lon) {
        android.location.Address a = new android.location.Address(java.util.Locale.US);
        a.setCountryName(country);
        a.setLocality(line);
        a.setAddressLine(0, line);
        a.setLatitude(lat);
        a.setLongitude(lon);
        return a;
    }

    /** A favourite stored as the app stores one, with a fresh reading of 15 degrees. */
    static helper.Favorite favourite(double lat, double lon, String description) {
        helper.Favorite f = new helper.Favorite(new com.google.android.gms.maps.model.LatLng(lat, lon));
        f.description = description;
        f.country = "France";
        f.city = description;
        helper.Favorites.favoritesList.put(f.id, f);
        helper.DB_Favorites_Helper db = new helper.DB_Favorites_Helper(app());
        db.addFavorite(f);
        db.close();
        OWM.CurrentWeather cw = new OWM.CurrentWeather();
        cw.wMain = new OWM.WMain();
        cw.wMain.temp = 15;
        cw.dt = System.currentTimeMillis() / 1000;
        cw.rcvTime = System.currentTimeMillis();
        helper.Favorites.favoritesWeatherList.put(f.id, new java.util.ArrayList<>(java.util.Collections.singletonList(cw)));
        return f;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Location on, permission granted and the device at lat/lon. */
    static void deviceAt(double lat, double lon) {
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(p, true);
            Location l = new Location(p);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setAccuracy(5);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setLastKnownLocation(p, l);
        }
    }

    /** Lets ms of the app's time pass on the main looper. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Lets ms pass as the screen would, drawing a frame every 16 ms (animations such as the drawer's move on draws). */
    static void frames(android.app.Activity a, long ms) {
        android.view.View root = a.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            idle(16);
            root.draw(canvas);
        }
    }

    /** Runs the main looper until cond holds (background tasks run on their own threads meanwhile). */
    static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
