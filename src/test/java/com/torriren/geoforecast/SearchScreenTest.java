/*
 * Drives GeoSearchActivity and the screens it starts, with the device at 48.85, 2.35 and the
 * geocoder answering every query with one Lyon address at 45.76, 4.83. Results go back to Main as
 * an intent action, show_place for one picked place or show_places for the whole list, and the
 * place data is left in DataStructures. openFromMain clicks Main's tools button and builds the
 * search screen from the intent Main started for a result. Other tests cover the favourites list,
 * latitude-longitude input, and the nearest-stations and stations screens, the last fed a
 * simulated GPS fix through GEOService.
 */
package com.torriren.geoforecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import helper.DataStructures;
import helper.Favorite;
import helper.Favorites;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The search screen and the screens it leads to: places, favourites, nearest stations. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    @Before
    public void start() throws Exception {
        World.startServer();
        World.reset();
        World.deviceAt(48.85, 2.35);
        GeocoderShadow.addresses.clear();
        GeocoderShadow.addresses.add(World.address("France", "Lyon", 45.76, 4.83));
    }

    /**
     * Checks that the tools button started GeoSearchActivity for a result, then builds the screen
     * from that same intent so it gets Main's extras.
     */
    private GeoSearchActivity openFromMain(Main main) {
        main.findViewById(R.id.ibTools).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GeoSearchActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(GeoSearchActivity.class, started.intent).setup().get();
    }

    @Test
    public void pickedAddressComesBackToMainAsThatPlacesWeather() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        GeoSearchActivity search = openFromMain(main);
        search.etSearchAddress.setText("Lyon");
        World.waitFor(() -> search.rvDataList.getChildCount() == 1);
        assertEquals("Lyon", ((TextView) search.rvDataList.getChildAt(0).findViewById(R.id.tvAddress)).getText().toString());
        // Picking the row finishes the search with a show_place result; that result is handed to
        // Main as RESULT_OK, and Main fetches the place's weather and marks it.
        search.rvDataList.getChildAt(0).performClick();
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("show_place", result.getAction());

        shadowOf(main).receiveResult(new Intent(main, GeoSearchActivity.class), Activity.RESULT_OK, result);
        World.waitFor(() -> new LatLng(45.76, 4.83).equals(DataStructures.inPlaceWeather.coord) && main.llWeather.getVisibility() == View.VISIBLE);
        assertEquals(1, main.pointsMarkers.size());
    }

    @Test
    public void toolbarBackHandsTheListedPlacesToMain() {
        GeoSearchActivity search = Robolectric.buildActivity(GeoSearchActivity.class).setup().get();
        search.etSearchAddress.setText("Lyon");
        World.waitFor(() -> search.rvDataList.getChildCount() == 1);
        // Back through the toolbar returns show_places and leaves the found places in
        // DataStructures.placesList.
        search.findViewById(R.id.ibBack).performClick();
        assertEquals("show_places", shadowOf(search).getResultIntent().getAction());
        assertEquals("Lyon", DataStructures.placesList.get(0).getLocality());
    }

    @Test
    public void latLonModeOffersTheTypedPointFirst() {
        GeoSearchActivity search = Robolectric.buildActivity(GeoSearchActivity.class).setup().get();
        // In latitude-longitude mode the list holds two rows, the typed point first and then the
        // geocoder's address; the comma in -20,25 is read as a decimal point.
        search.ibLatLon.performClick();
        search.etLat.setText("10.5");
        search.etLon.setText("-20,25");
        World.waitFor(() -> search.rvDataList.getChildCount() == 2);
        search.rvDataList.getChildAt(0).performClick();
        assertEquals("show_place", shadowOf(search).getResultIntent().getAction());
        assertEquals(10.5, DataStructures.place.getLatitude(), 1e-9);
        assertEquals(-20.25, DataStructures.place.getLongitude(), 1e-9);
        // the weather is fetched for Main meanwhile
        World.waitFor(() -> new LatLng(10.5, -20.25).equals(DataStructures.inPlaceWeather.coord));
    }

    @Test
    public void favouritesListEditsDeletesAndOpensAFavourite() {
        Favorite home = World.favourite(48.0, 2.0, "Home");
        Favorite work = World.favourite(49.0, 3.0, "Work");
        org.robolectric.android.controller.ActivityController<GeoSearchActivity> screen = Robolectric.buildActivity(GeoSearchActivity.class).setup();
        GeoSearchActivity search = screen.get();
        search.etSearchAddress.setText("Lyon"); // a search, kept for the next resume
        // The favourites button replaces the list with the two favourites, and the idle lets the
        // rows lay out.
        search.ibFavorites.performClick();
        World.waitFor(() -> search.rvDataList.getChildCount() == 2);
        World.idle(500);

        View row = search.rvDataList.getChildAt(0);
        // The favourite's id is read from the row's holder, so the checks follow that favourite
        // wherever it is listed.
        String id = ((helper.RVFavoriteHolder) search.rvDataList.getChildViewHolder(row)).favoriteID;
        row.findViewById(R.id.ibEdit).performClick();
        helper.MyEditText description = row.findViewById(R.id.etDescription);
        description.setText("Cottage");
        // Done on the edited text renames the favourite in the shared map at once.
        description.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("Cottage", Favorites.favoritesList.get(id).description);

        // A row click starts FavoriteActivity with the favourite's id as FavoriteID.
        row.performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(FavoriteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getStringExtra("FavoriteID"));

        row.findViewById(R.id.ibDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Once confirmed, the favourite leaves the shared map, the database and the list, and one
        // favourite remains in each.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        World.idle(500);
        assertFalse(Favorites.favoritesList.containsKey(id));
        assertEquals(1, new helper.DB_Favorites_Helper(search).getFavorites().size());
        assertEquals(1, search.rvDataList.getAdapter().getItemCount());

        screen.pause().resume(); // the kept search comes back
        // After the resume, the adapter is a places adapter again, holding the one Lyon result.
        World.waitFor(() -> search.rvDataList.getAdapter() instanceof helper.RVPlacesAdapter && search.rvDataList.getAdapter().getItemCount() == 1);
    }

    @Test
    public void stationsButtonListsNearestStationsThenStationsScreen() {
        // The stations button passes this fix on in these extras, to a point at 85 north.
        Intent withFix = new Intent(World.app(), GeoSearchActivity.class).putExtra("GPS_Latitude", 85.0).putExtra("GPS_Longitude", 2.35);
        GeoSearchActivity search = Robolectric.buildActivity(GeoSearchActivity.class, withFix).setup().get();
        search.ibStations.performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(WeatherStationsSearchActivity.class.getName(), started.getComponent().getClassName());
        WeatherStationsSearchActivity near = Robolectric.buildActivity(WeatherStationsSearchActivity.class, started).setup().get();
        // Three nearest stations, each row with a name starting with Station, a temperature and a
        // pressure.
        World.waitFor(() -> near.rvWStations.getChildCount() == 3);
        View first = near.rvWStations.getChildAt(0);
        assertTrue(((TextView) first.findViewById(R.id.tvStationName)).getText().toString().startsWith("Station "));
        String temp = ((TextView) first.findViewById(R.id.tvStationTemp)).getText().toString();
        assertTrue(temp, temp.matches("-\\d+[.,]\\d °C")); // below freezing, so far north
        assertTrue(((TextView) first.findViewById(R.id.tvPressure)).getText().length() > 0);

        near.findViewById(R.id.ibStations).performClick();
        // The stations screen asks for the device's own position by starting GEOService with
        // GPS_GetSelfPos; the service is run by hand, and after a simulated fix at 40, -3.7 the
        // screen lists three stations.
        Intent stationsIntent = shadowOf(near).getNextStartedActivityForResult().intent;
        StationsActivity stations = Robolectric.buildActivity(StationsActivity.class, stationsIntent).setup().get();
        Intent askFix = shadowOf(World.app()).getNextStartedService();
        assertEquals("GPS_GetSelfPos", askFix.getAction());
        Robolectric.buildService(GEOService.class, askFix).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.0);
        fix.setLongitude(-3.7);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) World.app().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        World.waitFor(() -> stations.rvWStations.getChildCount() == 3);
    }
}
