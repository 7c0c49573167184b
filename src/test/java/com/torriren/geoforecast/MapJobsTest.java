package com.torriren.geoforecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import helper.DataStructures;
import helper.Favorites;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs on Main's map screen, each from a click on the real views. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class MapJobsTest {
    Main main;
    View map;

    @Before
    public void start() throws Exception {
        World.startServer();
        World.reset();
        World.deviceAt(48.85, 2.35);
        GeocoderShadow.addresses.clear();
        GeocoderShadow.addresses.add(World.address("France", "Rue de Rivoli", 48.85, 2.35));
        main = Robolectric.buildActivity(Main.class).setup().get();
        map = ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
        World.idle(500);
    }

    private LatLng tapMap(int x, int y) {
        LatLng at = main.mMap.getProjection().fromScreenLocation(new Point(x, y));
        World.tap(map, x, y);
        World.waitFor(() -> main.llWeather.getVisibility() == View.VISIBLE && main.tvMainTemp1.getText().length() > 0
                && at.equals(DataStructures.inPlaceWeather.coord));
        return at;
    }

    @Test
    public void tapOnMapShowsThatPointsWeatherInPanelAndMarker() {
        LatLng at = tapMap(100, 200);
        World.waitFor(() -> main.tvAddress0.getText().length() > 0);
        assertEquals("France", main.tvAddress0.getText().toString());
        assertTrue(main.tvMainTemp1.getText().toString().endsWith("°C"));
        assertTrue(main.tvMax.getText().length() > 0 && main.tvMin.getText().length() > 0);
        assertTrue(main.tvSunrise.getText().toString().matches("\\d\\d : \\d\\d : \\d\\d"));
        assertEquals(2, main.vpWeatherDetails.getAdapter().getCount());
        assertEquals(1, main.pointsMarkers.size());
        assertEquals(at, main.pointsMarkers.get(0).getPosition());
        assertEquals(16, DataStructures.inPlaceForecastDaily.forecastWeatherList.size());
    }

    @Test
    public void gpsButtonShowsMyLocationMarker() {
        main.findViewById(R.id.ibGPS).performClick();
        World.waitFor(() -> main.myMarker != null);
        assertEquals(new LatLng(48.85, 2.35), main.myMarker.getPosition());
        assertEquals("MyLocation", main.myMarker.getTitle());
    }

    @Test
    public void gpsButtonWithLocationOffOpensLocationSettings() {
        android.location.LocationManager lm = (android.location.LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.ibGPS).performClick();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void starAddsTappedPlaceToFavouritesUntilTheFreeLimit() {
        tapMap(100, 200);
        main.ibAddToFavorites.performClick();
        World.waitFor(() -> main.favoritesMarkers.size() == 1);
        assertEquals(1, Favorites.favoritesList.size());
        assertEquals(1, new helper.DB_Favorites_Helper(main).getFavorites().size());
        assertFalse(main.ibAddToFavorites.isEnabled());

        tapMap(200, 300);
        assertTrue(main.ibAddToFavorites.isEnabled());
        main.ibAddToFavorites.performClick();
        World.waitFor(() -> Favorites.favoritesList.size() == 2);
        tapMap(150, 250);
        assertFalse(main.ibAddToFavorites.isEnabled());
    }

    @Test
    public void clearPointsRemovesMarkersAndCollapsesPanel() {
        tapMap(100, 200);
        main.findViewById(R.id.ibClearPoints).performClick();
        World.idle(1000);
        assertEquals(0, main.pointsMarkers.size());
        assertEquals(View.GONE, main.llWeather.getVisibility());
        assertEquals(null, DataStructures.inPlaceWeather.coord);
    }
}
