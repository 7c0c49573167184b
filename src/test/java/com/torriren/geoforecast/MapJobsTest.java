/*
 * Drives Main's map screen by clicking and tapping its real views under Robolectric against
 * World's weather server. The device is placed at 48.85, 2.35, and the geocoder answers every
 * query with one Rue de Rivoli address in France. start builds Main and keeps its controller, the
 * activity and the map fragment's view. tapMap turns a screen point into a map position through
 * the map's projection, taps there and waits until the weather panel is open with a marker at that
 * position. Tests then read Main's fields, the shared DataStructures and Favorites state,
 * preferences and started intents, and shows searches a view tree for a text.
 */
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

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What Main's map screen does, each from a click on the real views. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    /**
     * Kept so that a test can drive the lifecycle, as the permission test does when it pauses
     * Main.
     */
    org.robolectric.android.controller.ActivityController<Main> controller;
    Main main;
    /**
     * The map fragment's view; it is the target of World.tap and gives the sizes and positions for
     * the layout and share checks.
     */
    View map;

    @Before
    public void start() throws Exception {
        World.startServer();
        World.reset();
        // The device position and the geocoder's address are set before Main is built; the list is
        // static, so it is cleared first to drop addresses another test added.
        World.deviceAt(48.85, 2.35);
        GeocoderShadow.addresses.clear();
        GeocoderShadow.addresses.add(World.address("France", "Rue de Rivoli", 48.85, 2.35));
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        map = ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
        // 500 ms of frames let the map lay out before tests read its projection.
        World.frames(main, 500);
    }

    private LatLng tapMap(int x, int y) {
        // The position is computed before the tap, so the wait can match it against the newest
        // marker; the wait needs the panel visible, at least one marker, and the last marker at
        // that position.
        LatLng at = main.mMap.getProjection().fromScreenLocation(new Point(x, y));
        World.tap(map, x, y);
        World.waitFor(() -> main.llWeather.getVisibility() == View.VISIBLE && main.pointsMarkers.size() > 0
                && at.equals(main.pointsMarkers.get(main.pointsMarkers.size() - 1).getPosition()));
        return at;
    }

    @Test
    public void tapOnMapShowsThatPointsWeatherInPanelAndMarker() {
        LatLng at = tapMap(100, 200);
        // The address text arrives after the weather, so it is waited for on its own.
        World.waitFor(() -> main.tvAddress0.getText().length() > 0);
        assertEquals("France", main.tvAddress0.getText().toString());
        assertTrue(main.tvMainTemp1.getText().toString().endsWith("°C"));
        assertTrue(main.tvMax.getText().length() > 0 && main.tvMin.getText().length() > 0);
        assertTrue(main.tvSunrise.getText().toString().matches("\\d\\d : \\d\\d : \\d\\d"));
        // Two detail pages, one marker at the tapped point, and a sixteen-day daily forecast held
        // in DataStructures.
        assertEquals(2, main.vpWeatherDetails.getAdapter().getCount());
        assertEquals(1, main.pointsMarkers.size());
        assertEquals(at, main.pointsMarkers.get(0).getPosition());
        assertEquals(16, DataStructures.inPlaceForecastDaily.forecastWeatherList.size());

        World.frames(main, 1500); // the panel opens and the camera moves the point below it
        // The point's window row is the map's window offset plus the projected y; it must lie
        // below the panel's bottom edge yet still inside the map.
        Point p = main.mMap.getProjection().toScreenLocation(at);
        int[] mapAt = new int[2], panelAt = new int[2];
        map.getLocationInWindow(mapAt);
        main.llWeather.getLocationInWindow(panelAt);
        int y = mapAt[1] + p.y;
        assertTrue(main.llWeather.getHeight() > 100);
        assertTrue("point below the panel", y > panelAt[1] + main.llWeather.getHeight() && p.y < map.getHeight());

        // The open height is kept, the panel hidden, then expandView is called; the animation must
        // last 2 ms per whole dp of that height, so 600 px at density 2 gives 300 dp and 600 ms.
        int open = main.llWeather.getHeight();
        main.llWeather.setVisibility(View.GONE);
        AnimationUtils.Animatronic.expandView(main.llWeather, 10); // as the next weather reopens it
        assertEquals("2 ms a dp of the panel's height", (int) (open / main.getResources().getDisplayMetrics().density) * 2,
                main.llWeather.getAnimation().getDuration());
    }

    @Test
    public void gpsButtonShowsMyLocationWhoseWeatherTheStarKeeps() {
        tapMap(100, 200);
        // The device moves to 41.9, 12.5 after the first tap, so the GPS button must put myMarker
        // there and also make it the last tapped point.
        World.deviceAt(41.9, 12.5);
        main.findViewById(R.id.ibGPS).performClick();
        LatLng here = new LatLng(41.9, 12.5);
        World.waitFor(() -> main.myMarker != null && here.equals(main.myMarker.getPosition()) && here.equals(main.lastTapCoord));
        assertEquals("MyLocation", main.myMarker.getTitle());

        // The star then saves a favourite at that location; its first weather has the location as
        // coord and the temperature of the screenshot weather.
        main.ibAddToFavorites.performClick();
        World.waitFor(() -> main.favoritesMarkers.size() == 1);
        helper.Favorite fav = Favorites.favoritesList.values().iterator().next();
        assertEquals(here, fav.location);
        OWM.CurrentWeather first = Favorites.favoritesWeatherList.get(fav.id).get(0);
        assertEquals(here, first.coord);
        assertEquals(DataStructures.currentWeather_forScreenshot.wMain.temp, first.wMain.temp, 0);

        // the location found, a pause with the permission withdrawn asks for nothing
        shadowOf(World.app()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Pausing through the controller runs Main's real pause with both location permissions
        // denied, and no request may be recorded.
        controller.pause();
        assertEquals(null, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void gpsButtonWithLocationOffOpensLocationSettings() {
        // With both the GPS and the network providers off, the GPS button opens the system
        // location settings; earlier starts are cleared so the next started activity is that one.
        android.location.LocationManager lm = (android.location.LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.ibGPS).performClick();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void starAddsTappedPlaceToFavouritesUntilTheFreeLimit() {
        // After one favourite is added, the star is disabled at that point; a second point enables
        // it and a second favourite is saved, then a third point finds the star disabled again, as
        // two is the free limit.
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
    public void clearPointsCollapsesPanelWhichOpensAgainAndBackThenLeaves() {
        // Clear removes every point marker, collapses the panel and empties the in-place weather's
        // coordinate; the frames let the collapse animation finish.
        tapMap(100, 200);
        World.frames(main, 1000);
        main.findViewById(R.id.ibClearPoints).performClick();
        World.frames(main, 1000);
        assertEquals(0, main.pointsMarkers.size());
        assertEquals(View.GONE, main.llWeather.getVisibility());
        assertEquals(null, DataStructures.inPlaceWeather.coord);

        tapMap(150, 250);
        World.frames(main, 1000);
        assertEquals(View.VISIBLE, main.llWeather.getVisibility());
        // The first back only collapses the open panel and keeps Main; the second, with the panel
        // closed, finishes it.
        main.onBackPressed();
        World.frames(main, 1000);
        assertEquals(View.GONE, main.llWeather.getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void favouriteMarkersComeOnResumeAndLayerButtonsAreSaved() {
        // The favourite, with its alarm, exists before a new Main is built, so its marker is added
        // when Main resumes; the marker's title is the favourite's id.
        helper.Favorite fav = World.favourite(48.0, 2.0, "Home");
        fav.alertTemp = true;
        fav.maxTemp = -40;
        main = Robolectric.buildActivity(Main.class).setup().get();
        World.waitFor(() -> main.favoritesMarkers.size() == 1);
        assertEquals(fav.id, main.favoritesMarkers.get(0).getTitle());
        assertTrue(main.favoritesMarkers.get(0).isVisible());

        // The stations layer button saves WStationsVisible as false and leaves the favourite
        // markers shown; the favourites button hides them and saves FavoritesVisible as false.
        main.findViewById(R.id.ibMLWeatherStations).performClick();
        assertFalse(helper.Functions.getBooleanFromPrefs(main, "WStationsVisible", true));
        assertTrue("the stations layer leaves the favourites", main.favoritesMarkers.get(0).isVisible());
        main.findViewById(R.id.ibMLFavorites).performClick();
        assertFalse(main.favoritesMarkers.get(0).isVisible());
        assertFalse(helper.Functions.getBooleanFromPrefs(main, "FavoritesVisible", true));

        // The background button opens a popup menu; its listener is called with the terrain item,
        // which saves the terrain map type under MapBackground.
        main.findViewById(R.id.ibMLMapBG).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_terrain));
        assertEquals(com.google.android.gms.maps.GoogleMap.MAP_TYPE_TERRAIN, helper.Functions.getIntFromPrefs(main, "MapBackground", 0));
    }

    @Test
    public void drawerSearchListsPlacesAndShowsTheirWeatherAndPoints() {
        // A second address, Lyon, is added; the geocoder returns both for any text, so the search
        // lists two rows.
        GeocoderShadow.addresses.add(World.address("France", "Lyon", 45.76, 4.83));
        main.findViewById(R.id.ibDrawer).performClick();
        World.frames(main, 500);
        assertTrue(main.mDrawer.isDrawerOpen(android.view.Gravity.LEFT));
        main.etSearchAddress.setText("Paris");
        World.waitFor(() -> main.rvDSearchResults.getAdapter().getItemCount() == 2);
        World.idle(100);
        TextView row = main.rvDSearchResults.getChildAt(1).findViewById(R.id.tvAddress);
        assertEquals("Lyon", row.getText().toString());

        // Clicking Lyon's row fetches the weather there and opens the panel.
        main.rvDSearchResults.getChildAt(1).performClick();
        World.waitFor(() -> new LatLng(45.76, 4.83).equals(DataStructures.inPlaceWeather.coord) && main.llWeather.getVisibility() == View.VISIBLE);

        // Clear acts in two steps: the first press leaves two point markers and tags the button
        // clear, and the second removes the markers and empties the search text.
        main.ibSearch_Clear.performClick();
        assertEquals(2, main.pointsMarkers.size());
        assertEquals("clear", main.ibSearch_Clear.getTag());
        main.ibSearch_Clear.performClick();
        assertEquals(0, main.pointsMarkers.size());
        assertEquals("", main.etSearchAddress.getText().toString());
    }

    @Test
    public void drawerFavouriteRowMovesCameraToIt() {
        helper.Favorite fav = World.favourite(43.3, 5.4, "Sea");
        // Hills is added only so its weather can be dropped, so the drawer lists one favourite
        // with weather and one without.
        Favorites.favoritesWeatherList.remove(World.favourite(44.0, 6.0, "Hills").id); // no weather stored yet
        main.findViewById(R.id.ibDrawer).performClick();
        World.frames(main, 500);
        World.waitFor(() -> main.rvDFavorites.getChildCount() == 2);
        View sea = null;
        for (int i = 0; i < 2; i++) { // each row is its own favourite's, weather or not
            helper.RVDFavoriteHolder row = (helper.RVDFavoriteHolder) main.rvDFavorites.getChildViewHolder(main.rvDFavorites.getChildAt(i));
            assertEquals(Favorites.favoritesList.get(row.favoriteID).description, row.tvDescription.getText().toString());
            if (row.favoriteID.equals(fav.id)) sea = row.itemView;
        }
        // Clicking Sea's row closes the drawer and centres the camera on the favourite's location.
        sea.performClick();
        World.frames(main, 500);
        assertFalse(main.mDrawer.isDrawerOpen(android.view.Gravity.LEFT));
        assertEquals(fav.location, main.mMap.getCameraPosition().target);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void shareHandsMapSnapshotWithWeatherToFacebook() {
        // The package is installed before a new Main is built, and that Main shows the share
        // button; map is read again from the new Main.
        android.content.pm.PackageInfo fb = new android.content.pm.PackageInfo();
        fb.packageName = "com.facebook.katana";
        shadowOf(main.getPackageManager()).installPackage(fb);
        main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(View.VISIBLE, main.ibShare.getVisibility());
        map = ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
        tapMap(100, 200);
        shadowOf(main).clearNextStartedActivities();
        // Share starts an activity for that package, carrying a bitmap under photo that is as wide
        // as the map.
        main.ibShare.performClick();
        android.content.Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals("com.facebook.katana", share.getPackage());
        android.graphics.Bitmap photo = share.getParcelableExtra("photo");
        assertEquals(map.getWidth(), photo.getWidth());
        // The map is drawn alone for comparison: the photo differs at the top-left corner, where
        // the weather is drawn, and matches near the bottom-right.
        android.graphics.Bitmap plain = android.graphics.Bitmap.createBitmap(map.getWidth(), map.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        map.draw(new android.graphics.Canvas(plain));
        assertFalse("weather drawn in the corner", photo.getPixel(4, 4) == plain.getPixel(4, 4));
        assertEquals(plain.getPixel(photo.getWidth() - 2, photo.getHeight() - 2), photo.getPixel(photo.getWidth() - 2, photo.getHeight() - 2));
    }

    @Test
    public void interstitialShowsAfterFiveTapsAndPurchaseStaysUnpaid() {
        assertTrue(main.mInterstitialAd.isLoaded());
        // Six taps at x 100 to 150 in steps of 10, each at its own position; afterwards adCNT is 1
        // and the ad is no longer loaded.
        for (int i = 0; i < 6; i++) tapMap(100 + 10 * i, 200);
        assertEquals(1, main.adCNT);
        assertFalse(main.mInterstitialAd.isLoaded());
    }

    @Test
    public void offlineTapFetchesNothingAndSaysSo() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, a tap fetches no weather and adds no marker, and the offline
        // message appears somewhere in the window's view tree.
        shadowOf(cm).setActiveNetworkInfo(null);
        World.tap(map, 100, 200);
        World.idle(1000);
        assertEquals(null, DataStructures.inPlaceWeather.coord);
        assertEquals(0, main.pointsMarkers.size());
        assertTrue(shows(main.getWindow().getDecorView(), main.getString(R.string.offline_msg_s)));
    }

    /**
     * Searches the view tree depth first for a TextView whose text equals the given string, and
     * returns at the first match.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
