/*
 * Runs the main map screen: the map shows the user's own location, saved favourites and tapped or
 * searched points as weather markers, and a sliding panel shows details for the chosen spot.
 * onCreate binds the views, starts GEOService and asks for the map; onMapReady then redraws
 * markers and the panel from the static weather held in DataStructures. Map taps, marker taps and
 * search results start async weather tasks that get this activity as context. The public show
 * methods are there so weather and favourite data can be pushed back onto the map. Local
 * broadcasts handled between onResume and onPause also feed the map. Every marker method does
 * nothing until mMap is set, and clear() in onDestroy nulls it again unless the activity is only
 * being recreated.
 */
package com.torriren.geoforecast;

import AnimationUtils.Animatronic;

import OWM.AsyncGetCurrentWeather;
import OWM.AsyncGetFavoritesWeather;
import OWM.AsyncGetWeatherByTap;
import OWM.CurrentWeather;
import OWM.OWM_Utils;
import OWM.Weather;
import OWM.Weather_Daily;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.purchase.InAppPurchaseResult;
import com.google.android.gms.ads.purchase.PlayStorePurchaseListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.viewpagerindicator.CirclePageIndicator;

import helper.AppConstant;
import helper.AsyncAddToFavorites;
import helper.DB_Favorites_Helper;
import helper.DB_WeatherHistory_Helper;
import helper.DataStructures;
import helper.Favorite;
import helper.Favorites;
import helper.Functions;
import helper.GeoCoder;
import helper.MyEditText;
import helper.MyGoogleAnalytics;
import helper.RVDFavoritesAdapter;
import helper.RVDSearchResultsAdapter;
import helper.ReaderViewPagerTransformer;
import helper.WeatherDetailsAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registers itself as the map's click, load, camera, my-location and marker listener in setUpMap,
 * and as page listener of the weather details pager in onCreate.
 */
public class Main extends FragmentActivity implements
        OnMapReadyCallback,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLoadedCallback,
        GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMyLocationChangeListener,
        GoogleMap.OnMarkerClickListener,
        ViewPager.OnPageChangeListener	{


    /**
     * Set to this in onCreate and nulled in clear(); most helpers read preferences and strings
     * through it, so calls arriving after clear() get a null context.
     */
    protected Context thisContext;

    /**
     * Application object; onResume registers this activity as current and clearReferences
     * unregisters it.
     */
    protected GeoForecastApp gfApp;

    protected ActionBarDrawerToggle toggle;
    protected DrawerLayout mDrawer;

    protected ImageButton ibDrawer;
    protected ImageButton ibGPS;
    protected ImageButton ibClearPoints;


    protected ImageButton ibSearch_Clear;

    protected MyEditText etSearchAddress;

    protected RecyclerView rvDSearchResults;
    protected RVDSearchResultsAdapter rvDSearchResultsAdapter;

    protected RecyclerView rvDFavorites;
    protected RVDFavoritesAdapter rvDFavoritesAdapter;


    protected GoogleMap mMap;

    /**
     * Favourite markers carry the favourite id as their title, which is how refreshFavorites,
     * showFavorite and onMarkerClick match them to Favorites.favoritesList.
     */
    protected final List<Marker> favoritesMarkers = new ArrayList<Marker>();
    /**
     * Markers for tapped or searched points, all titled "PointOnMap"; the clear-points button is
     * shown exactly while this list is not empty.
     */
    protected final List<Marker> pointsMarkers = new ArrayList<Marker>();
    /**
     * Shown or hidden as one group by showWStations, which also fits the camera around them.
     */
    protected final List<Marker> wStationsMarkers = new ArrayList<Marker>();
    /**
     * The single marker titled "MyLocation"; showMyLocation removes it before drawing a new one,
     * so at most one exists.
     */
    protected Marker myMarker;
    /**
     * Last position from onMyLocationChange; it picks the fixed or not-fixed GPS icon and is
     * passed to GeoSearchActivity as "GPS_Latitude"/"GPS_Longitude".
     */
    protected LatLng selfLocation = null;
    /**
     * Coordinate the add-to-favourites button saves; set by map taps, marker taps and showWeather,
     * and nulled by the clear-points button.
     */
    protected LatLng lastTapCoord = null;
    /**
     * Map taps counted inside the current 60 s window of onMapClick; above 5 an interstitial is
     * shown.
     */
    protected int tapCnt=0;
    /**
     * Either "MyLocation" or "PointOnMap"; saved in the instance state and read by onMapReady to
     * pick which weather to reopen and where to move the camera.
     */
    protected String lastTap="";
    /**
     * True right after moveCameraOnPosition with offsets has run, so onCameraChange does not shift
     * the camera again for the move it just caused; every other camera move resets it to false.
     */
    protected boolean posCorrected = false;
    /**
     * Kept in the saved state so the preloader in onCreate opens only on a fresh start, not on
     * recreation after a rotation.
     */
    protected boolean firstRun = true;


    /**
     * Handles two local broadcasts: "UpdateMap" only hides the progress overlay, "ShowOnMap"
     * either redraws one favourite marker or centres the camera on a GPS coordinate. It is
     * registered in onResume and unregistered in onPause, so broadcasts sent while paused are not
     * seen.
     */
    private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("UpdateMap")) {
                showProgress(false);
            }
            else if (intent.getAction().equals("ShowOnMap")) {
                // A favourite id wins over coordinates; the drawer is closed only when the sender
                // also asked to show the favourite on the map.
                if (intent.hasExtra("FavoriteID")) {
                    boolean showOnMap = intent.getBooleanExtra("ShowOnMap", false);
                    if (mDrawer != null)
                        if (mDrawer.isDrawerOpen(Gravity.LEFT) && showOnMap)
                            mDrawer.closeDrawer(Gravity.LEFT);
                    showFavorite(intent.getStringExtra("FavoriteID"), showOnMap);
                }
                else if (intent.hasExtra("GPS_Latitude") && intent.hasExtra("GPS_Longitude")) {
                    // Double.MIN_VALUE serves as the "missing" default, so a value read back as
                    // exactly that skips the camera move.
                    LatLng pos = new LatLng(intent.getDoubleExtra("GPS_Latitude", Double.MIN_VALUE),
                            intent.getDoubleExtra("GPS_Longitude", Double.MIN_VALUE));
                    if (pos.latitude != Double.MIN_VALUE && pos.longitude != Double.MIN_VALUE)
                        moveCameraOnPosition(pos);
                }
            }
        }
    };

    /**
     * Request codes that onRequestPermissionsResult uses to tell the two requests apart: a grant
     * for 101 turns the my-location layer on, a grant for 102 turns it off.
     */
    final int PERMISSIONS_GPS_GET_LOCATION = 101;
    final int PERMISSIONS_GPS_STOP_LOCATION = 102;

    /**
     * Lets the GPS-disabled dialog in onResume appear once per activity instance even though
     * onResume runs on every return.
     */
    protected boolean gpsAlertRunned = false;


    /**
     * Cleared of its tile cache and removed before each map type change and in clear().
     */
    protected TileOverlay tileOverlay;

    /**
     * Persisted under "FavoritesVisible"; each favourite marker is created with this visibility.
     */
    protected boolean favoritesVisible;
    protected ImageButton ibMLFavorites;
    protected boolean WStationsVisible;
    protected ImageButton ibMLWeatherStations;
    // the GPS search's 30 s limit; a new search or the end of the screen cancels it
    protected CountDownTimer gpsTimer;
    protected ImageButton ibMLMapBG;

    protected ImageButton ibTools;
    protected ImageButton ibShare;

    protected Snackbar weatherSnack;
    protected LinearLayout llProgress;
    protected ProgressBar pbProgress;

    protected LinearLayout llWeather;
    protected NestedScrollView nsv;
    protected LinearLayout llGeoLocation;
    protected TextView tvAddress0;
    protected TextView tvAddress1;
    protected ImageView ivWeather;
    protected TextView tvMainTemp0;
    protected TextView tvMainTemp1;
    protected LinearLayout llMinMax;
    protected ImageView ivMax;
    protected ImageView ivMin;
    protected TextView tvMax;
    protected TextView tvMin;
    protected LinearLayout llDayDetails;
    protected TextView tvSunrise;
    protected TextView tvSunset;
    protected WeatherDetailsAdapter weatherDetailsAdapter;
    protected ViewPager vpWeatherDetails;

    protected ImageButton ibAddToFavorites;

    protected InterstitialAd mInterstitialAd;

    /**
     * When true, the next onMapReady or location update also opens the weather panel; restored
     * from the saved state and set by the GPS button.
     */
    protected boolean show_weather;
    protected boolean show_location;
    /**
     * True between onSaveInstanceState and the next onResume or back press; onDestroy reads it to
     * tell a recreation from a real exit.
     */
    protected boolean sis;
    /**
     * Interstitials shown since the last onResume; onDestroy shows one more only while this is
     * below 2.
     */
    protected int adCNT;
    /**
     * Start of the 60 s tap window; reset to 0 in onResume so the first tap after resuming always
     * opens a new window.
     */
    protected long lastTapTime;
    protected boolean oneTap;


    /**
     * Clears the application's current-activity pointer only if it still points at this instance,
     * so a newer Main that registered itself in between is left alone.
     */
    private void clearReferences(){
        Activity currActivity = gfApp.getCurrentActivity();
        if (this.equals(currActivity))
            gfApp.setCurrentActivity(null);
    }

    /**
     * Tears down everything this activity holds: its markers, the map, the drawer adapters, the
     * static in-place weather list and the context. onDestroy calls it only when no state is being
     * saved, and afterwards every marker method returns early because mMap is null.
     */
    private void clear(){
        clearReferences();

        //markers clear!!!
        if (myMarker != null) myMarker.remove();
        myMarker = null;

        for (Marker m : favoritesMarkers){
            m.remove();
        }
        favoritesMarkers.clear();

        for (Marker m : pointsMarkers){
            m.remove();
        }
        pointsMarkers.clear();

        //Map clear!!!
        if (mMap != null) mMap.clear();
        // Nulling the map is what makes later calls to the show methods and the camera helpers do
        // nothing.
        mMap = null;

        if (tileOverlay != null) {
            tileOverlay.clearTileCache();
            tileOverlay.remove();
        }


        //RecyclerViews
        if (rvDFavoritesAdapter != null) {
            rvDFavoritesAdapter.clear();
            rvDFavoritesAdapter = null;
        }

        if (rvDSearchResultsAdapter != null){
            rvDSearchResultsAdapter.clear();
            rvDSearchResultsAdapter = null;
        }

        rvDFavorites = null;

        rvDSearchResults = null;


        //Weather fragments
        if (weatherDetailsAdapter != null) weatherDetailsAdapter.clean();

        //clear static data
        DataStructures.inPlaceWeatherList.clear();


        // Dropping the coordinates makes the star button do nothing until a new tap sets
        // lastTapCoord again.
        lastTapCoord = null;
        selfLocation = null;

        thisContext = null;


        System.gc();
    }

    /**
     * Asks for the map both ways: getMapAsync calls onMapReady later, and getMap may return it at
     * once. Whichever sets mMap first runs setUpMap, and onMapReady skips setUpMap when mMap is
     * already set, so the setup runs once.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {

            SupportMapFragment mapFragment =
                    (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.map);
            mapFragment.getMapAsync((OnMapReadyCallback) this);

            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            if (mMap != null)
                setUpMap();

        }
    }

    private void setUpMap() {
        if (mMap == null)
            return;

        // The map type is read from the "MapBackground" preference that menuListener writes;
        // hybrid is the default.
        mMap.setMapType(Functions.getIntFromPrefs(thisContext, "MapBackground", GoogleMap.MAP_TYPE_HYBRID));

        // The built-in my-location button is off because ibGPS starts the location search instead.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setScrollGesturesEnabled(true);
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        mMap.setBuildingsEnabled(true);
        mMap.setIndoorEnabled(true);

        mMap.setOnMapLoadedCallback(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnCameraChangeListener(this);
        mMap.setOnMyLocationChangeListener(this);
        mMap.setOnMarkerClickListener(this);

    }


    /**
     * Builds bounds around one point: the argument if both its coordinates are numbers, or
     * myMarker's position when the argument is null. A non-null argument with a NaN coordinate
     * does not fall back to myMarker. Returns null when no point was included.
     */
    private LatLngBounds getLatLngBounds(LatLng _myLoc){
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if (_myLoc != null)	{
            if (!Double.isNaN(_myLoc.latitude) && !Double.isNaN(_myLoc.longitude)){
                builder.include(_myLoc);
            }
        }
        else {
            if (myMarker != null)
                builder.include(myMarker.getPosition());
        }
        // build() throws when no point was included
        LatLngBounds bounds = null;
        try {
            bounds = builder.build();
        }
        catch (IllegalStateException e){

        }

        return bounds;
    }
    /**
     * Bounds around every marker in the list, hidden ones included; a null or empty list gives
     * null, which updateCameraBounds treats as "don't move".
     */
    private LatLngBounds getLatLngBounds(List<Marker> _mList){

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if (_mList!=null){
            for (Marker m : _mList){
                builder.include(m.getPosition());
            }
        }
        // build() throws when no point was included
        LatLngBounds bounds = null;
        try {
            bounds = builder.build();
        }
        catch (IllegalStateException e){

        }

        return bounds;
    }

    /**
     * Persists the flag under "WStationsVisible", then toggles each station marker and fits the
     * camera around all of them. With no station markers the bounds are null and the camera stays
     * put.
     */
    public void showWStations(Context _c, boolean _show){

        WStationsVisible = _show;
        Functions.putBooleanInPrefs(_c, "WStationsVisible", WStationsVisible);

        if (mMap != null){
            for (Marker m : wStationsMarkers){
                m.setVisible(_show);
            }


            LatLngBounds llb = getLatLngBounds(wStationsMarkers);
            updateCameraBounds(llb);

        }

    }

    /**
     * Removes favourite markers whose id is no longer in Favorites.favoritesList, but only runs
     * when there are more markers than favourites, so equal counts with different ids are left as
     * they are. Markers with a null title are skipped.
     */
    public void refreshFavorites(){
        if (favoritesMarkers.size() > Favorites.favoritesList.size()){
            int favCnt = favoritesMarkers.size();
            for (int i=0; i<favCnt; i++){
                Marker m = favoritesMarkers.get(i);
                if (m != null){
                    String favID = m.getTitle();
                    if (favID != null){
                        if (!Favorites.favoritesList.containsKey(favID)){
                            m.remove();
                            // Stepping i back after a removal keeps the element that slid into
                            // slot i from being skipped; with markers [A,B,C] and favourites
                            // {A,C}, B goes at i=1 and C is then checked at i=1.
                            favoritesMarkers.remove(i);
                            i--;
                            favCnt = favoritesMarkers.size();
                        }
                    }
                }
            }
        }
    }

    /**
     * Same pattern as showWStations for favourite markers: persist, toggle, fit the camera. At
     * startup it runs before the map exists, so then it only writes the preference.
     */
    public void showFavorites(Context _c, boolean _show){
        favoritesVisible = _show;
        Functions.putBooleanInPrefs(_c, "FavoritesVisible", favoritesVisible);
        if (mMap != null){
            for (Marker m : favoritesMarkers){
                m.setVisible(_show);
            }

            LatLngBounds llb = getLatLngBounds(favoritesMarkers);
            updateCameraBounds(llb);
        }

    }

    /**
     * Redraws one favourite's marker from its newest weather. The old marker is removed first, and
     * a new one is added only when the favourite has a location and at least one weather entry;
     * otherwise the favourite is left without a marker.
     */
    public void showFavorite(String _favID, boolean _showOnMap){

        if (mMap != null){
            // The loop breaks right after removing the match, so modifying the list during the
            // for-each never reaches the next iteration; only the first marker with that id is
            // removed.
            for (Marker m : favoritesMarkers){
                if (m.getTitle() != null)
                    if (m.getTitle().equals(_favID)){
                        m.remove();
                        favoritesMarkers.remove(m);
                        break;
                    }
            }

            Resources res = getResources();
            if (res == null) return;
            Favorite fav = Favorites.favoritesList.get(_favID);
            if (fav != null)
                if (fav.location != null){
                    List<CurrentWeather> cwl = Favorites.favoritesWeatherList.get(fav.id);
                    // Defaults used when no weather is present: the icon mapped from an empty
                    // condition code and the "n/a" text.
                    Bitmap icon = BitmapFactory.decodeResource(res , OWM_Utils.getWeatherConditions_OWM(""));
                    String temp = getString(R.string.na_s);
                    if (cwl!= null){
                        if (cwl.size() > 0){
                            // The last element of the favourite's weather list is the one
                            // displayed.
                            CurrentWeather cw = cwl.get(cwl.size() - 1);
                            Bitmap tempAlertBmp = null;
                            if (cw != null){
                                if (cw.weatherList != null)
                                    if (cw.weatherList.size() > 0){
                                        Weather w = cw.weatherList.get(0);
                                        if (w != null){
                                            icon = BitmapFactory.decodeResource(res , OWM_Utils.getWeatherConditions_OWM(w.icon));
                                        }
                                    }
                                if (cw.wMain != null){
                                    // Rounded to a whole degree before the celsius suffix: 21.6
                                    // gives "22", -0.4 gives "0".
                                    temp = String.valueOf((int)Math.round(cw.wMain.temp)) + getString(R.string.celsius_s);
                                    // The red alert badge is drawn only when alerts are on and the
                                    // reading lies strictly outside minTemp..maxTemp; with limits
                                    // 0 and 30, 30.0 gets no badge and 30.4 does.
                                    if (fav.alertTemp)
                                        if (cw.wMain.temp > fav.maxTemp|| cw.wMain.temp < fav.minTemp)
                                        {
                                            tempAlertBmp = BitmapFactory.decodeResource(res,R.mipmap.ic_error_red_18dp);
                                        }
                                }
                            }

                            if (_showOnMap) {
                                float zoom = mMap.getMaxZoomLevel()/1.5F;
                                moveCameraOnPosition(fav.location);
                            }

                            // The favourite id becomes the marker title, which is how the other
                            // methods find the marker again.
                            favoritesMarkers.add(mMap.addMarker(new MarkerOptions().title(fav.id)
                                    .position(fav.location)
                                    .anchor(0.5f, 0.5f)
                                    .visible(favoritesVisible)
                                    .icon(BitmapDescriptorFactory.fromBitmap(
                                            Functions.FavoritesMarker(thisContext, icon, temp, tempAlertBmp)))));

                        }

                    }

                }
        }
    }
    /**
     * Variant for a favourite just created: any point marker at exactly the favourite's
     * coordinates is removed first so the spot is not drawn twice. It then builds the same weather
     * marker as above, but always moves the camera to it; again no marker is added without weather
     * entries.
     */
    public void showFavorite(Favorite _fav){
        if (mMap != null)
            if (_fav != null)
                if (_fav != null)
                    if (_fav.location != null){

                        // The loop bound is refreshed after each removal and i is stepped back, so
                        // neighbouring matches are all removed; positions must be equal to the
                        // last bit to match.
                        int ptCnt = pointsMarkers.size();
                        for (int i=0; i<ptCnt; i++){
                            Marker m = pointsMarkers.get(i);
                            if (m != null){
                                LatLng mPos = m.getPosition();
                                if (mPos != null)
                                    if (mPos.latitude == _fav.location.latitude  && mPos.longitude == _fav.location.longitude){
                                        m.remove();
                                        pointsMarkers.remove(i);
                                        i--;
                                        ptCnt = pointsMarkers.size();
                                    }
                            }
                        }

                        List<CurrentWeather> cwl = Favorites.favoritesWeatherList.get(_fav.id);
                        Bitmap icon = BitmapFactory.decodeResource(getResources() , OWM_Utils.getWeatherConditions_OWM(""));
                        String temp = getString(R.string.na_s);
                        if (cwl!= null){
                            if (cwl.size() > 0){
                                CurrentWeather cw = cwl.get(cwl.size() - 1);
                                Bitmap tempAlertBmp = null;
                                if (cw != null){
                                    if (cw.weatherList != null)
                                        if (cw.weatherList.size() > 0){
                                            Weather w = cw.weatherList.get(0);
                                            if (w != null){
                                                icon = BitmapFactory.decodeResource(getResources(), OWM_Utils.getWeatherConditions_OWM(w.icon));
                                            }
                                        }
                                    if (cw.wMain != null){
                                        int t = (int)Math.round(cw.wMain.temp);
                                        temp = String.valueOf(t) + getString(R.string.celsius_s);
                                        if (_fav.alertTemp)
                                            if (cw.wMain.temp > _fav.maxTemp|| cw.wMain.temp < _fav.minTemp)
                                            {
                                                tempAlertBmp = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_error_red_18dp);
                                            }
                                    }
                                }
                                float zoom = mMap.getMaxZoomLevel()/1.5F;

                                moveCameraOnPosition(_fav.location);

                                favoritesMarkers.add(mMap.addMarker(new MarkerOptions().title(_fav.id)
                                        .position(_fav.location)
                                        .anchor(0.5f, 0.5f)
                                        .visible(favoritesVisible)
                                        .icon(BitmapDescriptorFactory.fromBitmap(
                                                Functions.FavoritesMarker(thisContext, icon, temp, tempAlertBmp)))));

                            }

                        }


                    }
    }


    /**
     * Replaces the self-location marker at _pos. Its icon, temperature and pressure come from
     * DataStructures.currentWeather rather than from _pos. If that static is null the old marker
     * is still removed and no new one is drawn.
     */
    public void showMyLocation(LatLng _pos){

        if (mMap != null){
            if (myMarker != null){
                myMarker.remove();
                myMarker = null;
            }

            Resources res = getResources();
            if (res == null || _pos == null) return;


            Bitmap icon = BitmapFactory.decodeResource(res , OWM_Utils.getWeatherConditions_OWM(""));
            String temp = getString(R.string.na_s);
            CurrentWeather cw = DataStructures.currentWeather;
            // A null current weather ends the method here, after the old marker was already
            // removed.
            if (cw != null){
                if (cw.weatherList != null)
                    if (cw.weatherList.size() > 0){
                        Weather w = cw.weatherList.get(0);
                        if (w != null){
                            icon = BitmapFactory.decodeResource(res , OWM_Utils.getWeatherConditions_OWM(w.icon));
                        }
                    }
                if (cw.wMain != null)
                    temp = String.valueOf((int)Math.round(cw.wMain.temp)) + getString(R.string.celsius_s);
            }
            else return;
            // Float.MIN_VALUE marks a missing pressure. The reading is scaled into the unit of the
            // mmhg string and shown with two decimals, e.g. 1013 × 0.75006375541921 = 759.81.
            String pressure = getString(R.string.na_s);
            if (cw.wMain != null && cw.wMain.pressure != Float.MIN_VALUE)
                pressure = String.format("%.02f", ((double)cw.wMain.pressure * 0.75006375541921)) + " " + getString(R.string.mmhg_s);


            myMarker = mMap.addMarker(new MarkerOptions().title("MyLocation")
                    .position(_pos)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(Functions.MyLocationMarker(thisContext, icon, temp, pressure))));

        }


    }

    /**
     * Replaces all point markers with the given addresses. A null list only clears them, and
     * callers use it to reset. With zero or one address no marker is drawn here and a single
     * address fetches its weather instead. With two or more, red default markers are placed and
     * the camera fits around them.
     */
    public void showPoints(List<Address> _points){
        if (mMap != null){

            for (Marker m : pointsMarkers){
                m.remove();
            }
            pointsMarkers.clear();

            Resources res = getResources();

            if (res != null && _points != null){

                // The loop breaks after the first non-null address, so at most one weather request
                // starts.
                if (_points.size() <= 1) {
                    for (Address addr : _points) {
                        if (addr == null) continue;
                        new AsyncGetWeatherByTap(thisContext, new LatLng(addr.getLatitude(), addr.getLongitude()), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    }
                }
                else{

                    for (Address addr : _points){
                        if (addr == null) continue;

                        LatLng _pos = new LatLng(addr.getLatitude(), addr.getLongitude());

                        Bitmap icon = BitmapFactory.decodeResource(res , OWM_Utils.getWeatherConditions_OWM(""));
                        String temp = getString(R.string.na_s);

                        pointsMarkers.add(mMap.addMarker(new MarkerOptions().title("PointOnMap")
                                .position(_pos)
                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))));


                    }

                    // Bounds over the red markers just added, fitted with the padding used in
                    // updateCameraBounds.
                    LatLngBounds llb = getLatLngBounds(pointsMarkers);
                    updateCameraBounds(llb);

                }


            }

            // The clear button follows the marker count, so a single-address search leaves it
            // hidden until the weather marker arrives.
            if (pointsMarkers.size() > 0)
                showClearPoints(true);
            else
                showClearPoints(false);

        }
    }

    /**
     * Replaces the point marker at the weather's exact coordinates with a weather marker showing
     * icon, rounded temperature and pressure. The break right after the removal ends the for-each
     * before the list is touched again.
     */
    public void showPoint(CurrentWeather _cw){
        if (mMap != null)
            if (_cw != null)
                if (_cw.coord != null){

                    for (Marker m : pointsMarkers){

                        LatLng mPos = m.getPosition();
                        if (mPos != null)
                            if (mPos.latitude == _cw.coord.latitude  && mPos.longitude == _cw.coord.longitude){
                                m.remove();
                                pointsMarkers.remove(m);
                                break;
                            }
                    }

                    Resources res = getResources();
                    if (res == null) return;


                    Bitmap icon = BitmapFactory.decodeResource(res , OWM_Utils.getWeatherConditions_OWM(""));
                    String temp = getString(R.string.na_s);
                    if (_cw.weatherList != null)
                        if (_cw.weatherList.size() > 0){
                            Weather w = _cw.weatherList.get(0);
                            if (w != null){
                                icon = BitmapFactory.decodeResource(res , OWM_Utils.getWeatherConditions_OWM(w.icon));
                            }
                        }

                    // Pressure uses the same Float.MIN_VALUE check and scaling as showMyLocation;
                    // temperature is rounded only when wMain exists.
                    String pressure = getString(R.string.na_s);
                    if (_cw.wMain != null) {
                        temp = String.valueOf((int)Math.round(_cw.wMain.temp)) + getString(R.string.celsius_s);
                        if (_cw.wMain.pressure != Float.MIN_VALUE)
                            pressure = String.format("%.02f", ((double)_cw.wMain.pressure * 0.75006375541921)) + " " + getString(R.string.mmhg_s);
                    }

                    // Still titled "PointOnMap", so the clear button and onMarkerClick treat it
                    // like any tapped point.
                    pointsMarkers.add(mMap.addMarker(new MarkerOptions().title("PointOnMap")
                            .position(_cw.coord)
                            .anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromBitmap(
                                    Functions.PointsMarker(thisContext, icon, temp, pressure)))));


                }
    }

    /**
     * Looks the overlay up on first use so it also works before onCreate has bound it; fades in
     * over 300 ms and out over 500 ms to INVISIBLE.
     */
    public void showProgress(boolean _show){
        if (llProgress == null) llProgress = (LinearLayout)findViewById(R.id.llProgress);
        if (_show)
            Animatronic.showView_Alpha(llProgress, 300, 0);
        else
            Animatronic.hideView_Alpha(llProgress, 500, 0, View.INVISIBLE);
    }

    /**
     * Treats a missing Resources or Configuration as portrait.
     */
    public boolean isLandscape(){
        boolean landscape = false;
        Resources res = getResources();
        if (res != null) {
            Configuration conf = res.getConfiguration();
            if (conf != null) {
                if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    landscape = true;
                }
            }
        }
        return landscape;
    }

    /**
     * Opens or collapses the weather panel. The given weather is copied into the screenshot
     * statics before any check, so even hide calls with null pass through copy(). The method then
     * stops quietly if any panel view is unbound. When showing, it needs both a coordinate and
     * wMain; it fills the panel, redraws the matching marker and centres the camera.
     */
    public void showWeather(boolean _show, CurrentWeather _currentWeather, Weather_Daily _weather_daily, boolean _showPoint, boolean _showSelfLocation, String _errMsg){

        if (DataStructures.currentWeather_forScreenshot == null)
            DataStructures.currentWeather_forScreenshot = new CurrentWeather();
        DataStructures.currentWeather_forScreenshot.copy(_currentWeather);
        DataStructures.weatherDaily_forScreenshot = _weather_daily;

        // Every view must be bound by onCreate; before that, or after clear(), the call returns
        // here.
        if (thisContext == null) return;

        if (llWeather == null) return;
        if (llGeoLocation == null) return;
        if (llDayDetails == null) return;

        if (tvAddress0 == null) return;
        if (tvAddress1 == null) return;
        if (ivWeather == null) return;
        if (tvMainTemp0 == null) return;
        if (tvMainTemp1 == null) return;
        if (llMinMax == null) return;
        if (tvMax == null) return;
        if (tvMin == null) return;
        if (tvSunrise == null) return;
        if (tvSunset == null) return;
        if (vpWeatherDetails == null) return;
        if (ibAddToFavorites == null) return;



        // Self location wins over a point when both flags are set; with neither, lastTap keeps its
        // old value.
        if (_showSelfLocation)
            lastTap = "MyLocation";
        else
            if (_showPoint) lastTap="PointOnMap";

        // Hiding dismisses the help snackbar first so it does not stay above a collapsed panel.
        if (!_show){

            if (weatherSnack != null) if (weatherSnack.isShown()) weatherSnack.dismiss();

            Animatronic.collapseView(llWeather);

        }
        else{

            if (mDrawer!= null)
                if (mDrawer.isDrawerOpen(Gravity.LEFT)){
                    mDrawer.closeDrawer(Gravity.LEFT);
                }

            Functions.hideKeyBoard((Activity) thisContext, llWeather);

            if (_currentWeather != null)
                if (_currentWeather.coord != null){
                    if (_currentWeather.wMain != null){

                        lastTapCoord = new LatLng(_currentWeather.coord.latitude, _currentWeather.coord.longitude);

                        initIbGpsIfNeeded();

                        if (_errMsg != null)
                            if (_errMsg.length() > 0){
                                Snackbar.make(llWeather, _errMsg, Snackbar.LENGTH_LONG).show();
                            }

                        // Adding is allowed only while fewer than 2 favourites exist; at 2 the
                        // star turns grey and is disabled.
                        if (Favorites.favoritesList.size() < 2){
                            ibAddToFavorites.setEnabled(true);
                            ibAddToFavorites.setImageResource(R.mipmap.ic_star_outline_white_24dp);
                        }
                        else{
                            ibAddToFavorites.setEnabled(false);
                            ibAddToFavorites.setImageResource(R.mipmap.ic_star_outline_grey600_24dp);
                        }

                        // Each new weather starts on the first page; an adapter is created only if
                        // the pager lost its own.
                        vpWeatherDetails.setCurrentItem(0);
                        weatherDetailsAdapter = (WeatherDetailsAdapter) vpWeatherDetails.getAdapter();
                        if (weatherDetailsAdapter == null) {

                            weatherDetailsAdapter = new WeatherDetailsAdapter(getSupportFragmentManager());
                            vpWeatherDetails.setAdapter(weatherDetailsAdapter);
                            vpWeatherDetails.setOffscreenPageLimit(2);
                        }

                        // The address is resolved into the two address views only when online;
                        // offline, point markers are cleared and an offline snackbar shows on the
                        // search field.
                        if (Functions.isOnline(thisContext))
                            GeoCoder.getAdress(thisContext, _currentWeather.coord, tvAddress0, tvAddress1);
                        else{
                            showPoints(null);
                            Snackbar.make(etSearchAddress, getString(R.string.offline_msg_s), Snackbar.LENGTH_SHORT).show();
                        }

                        if (_currentWeather.weatherList != null)
                            if (_currentWeather.weatherList.size() > 0){
                                Weather w = _currentWeather.weatherList.get(0);
                                if (w != null){
                                    ivWeather.setImageResource(OWM_Utils.getWeatherConditions_OWM(w.icon));
                                }
                            }

                        if (_currentWeather.wMain != null){


                            // "%.1f" follows the device locale, so the decimal separator may be a
                            // comma or a dot. The integer part and separator go to the first view,
                            // the rest plus the celsius suffix to the second. For example 21.37
                            // gives "21." and "4"; in a comma locale "21," and "4". Without a
                            // separator the first view is hidden.
                            if (_currentWeather.wMain.temp != Double.MIN_VALUE){
                                String temp = String.format("%.1f", _currentWeather.wMain.temp);
                                if (temp.contains(",")) {
                                    int dec = temp.indexOf(",");
                                    if (dec > 0) {
                                        tvMainTemp0.setVisibility(View.VISIBLE);
                                        tvMainTemp0.setText(temp.substring(0, dec + 1));
                                        tvMainTemp1.setText(temp.substring(dec + 1) + thisContext.getString(R.string.celsius_s));
                                    }
                                    else {
                                        tvMainTemp0.setVisibility(View.GONE);
                                        tvMainTemp1.setText(temp + thisContext.getString(R.string.celsius_s));
                                    }
                                }
                                else if (temp.contains(".")) {
                                    int dec = temp.indexOf(".");
                                    if (dec > 0) {
                                        tvMainTemp0.setVisibility(View.VISIBLE);
                                        tvMainTemp0.setText(temp.substring(0, dec + 1));
                                        tvMainTemp1.setText(temp.substring(dec + 1) + thisContext.getString(R.string.celsius_s));
                                    }
                                    else {
                                        tvMainTemp0.setVisibility(View.GONE);
                                        tvMainTemp1.setText(temp + thisContext.getString(R.string.celsius_s));
                                    }
                                }
                                else {
                                    tvMainTemp0.setVisibility(View.GONE);
                                    tvMainTemp1.setText(temp + thisContext.getString(R.string.celsius_s));
                                }

                            }


                            // Max and min use two decimals, e.g. 18.5 becomes "18.50";
                            // Double.MIN_VALUE marks a missing value and leaves the old text.
                            if (_currentWeather.wMain.temp_max != Double.MIN_VALUE)
                                tvMax.setText(String.format("%.2f", _currentWeather.wMain.temp_max)  + thisContext.getString(R.string.celsius_s));

                            if (_currentWeather.wMain.temp_min != Double.MIN_VALUE)
                                tvMin.setText(String.format("%.2f", _currentWeather.wMain.temp_min)  + thisContext.getString(R.string.celsius_s));

                        }

                        // Sunrise and sunset are seconds, multiplied by 1000 for Date; e.g.
                        // 1000000000 s becomes 1000000000000 ms, then formatted in the device's
                        // default time zone.
                        if (_currentWeather.sys != null){

                            Animatronic.showView_Alpha(llDayDetails, 300, 0);
                            SimpleDateFormat sdf = new SimpleDateFormat("HH : mm : ss");
                            if (_currentWeather.sys.sunrise != Long.MIN_VALUE)
                                tvSunrise.setText(sdf.format(new Date(_currentWeather.sys.sunrise*1000L)));
                            if (_currentWeather.sys.sunset != Long.MIN_VALUE)
                                tvSunset.setText(sdf.format(new Date(_currentWeather.sys.sunset*1000L)));

                        }

                        DisplayMetrics dm = Functions.getScreenSize_PX(thisContext);

                        if (_show) {

                            if (weatherDetailsAdapter != null)
                                weatherDetailsAdapter.refresh(_currentWeather, _weather_daily);

                            // Expanded only when not already visible, so a second weather does not
                            // replay the animation.
                            if (llWeather.getVisibility() != View.VISIBLE)
                                Animatronic.expandView(llWeather, 10);

                            if (_showPoint) showPoint(_currentWeather);
                            if (_showSelfLocation) showMyLocation(_currentWeather.coord);
                            if (pointsMarkers.size() > 0)
                                showClearPoints(true);
                            else
                                showClearPoints(false);

                            // measure(0, 0) gives the panel a measured width and height;
                            // onCameraChange reads these to offset the camera after the move
                            // started on the next line.
                            if (dm != null) {
                                llWeather.measure(0, 0);

                                // This move resets posCorrected, so the camera change it triggers
                                // lets onCameraChange shift the target clear of the panel.
                                moveCameraOnPosition( _currentWeather.coord);
                            }

                            // The help snackbar stays until its OK button, which turns the
                            // "Show_Map_Weather_Help" preference off; it appears only while fewer
                            // than 2 favourites exist.
                            if (Functions.getBooleanFromPrefs(this, "Show_Map_Weather_Help", true))
                                if (llWeather != null) {
                                    if (Favorites.favoritesList.size() < 2) {
                                        weatherSnack = Snackbar.make(llWeather, R.string.tap_on_star_s, Snackbar.LENGTH_INDEFINITE);
                                        weatherSnack.setAction(R.string.ok_s, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Functions.putBooleanInPrefs(thisContext, "Show_Map_Weather_Help", false);
                                            }
                                        });
                                        weatherSnack.show();
                                    }
                                }

                        }

                    }
                }

        }

    }

    /**
     * Centres the camera on _loc and zooms in to at least max zoom / 1.5. With a max of 21 the
     * threshold is 14: a camera at 16 keeps its zoom, bearing and tilt, one at 10 goes to 14. It
     * resets posCorrected so the next camera change may apply the panel offset.
     */
    private void moveCameraOnPosition(LatLng _loc){
        if (mMap != null && _loc != null){
            posCorrected = false;
            CameraPosition pos;
            float zoom = mMap.getMaxZoomLevel()/1.5F;
            CameraPosition oldPos = mMap.getCameraPosition();
            if (oldPos != null){
                if (oldPos.zoom >= zoom)
                    pos = CameraPosition.builder(oldPos)
                            .target(_loc)
                            .build();
                else
                    pos = CameraPosition.builder()
                            .target(_loc)
                            .zoom(zoom)
                            .build();
            }
            else pos = CameraPosition.builder()
                    .target(_loc)
                    .zoom(zoom)
                    .build();
            // One-second animation with no callback; a later animateCamera call replaces it.
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos), 1000, null);

        }
    }
    /**
     * Moves the camera so _loc is centred in the span from left to right (or top to bottom)
     * instead of the whole screen. With width 1920 and left 600, dx = 960 - 660 = 300, so _loc
     * lands at x 1260, the middle of 600..1920. A zero left or top means no shift on that axis.
     */
    private void moveCameraOnPosition(LatLng _loc, int left, int top, int right, int bottom){
        if (mMap != null && _loc != null){

            float zoom = mMap.getMaxZoomLevel()/1.5F;
            CameraPosition oldPos = mMap.getCameraPosition();
            if (oldPos != null){
                if (oldPos.zoom >= zoom)
                    zoom = oldPos.zoom;
            }

            Projection p =mMap.getProjection();
            if (p != null){
                int dx=0, dy=0;
                if (left> 0) {
                    dx = right/2 - (right - left) / 2;
                }
                if (top > 0){
                    dy = bottom/2 - (bottom - top) / 2;
                }


                // The shift is done in screen pixels with the current projection and converted
                // back to a coordinate, so it follows the current zoom.
                Point locPt = p.toScreenLocation(_loc);

                locPt.x = locPt.x - dx;
                locPt.y = locPt.y - dy;

                LatLng lng = p.fromScreenLocation(locPt);

                CameraPosition pos = CameraPosition.builder()
                        .target(lng)
                        .zoom(zoom)
                        .build();

                // posCorrected goes true so the camera change this animation causes is not
                // corrected a second time.
                if (pos != null) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lng, zoom), 1000, null);
                    posCorrected = true;
                }

            }
        }
    }

    /**
     * Animates to _loc at the given zoom over delay milliseconds; a zoom outside the map's
     * min..max range is replaced by max / 1.5.
     */
    private void setZoom(LatLng _loc, float _zoom, int delay){
        if (mMap != null && _loc != null){

            posCorrected = false;
            float zoom = _zoom;
            if (zoom < mMap.getMinZoomLevel() || zoom > mMap.getMaxZoomLevel())
                zoom = mMap.getMaxZoomLevel()/1.5F;
            CameraPosition pos = null;

            pos = CameraPosition.builder()
                    .target(_loc)
                    .zoom(zoom)
                    .build();

            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos), delay, null);

        }
    }

    /**
     * Fits the camera to the bounds with 150 px padding. Bounds of a single point (northeast
     * equals southwest) get a centred move at the max / 1.5 zoom instead. When building or running
     * the update throws, it only zooms to that level without moving. Null bounds or no map leave
     * the camera unchanged.
     */
    private void updateCameraBounds(LatLngBounds _llb){
        if (_llb == null || mMap == null) return;
        posCorrected = false;

        CameraUpdate cameraUpdate = null;
        float zoom = mMap.getMaxZoomLevel()/1.5F;

        if (_llb != null){
            try {
                if (_llb.northeast.equals(_llb.southwest)){
                    cameraUpdate = CameraUpdateFactory.newLatLngZoom(_llb.northeast, zoom);
                }
                else
                    cameraUpdate = CameraUpdateFactory.newLatLngBounds(_llb, 150);
            }
            catch (IllegalArgumentException e){
                cameraUpdate = CameraUpdateFactory.zoomTo(zoom);
                System.gc();
            }
        }


        if (cameraUpdate == null){
            cameraUpdate = CameraUpdateFactory.zoomTo(zoom);
            System.gc();
        }
        // A bounds update can throw IllegalStateException before the map view has a size; the
        // fallback is a plain zoom.
        try {
            mMap.animateCamera(cameraUpdate, 1500, null);
        }
        catch (IllegalStateException e){
            mMap.animateCamera(CameraUpdateFactory.zoomTo(zoom), 1500, null);
        }

    }

    /**
     * Creates the interstitial and its listener. On load the listener calls reloadInterstitial,
     * which returns at once because the ad is loaded, so loading does not loop.
     */
    private void createInterstitial(){
        mInterstitialAd = new InterstitialAd(Main.this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit1_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
                Main.this.reloadInterstitial();
            }
        });

    }
    /**
     * Creates the ad if needed and starts a load unless one is loading or already loaded.
     */
    private void reloadInterstitial() {
        if (mInterstitialAd == null)
            createInterstitial();
        if (mInterstitialAd.isLoading() || mInterstitialAd.isLoaded())
            return;
            // Purchase checks from the ad only report the item string to analytics and answer
            // false.
            mInterstitialAd.setPlayStorePurchaseParams(new PlayStorePurchaseListener() {
                @Override
                public boolean isValidPurchase(String s) {
                    Tracker tracker = MyGoogleAnalytics.getTracker(thisContext);
                    if (tracker != null) {
                        tracker.setScreenName(getClass().getName() + " isValidPurchase(String s) " + s);
                        tracker.send(new HitBuilders.AppViewBuilder().build());
                    }
                    return false;
                }
                @Override
                public void onInAppPurchaseFinished(InAppPurchaseResult inAppPurchaseResult) {

                }

            }, getString(R.string.ad_public_key));

            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);


    }

    /**
     * Shows the interstitial only when it is already loaded and counts the show in adCNT;
     * otherwise it just starts a load, so that call shows nothing.
     */
    private void showInterstitial() {
        if (mInterstitialAd == null) {
            createInterstitial();
            reloadInterstitial();
        }
        if (mInterstitialAd != null)
            if (mInterstitialAd.isLoaded()) {
                adCNT++;
                mInterstitialAd.show();
            }
    }


    /**
     * Starts a one-off location search. Without either location permission it requests both with
     * code 101 and stops; onRequestPermissionsResult continues from there. With a permission, a
     * map and an enabled provider, it spins the GPS icon, turns the my-location layer on and
     * starts a 30 s limit. With permission but no provider enabled, nothing happens here.
     */
    public void requestGetLocationPermission(final Activity _a){
        if (_a == null)
            return;

        if (ActivityCompat.checkSelfPermission(_a, Manifest.permission.ACCESS_FINE_LOCATION)
                !=  PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(_a, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            try {
                ActivityCompat.requestPermissions(_a,
                        new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
                        PERMISSIONS_GPS_GET_LOCATION);
            }
            catch (IllegalArgumentException e){
                // A rejected request is logged to analytics with the exception text as screen
                // name, and the permissions hint stays on screen until dismissed.
                Tracker tracker = MyGoogleAnalytics.getTracker(_a);
                tracker.setScreenName( e.toString() );
                tracker.send(new HitBuilders.AppViewBuilder().build());
                if (llWeather != null)
                    Snackbar.make(llWeather, R.string.gps_permissions_s, Snackbar.LENGTH_INDEFINITE).show();
            }
        }
        else{
            if (mMap != null)
                if ((Functions.isGpsEnabled(thisContext) || Functions.isNetworkGpsEnabled(thisContext))) {

                    if (ibGPS != null){
                        ibGPS.setEnabled(false);
                        ibGPS.setImageDrawable(getResources().getDrawable(R.mipmap.ic_gps_not_fixed_white_24dp));
                        if (ibGPS.getAnimation() == null) {
                            Animation rotation = AnimationUtils.loadAnimation(thisContext, R.anim.rotate);
                            rotation.setDuration(800);
                            ibGPS.startAnimation(rotation);
                        }
                    }

                    // With the layer on, the map reports positions through onMyLocationChange,
                    // which turns the layer off again after the first one.
                    mMap.setMyLocationEnabled(true);

                    // Cancelling the previous timer keeps a single 30 s limit running when the
                    // button is pressed again.
                    if (gpsTimer != null) gpsTimer.cancel();
                    gpsTimer = new CountDownTimer(30000, 1000) {
                        public void onTick(long millisUntilFinished) {

                        }
                        // If the layer is still on after 30 s no position arrived, so the search
                        // is stopped and the button reset; its icon shows whether any earlier
                        // position is known.
                        public void onFinish() {
                            if (mMap != null) {
                                if (mMap.isMyLocationEnabled())
                                    if (_a != null) {
                                        //PERMISSIONS_GPS_STOP_LOCATION
                                        requestStopLocationPermission(_a);


                                        if (ibGPS != null) {
                                            ibGPS.setEnabled(true);
                                            ibGPS.clearAnimation();
                                            if (selfLocation != null)
                                                ibGPS.setImageDrawable(getResources().getDrawable(R.mipmap.ic_gps_fixed_white_24dp));
                                            else
                                                ibGPS.setImageDrawable(getResources().getDrawable(R.mipmap.ic_gps_not_fixed_white_24dp));
                                        }

                                    }

                            }
                        }
                    }.start();
                }
        }
    }

    /**
     * Turns the my-location layer off. Oddly, without either permission it requests them with code
     * 102, and the grant handler then turns the layer off.
     */
    public void requestStopLocationPermission(Activity _a){
        // Without the my-location layer on there is nothing to stop, nor a permission to ask for.
        if (_a == null || mMap == null || !mMap.isMyLocationEnabled())
            return;

        if (ActivityCompat.checkSelfPermission(_a, Manifest.permission.ACCESS_FINE_LOCATION)
                !=  PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(_a, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            try {
                ActivityCompat.requestPermissions(_a,
                        new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
                        PERMISSIONS_GPS_STOP_LOCATION);
            }
            catch (IllegalArgumentException e){
                Tracker tracker = MyGoogleAnalytics.getTracker(_a);
                tracker.setScreenName( e.toString() );
                tracker.send(new HitBuilders.AppViewBuilder().build());
            }
        }
        else{
            if (mMap != null) mMap.setMyLocationEnabled(false);
        }

    }

    /**
     * Only the first grant result is checked, which is the fine-location permission in both
     * requests. An empty result array, as after an interrupted request, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_GPS_GET_LOCATION: {//101
                // A grant on 101 turns the layer on directly; the spinning icon and the 30 s timer
                // of requestGetLocationPermission are not started on this path.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (mMap != null) mMap.setMyLocationEnabled(true);

                } else {
                    if (llWeather != null)
                        Snackbar.make(llWeather, R.string.gps_permissions_s, Snackbar.LENGTH_INDEFINITE).show();
                }
                return;
            }
            case PERMISSIONS_GPS_STOP_LOCATION: {//102
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (mMap != null) mMap.setMyLocationEnabled(false);

                } else {
                    if (llWeather != null)
                        Snackbar.make(llWeather, R.string.gps_permissions_s, Snackbar.LENGTH_INDEFINITE).show();
                }
                return;
            }
        }
    }


    /**
     * Binds the GPS button on the first call only, then sets its icon on every call: off when no
     * provider is enabled, fixed otherwise. A click with no provider opens the location settings;
     * otherwise it asks for the weather to open with the next position and starts the search.
     */
    public void initIbGpsIfNeeded(){

        if (ibGPS == null) {
            ibGPS = (ImageButton) findViewById(R.id.ibGPS);

            final Activity main = this;

            ibGPS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Functions.isGpsEnabled(main) && !Functions.isNetworkGpsEnabled(main)) {
                        String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
                        startActivity(new Intent(action));
                    }
                    else
                        if (main != null) {

                            show_weather = true;
                            show_location = true;

                            requestGetLocationPermission(main);

                        }
                }
            });
        }

        if (ibGPS != null){
            if (!Functions.isGpsEnabled(thisContext) && !Functions.isNetworkGpsEnabled(thisContext))
                ibGPS.setImageResource(R.mipmap.ic_gps_off_white_24dp);
            else
                ibGPS.setImageResource(R.mipmap.ic_gps_fixed_white_24dp);
        }

    }




    /**
     * Binds the clear-points button once. A click drops stale favourite markers, hides the button,
     * removes all point markers and clears the static in-place weather, then collapses the panel.
     */
    public void initIbClearPointsIfNeeded(){

        if (ibClearPoints == null) {
            ibClearPoints = (ImageButton) findViewById(R.id.ibClearPoints);

            ibClearPoints.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    refreshFavorites();

                    showClearPoints(false);

                    for (Marker m : pointsMarkers){
                        m.remove();
                    }
                    pointsMarkers.clear();


                    DataStructures.inPlaceWeatherList.clear();

                    // lastTapCoord is dropped only when an in-place weather with coordinates
                    // existed; this check must come before that weather is cleared on the next
                    // line.
                    if (DataStructures.inPlaceWeather.coord != null)
                        lastTapCoord = null;

                    DataStructures.inPlaceWeather.clear();

                    if (llWeather != null)
                        Animatronic.collapseView(llWeather);

                }
            });
        }

    }
    /**
     * Looks the button up lazily so it works before initIbClearPointsIfNeeded; same fade timings
     * as showProgress.
     */
    public void showClearPoints(boolean _show){
        if (ibClearPoints == null)
            ibClearPoints = (ImageButton) findViewById(R.id.ibClearPoints);

        if (_show)
            Animatronic.showView_Alpha(ibClearPoints, 300, 0);
        else
            Animatronic.hideView_Alpha(ibClearPoints, 500, 0, View.INVISIBLE);
    }


    public void initIbDrawerIfNeeded(){
        if (ibDrawer == null) {
            ibDrawer = (ImageButton) findViewById(R.id.ibDrawer);
            ibDrawer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDrawer != null)
                        mDrawer.openDrawer(Gravity.LEFT);
                }
            });
        }
    }




    /**
     * Marks that state is being saved so onDestroy skips its teardown during recreation; the panel
     * visibility, lastTap and firstRun are saved only once llWeather is bound.
     */
    @Override
    protected void onSaveInstanceState(Bundle _sis) {
        sis = true;

        if (llWeather != null) {
            _sis.putBoolean("GeoForecast_WeatherVisible", llWeather.getVisibility() == View.VISIBLE);
            _sis.putString("lastTap", lastTap);
            _sis.putBoolean("first_run", firstRun);
        }
        super.onSaveInstanceState(_sis);
    }

    /**
     * Runs after onCreate, so it overrides the show_location = true set there; a missing lastTap
     * defaults to "MyLocation".
     */
    @Override
    protected void onRestoreInstanceState(Bundle _sis) {
        show_weather = _sis.getBoolean("GeoForecast_WeatherVisible", false);
        lastTap = _sis.getString("lastTap", "MyLocation");
        firstRun = _sis.getBoolean("first_run", true);
        show_location = false;
        super.onRestoreInstanceState(_sis);
    }

    /**
     * Takes an asynchronous snapshot of the map, optionally draws the current weather onto it, and
     * opens the SDK's native share dialog with it as a photo. Nothing happens when the snapshot is
     * null or the dialog cannot show photo content. Reached from the share button, which passes
     * whether the panel is open.
     */
    public void captureMapAndShowPOW(final boolean _showWeather) {

        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            Bitmap bitmap;
            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                bitmap = snapshot;

                if (bitmap != null)
                {
                    if (_showWeather) {

                        bitmap = Functions.drawCurrentWeatherOnBitmap(thisContext, bitmap);
                    }

                    // The SDK is initialised on each share, right before the dialog is built.
                    FacebookSdk.sdkInitialize(getApplicationContext());

                    AppEventsLogger.activateApp(thisContext);

                    CallbackManager callbackManager;
                    ShareDialog shareDialog;


                    callbackManager = CallbackManager.Factory.create();
                    shareDialog = new ShareDialog((Activity) thisContext);

                    shareDialog.registerCallback(
                            callbackManager,
                            new FacebookCallback<Sharer.Result>() {
                                @Override
                                public void onSuccess(Sharer.Result result) {
                                }

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onError(FacebookException error) {
                                }
                            });

                    if (ShareDialog.canShow(SharePhotoContent.class)) {

                        SharePhoto photo = new SharePhoto.Builder()
                                .setBitmap(bitmap)
                                .build();

                        SharePhotoContent content = new SharePhotoContent.Builder()
                                .addPhoto(photo)
                                .build();

                        shareDialog.show(content, ShareDialog.Mode.NATIVE);

                    }
                }
            }
        };
        mMap.snapshot(callback);
    }

    /**
     * Same sharing flow as captureMapAndShowPOW, but the image is the whole window taken from the
     * root view's drawing cache; any Throwable is only printed.
     */
    private void takeScreenshotAndShowPOW() {

        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {

            View view = getWindow().getDecorView().getRootView();
            if (view != null) {
                // create bitmap screen capture
                view.setDrawingCacheEnabled(true);
                // The cache is copied with createBitmap before caching is switched off, because
                // disabling the cache releases the bitmap it returned.
                Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
                view.setDrawingCacheEnabled(false);



                if (bitmap != null)
                {
                    FacebookSdk.sdkInitialize(getApplicationContext());

                    AppEventsLogger.activateApp(thisContext);

                    CallbackManager callbackManager;
                    ShareDialog shareDialog;


                    callbackManager = CallbackManager.Factory.create();
                    shareDialog = new ShareDialog((Activity) thisContext);

                    shareDialog.registerCallback(
                            callbackManager,
                            new FacebookCallback<Sharer.Result>() {
                                @Override
                                public void onSuccess(Sharer.Result result) {
                                }

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onError(FacebookException error) {
                                }
                            });

                    if (ShareDialog.canShow(SharePhotoContent.class)) {

                        SharePhoto photo = new SharePhoto.Builder()
                                .setBitmap(bitmap)
                                .build();

                        SharePhotoContent content = new SharePhotoContent.Builder()
                                .addPhoto(photo)
                                .build();

                        shareDialog.show(content, ShareDialog.Mode.NATIVE);

                    }
                }
            }




        } catch (Throwable e) {
            // show exception
            e.printStackTrace();
        }
    }




    /**
     * Sets up the whole screen before the map arrives: preloader on a fresh start, full-screen
     * window, services, panel views, drawer, buttons, search and lists, and finally the map
     * request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // firstRun is read from the saved state here, before onRestoreInstanceState, so the
        // preloader check below sees the restored value.
        if (savedInstanceState != null)
            firstRun = savedInstanceState.getBoolean("first_run", true);

        if (firstRun) {
            Intent preloaderIntent = new Intent(this, PreloaderActivity.class);
            startActivity(preloaderIntent);
            firstRun = false;
        }

        // Window features must be requested before any content view is set, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        thisContext = this;
        gfApp = (GeoForecastApp) getApplicationContext();


        setContentView(R.layout.main);


        nsv = (NestedScrollView)findViewById(R.id.nsv);

        // GEOService is started on every creation, not only the first.
        Intent gpsIntent = new Intent(this, GEOService.class);
        startService(gpsIntent);

            // && binds before ||, so the weather is cleared when both providers are off, or when
            // it is older than HR1 whatever the providers say; e.g. GPS on with a two-hour-old
            // reading still clears.
            if (!Functions.isGpsEnabled(this) && !Functions.isNetworkGpsEnabled(this) || System.currentTimeMillis() - DataStructures.currentWeather.rcvTime > AppConstant.HR1){
                //location is off or the weather is older than an hour, so it is cleared
                DataStructures.currentWeather.clear();
            }

        final Main main = this;

        // The panel starts collapsed; showWeather is the only path that expands it.
        llWeather = (LinearLayout)findViewById(R.id.llWeather);

        Animatronic.collapseView(llWeather);

        // Any touch collapses the visible panel; returning false lets the click listener below
        // still receive the event.
        llWeather.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (llWeather.getVisibility() == View.VISIBLE)
                    Animatronic.collapseView(llWeather);

                return false;
            }
        });

        llWeather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llWeather.getVisibility() == View.VISIBLE)
                    Animatronic.collapseView(llWeather);
            }
        });

        llGeoLocation = (LinearLayout)findViewById(R.id.llGeoLocation);
        llDayDetails = (LinearLayout)findViewById(R.id.llDayDetails);
        tvAddress0 = (TextView)findViewById(R.id.tvAddress0);
        tvAddress1 = (TextView)findViewById(R.id.tvAddress1);
        ivWeather = (ImageView)findViewById(R.id.ivWeather);
        tvMainTemp0 = (TextView)findViewById(R.id.tvMainTemp0);
        tvMainTemp1 = (TextView)findViewById(R.id.tvMainTemp1);

        llMinMax = (LinearLayout)findViewById(R.id.llMinMax);
        ivMax = (ImageView)findViewById(R.id.ivMax);
        ivMin = (ImageView)findViewById(R.id.ivMin);
        tvMax = (TextView)findViewById(R.id.tvMax);
        tvMin = (TextView)findViewById(R.id.tvMin);
        tvSunrise = (TextView)findViewById(R.id.tvSunrise);
        tvSunset = (TextView)findViewById(R.id.tvSunset);

        llProgress = (LinearLayout)findViewById(R.id.llProgress);
        pbProgress = (ProgressBar)findViewById(R.id.pbProgress);

        vpWeatherDetails = (ViewPager)findViewById(R.id.vpWeatherDetails);
        // A fresh adapter per creation; offscreen limit 2 keeps two neighbouring pages alive.
        weatherDetailsAdapter = new WeatherDetailsAdapter(getSupportFragmentManager());
        vpWeatherDetails.setAdapter(weatherDetailsAdapter);
        vpWeatherDetails.setOnPageChangeListener(this);
        vpWeatherDetails.setPageTransformer(true, new ReaderViewPagerTransformer(ReaderViewPagerTransformer.TransformType.FLOW));
        vpWeatherDetails.setOffscreenPageLimit(2);

        final CirclePageIndicator ci = (CirclePageIndicator)findViewById(R.id.dots);
        ci.setViewPager(vpWeatherDetails);
        ci.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The star saves lastTapCoord as a favourite in the background. It is filled and disabled
        // first so a second tap cannot add the same spot while the task runs. Without a coordinate
        // only the progress overlay appears.
        ibAddToFavorites = (ImageButton)findViewById(R.id.ibAddToFavorites);
        ibAddToFavorites.setEnabled(true);
        ibAddToFavorites.setImageResource(R.mipmap.ic_star_outline_white_24dp);
        ibAddToFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showProgress(true);

                if (lastTapCoord != null){
                    ibAddToFavorites.setImageResource(R.mipmap.ic_star_white_24dp);
                    ibAddToFavorites.setEnabled(false);
                    new AsyncAddToFavorites(thisContext, main, lastTapCoord).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });


        // The share button is visible only when the package named here is installed; otherwise it
        // is removed from the layout.
        ibShare = (ImageButton)findViewById(R.id.ibShare);
        final PackageManager pm = getPackageManager();
        if (Functions.isPackageInstalled("com.facebook.katana", pm)){
            ibShare.setVisibility(View.VISIBLE);
            ibShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    captureMapAndShowPOW(llWeather.getVisibility() == View.VISIBLE);
                }
            });
        }
        else
            ibShare.setVisibility(View.GONE);

        // Closes the panel and opens GeoSearchActivity, passing the last own position when known;
        // the result arrives in onActivityResult under GEO_SEARCH_ACTIVITY.
        ibTools = (ImageButton)findViewById(R.id.ibTools);
        ibTools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showWeather(false, null, null, false, false, "");

                Intent intent = new Intent(thisContext, GeoSearchActivity.class);
                if (selfLocation != null){
                    intent.putExtra("GPS_Latitude", selfLocation.latitude);
                    intent.putExtra("GPS_Longitude", selfLocation.longitude);
                }
                startActivityForResult(intent, AppConstant.GEO_SEARCH_ACTIVITY);
            }
        });



        mDrawer = (DrawerLayout)findViewById(R.id.drawer);

        mDrawer.setDrawerShadow(R.mipmap.drawer_shadow, Gravity.LEFT);

        // No toolbar is attached; the toggle serves only as the drawer listener.
        toggle = new ActionBarDrawerToggle(this, mDrawer, (Toolbar)null, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerSlide(View view, float v) {
                // Bringing the drawer and the sliding child to the front keeps the drawer drawn
                // above the map while it moves.
                super.onDrawerSlide(view, v);
                mDrawer.bringToFront();
                mDrawer.bringChildToFront(view);
                mDrawer.requestLayout();

            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);

                // 50 ms after opening, it hides the panel, rebuilds the favourites adapter so the
                // list reflects the current favourites, and reruns the search for the text already
                // in the field; an empty field clears the results.
                view.postDelayed(new Runnable() {
                    public void run() {

                        showWeather(false, null, null, false, false, "");

                        if (rvDFavorites != null){
                            if (rvDFavoritesAdapter != null){
                                rvDFavoritesAdapter.clear();
                            }

                            System.gc();

                            rvDFavoritesAdapter = new RVDFavoritesAdapter(thisContext);
                            rvDFavorites.setAdapter(rvDFavoritesAdapter);


                        }


                        if (etSearchAddress != null){
                            etSearchAddress.requestFocus();

                            String ss = etSearchAddress.getText().toString();

                            if (rvDSearchResults != null){
                                rvDSearchResultsAdapter = (RVDSearchResultsAdapter)rvDSearchResults.getAdapter();
                                if (rvDSearchResultsAdapter != null){
                                    if (ss != null && ss.length() > 0){
                                        rvDSearchResultsAdapter.setSearch(ss);
                                    }
                                    else
                                        rvDSearchResultsAdapter.clear();
                                }

                                System.gc();
                            }

                        }

                    }
                }, 50);

            }

            // Closing the drawer hides the keyboard the search field may have opened.
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                if (llWeather != null)
                    Functions.hideKeyBoard((Activity)thisContext, llWeather);
            }

            @Override
            public void onDrawerStateChanged(int state) {
                super.onDrawerStateChanged(state);
            }



        };

        mDrawer.setDrawerListener(toggle);


        ibMLFavorites = (ImageButton)findViewById(R.id.ibMLFavorites);
        // The favourites layer starts from its saved preference, defaulting to visible, and the
        // button tag records the state the next click toggles away from.
        favoritesVisible = Functions.getBooleanFromPrefs(thisContext, "FavoritesVisible", true);
        showFavorites(thisContext, favoritesVisible);
        if (favoritesVisible){
            ibMLFavorites.setImageResource(R.mipmap.ic_star_white_24dp);
            ibMLFavorites.setTag("show");
        }
        else{
            ibMLFavorites.setImageResource(R.mipmap.ic_star_outline_grey600_24dp);
            ibMLFavorites.setTag("hide");
        }
        ibMLFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = ibMLFavorites.getTag();
                if (tag == null){
                    tag = "show";
                    ibMLFavorites.setTag(tag);
                }

                if (tag.equals("show")){
                    showFavorites(thisContext, false);
                    ibMLFavorites.setImageResource(R.mipmap.ic_star_outline_grey600_24dp);
                    ibMLFavorites.setTag("hide");
                }
                else if (tag.equals("hide")){
                    showFavorites(thisContext, true);
                    ibMLFavorites.setImageResource(R.mipmap.ic_star_white_24dp);
                    ibMLFavorites.setTag("show");
                }
            }
        });

        // The stations button only restores its icon and tag here; showWStations runs on the first
        // click.
        ibMLWeatherStations = (ImageButton)findViewById(R.id.ibMLWeatherStations);
        WStationsVisible = Functions.getBooleanFromPrefs(thisContext, "WStationsVisible", true);
        if (WStationsVisible){
            ibMLWeatherStations.setImageResource(R.mipmap.ic_weather_station_white_24dp);
            ibMLWeatherStations.setTag("show");
        }
        else{
            ibMLWeatherStations.setImageResource(R.mipmap.ic_weather_station_grey600_24dp);
            ibMLWeatherStations.setTag("hide");
        }
        ibMLWeatherStations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = ibMLWeatherStations.getTag();
                if (tag == null){
                    tag = "show";
                    ibMLWeatherStations.setTag(tag);
                }

                if (tag.equals("show")){
                    showWStations(thisContext, false);
                    ibMLWeatherStations.setImageResource(R.mipmap.ic_weather_station_grey600_24dp);
                    ibMLWeatherStations.setTag("hide");
                }
                else if (tag.equals("hide")){
                    showWStations(thisContext, true);
                    ibMLWeatherStations.setImageResource(R.mipmap.ic_weather_station_white_24dp);
                    ibMLWeatherStations.setTag("show");
                }
            }
        });

        // Map types come from a popup menu handled by menuListener.
        ibMLMapBG = (ImageButton)findViewById(R.id.ibMLMapBG);
        ibMLMapBG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popupMenu = new PopupMenu(thisContext, v);
                popupMenu.setOnMenuItemClickListener(menuListener);
                popupMenu.inflate(R.menu.map_layers_menu);
                popupMenu.show();

            }
        });


        // Each text change switches the search button back to search mode and hands the text to
        // the results adapter, creating one if the list has none.
        etSearchAddress = (MyEditText)findViewById(R.id.etSearchAddress);
        etSearchAddress.setHintTextColor(getResources().getColor(R.color.Grey700));
        etSearchAddress.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etSearchAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ibSearch_Clear != null)
                    if (rvDSearchResults != null) {
                        ibSearch_Clear.setTag("search");
                        ibSearch_Clear.setImageResource(R.mipmap.ic_search_white_24dp);
                    }
                String ss = "";
                if (s!=null) ss = s.toString();
                rvDSearchResultsAdapter = (RVDSearchResultsAdapter)rvDSearchResults.getAdapter();
                if (rvDSearchResultsAdapter == null) {
                    rvDSearchResultsAdapter = new RVDSearchResultsAdapter(thisContext, null);
                    rvDSearchResults.setAdapter(rvDSearchResultsAdapter);
                }

                if (rvDSearchResultsAdapter != null)
                    rvDSearchResultsAdapter.setSearch(ss);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // When editing stops the keyboard is hidden and non-empty text is saved under
        // "GeoSearchString".
        etSearchAddress.setOnStopEditingListener(new MyEditText.OnStopEditingListener() {

            @Override
            public void onStopEditing(View _v) {

                Functions.hideKeyBoard((Activity)thisContext, _v);

                String ss = etSearchAddress.getText().toString();
                if (ss != null)
                    if (ss.length() > 0)
                        Functions.putStringInPrefs(thisContext, "GeoSearchString", ss);

                if (rvDSearchResults != null)
                    rvDSearchResults.requestFocus();

            }
        });


        // A two-state button driven by its tag: "search" shows the current results as map points,
        // "clear" empties the field and the results.
        ibSearch_Clear = (ImageButton)findViewById(R.id.ibSearch_Clear);
        ibSearch_Clear.setTag("search");
        ibSearch_Clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (rvDSearchResults != null){
                    rvDSearchResultsAdapter = (RVDSearchResultsAdapter)rvDSearchResults.getAdapter();
                    // Results go to the map only when online, and the button turns into "clear"
                    // only when there is at least one result.
                    if (ibSearch_Clear.getTag().equals("search")){

                        if (rvDSearchResultsAdapter == null) {
                            rvDSearchResultsAdapter = new RVDSearchResultsAdapter(thisContext, null);
                            rvDSearchResults.setAdapter(rvDSearchResultsAdapter);
                        }

                        Functions.hideKeyBoard((Activity)thisContext, v);

                        String ss = etSearchAddress.getText().toString();
                        Functions.putStringInPrefs(thisContext, "GeoSearchString", ss);

                        if (Functions.isOnline(thisContext)){
                            if (rvDSearchResultsAdapter != null){
                                showPoints(rvDSearchResultsAdapter.getSearchResults());
                                if (rvDSearchResultsAdapter.getItemCount() > 0) {
                                    ibSearch_Clear.setTag("clear");
                                    ibSearch_Clear.setImageResource(R.mipmap.ic_clear_white_24dp);
                                }
                            }
                        }
                        else{
                            showPoints(null);
                            Snackbar.make(etSearchAddress, getString(R.string.offline_msg_s), Snackbar.LENGTH_SHORT).show();
                        }

                        if (rvDSearchResults != null)
                            rvDSearchResults.requestFocus();

                        if (mDrawer != null)
                            if (mDrawer.isDrawerOpen(Gravity.LEFT)){
                                mDrawer.closeDrawer(Gravity.LEFT);
                            }

                    }
                    else if (ibSearch_Clear.getTag().equals("clear")){
                        // setText("") fires onTextChanged, which already resets the tag and
                        // search; the adapter is then detached, so the next keystroke creates a
                        // new one.
                        etSearchAddress.setText("");
                        showPoints(null);
                        rvDSearchResults.setAdapter(null);

                        if (rvDSearchResults != null)
                            rvDSearchResults.requestFocus();

                        ibSearch_Clear.setTag("search");
                        ibSearch_Clear.setImageResource(R.mipmap.ic_search_white_24dp);
                    }
                }

            }
        });


        // Both drawer lists use vertical linear layouts with fixed size and get fresh adapters
        // here.
        rvDFavorites = (RecyclerView)findViewById(R.id.rvDFavorites);
        rvDFavorites.setHasFixedSize(true);
        LinearLayoutManager almp = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvDFavorites.setLayoutManager(almp);
        rvDFavoritesAdapter = new RVDFavoritesAdapter(this);
        rvDFavorites.setAdapter(rvDFavoritesAdapter);

        rvDSearchResults = (RecyclerView)findViewById(R.id.rvDSearchResults);
        rvDSearchResults.setHasFixedSize(true);
        LinearLayoutManager almp1  = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvDSearchResults.setLayoutManager(almp1);
        rvDSearchResultsAdapter = new RVDSearchResultsAdapter(this, null);
        rvDSearchResults.setAdapter(rvDSearchResultsAdapter);



        Widgets.updateCurrentWeatherWidgets(this);

        // The map is requested last, after all views are bound, because setUpMap and onMapReady
        // use them.
        setUpMapIfNeeded();

        show_location = true;




    }

    /**
     * Resets per-visit state, registers as current activity, loads the ad and registers the
     * receiver, then refreshes weather: without favourites it asks GEOService to initialise GPS,
     * otherwise it fetches weather for the favourites. It also shows the GPS warning once if no
     * provider is on.
     */
    @Override
    public void onResume() {
        super.onResume();

        // A resumed activity is no longer mid-recreation, so a later onDestroy does the full
        // teardown.
        sis = false;

        initIbGpsIfNeeded();
        initIbDrawerIfNeeded();

        initIbClearPointsIfNeeded();

        // Tap and ad counters restart on every visit.
        tapCnt=0;
        adCNT = 0;
        lastTapTime = 0;

        gfApp.setCurrentActivity(this);

        DB_Favorites_Helper FDb_helper = new DB_Favorites_Helper(this);
        FDb_helper.close();


        DB_WeatherHistory_Helper WHDb_helper = new DB_WeatherHistory_Helper(this);
        WHDb_helper.close();


        reloadInterstitial();

        // One receiver, registered once per action filter; the single unregister in onPause
        // removes both.
        LocalBroadcastManager.getInstance(this).registerReceiver(mainReceiver, new IntentFilter("UpdateMap"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mainReceiver, new IntentFilter("ShowOnMap"));

        if (Favorites.favoritesList.size() == 0){
            Intent gpsIntent = new Intent(this, GEOService.class);
            gpsIntent.setAction("GPS_Init");
            gpsIntent.putExtra("refresh", true);
            startService(gpsIntent);
        }
        else
            new AsyncGetFavoritesWeather(this, true, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        Tracker tracker = MyGoogleAnalytics.getTracker(getApplicationContext());
        if (tracker != null) {
            tracker.setScreenName( getClass().getName() );
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }


        if (!gpsAlertRunned)
            if (!Functions.isGpsEnabled(thisContext) && !Functions.isNetworkGpsEnabled(thisContext)){
                if (!Functions.getBooleanFromPrefs(thisContext, "Dont_Show_GPS_Warning", false)){
                    gpsAlertRunned = true;
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getString(R.string.gps_disabled_s));
                    alert.setCancelable(true);
                    alert.setMessage(getString(R.string.enable_gps_in_settings_s));
                    alert.setPositiveButton(getString(R.string.gps_settings_s), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
                            startActivity(new Intent(action));
                        }
                    });

                    alert.setNegativeButton(getString(R.string.dont_show_again_s), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Functions.putBooleanInPrefs(thisContext, "Dont_Show_GPS_Warning", true);
                        }
                    });
                    AlertDialog ad = alert.create();
                    ad.show();
                }
            }



        // Drops markers of favourites removed while the activity was away.
        refreshFavorites();

    }

    /**
     * Unregisters the receiver, stops the location layer and puts the GPS button back to its
     * resting icon before pausing.
     */
    @Override
    public void onPause() {

        //clear broadcast receivers
        if (mainReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mainReceiver);


        requestStopLocationPermission(this);

        if (ibGPS != null){
            ibGPS.setEnabled(true);
            ibGPS.clearAnimation();
            if (selfLocation != null)
                ibGPS.setImageDrawable(getResources().getDrawable(R.mipmap.ic_gps_fixed_white_24dp));
            else
                ibGPS.setImageDrawable(getResources().getDrawable(R.mipmap.ic_gps_not_fixed_white_24dp));
        }

        super.onPause();
    }

    /**
     * Cancels the 30 s timer and stops location. On a real exit it saves favourites, tears
     * everything down with clear() and may show an interstitial.
     */
    @Override
    public void onDestroy() {
        if (gpsTimer != null) gpsTimer.cancel();
        requestStopLocationPermission(this);
        // Runs before clear(), which nulls thisContext.
        Functions.putStringInPrefs(thisContext, "GeoSearchState", "");

        if (!sis) {

            Favorites.saveFavorites_DB(this);

            clear();

            // Fewer than 2 shows this visit lets one more attempt run; it shows only an already
            // loaded ad.
            if (adCNT < 2)
                showInterstitial();
        }
        super.onDestroy();
    }


    /**
     * Back closes the drawer first, then the weather panel, and only then leaves; sis is reset so
     * onDestroy does its full teardown.
     */
    @Override
    public void onBackPressed() {

        if (mDrawer != null)
            if (mDrawer.isDrawerOpen(Gravity.LEFT)){
                mDrawer.closeDrawer(Gravity.LEFT);
                return;
            }

        if (llWeather!=null){
            if (llWeather.getVisibility() == View.VISIBLE){
                showWeather(false, null, null, false, false, "");
                return;
            }
        }



        sis = false;
        super.onBackPressed();
    }



    /**
     * Removes the tile overlay, closes the drawer, then switches the map type and saves it under
     * "MapBackground". It returns true only for the four known items and false when no map exists.
     */
    PopupMenu.OnMenuItemClickListener menuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            boolean result = false;
            if (mMap != null) {
                if (tileOverlay != null) {
                    tileOverlay.clearTileCache();
                    tileOverlay.remove();
                }
                System.gc();

                if (mDrawer != null)
                    mDrawer.closeDrawer(Gravity.LEFT);

                switch (item.getItemId()) {

                    case R.id.item_normal:
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        Functions.putIntInPrefs(thisContext, "MapBackground", GoogleMap.MAP_TYPE_NORMAL);
                        result = true;
                        break;
                    case R.id.item_hybrid:
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        Functions.putIntInPrefs(thisContext, "MapBackground", GoogleMap.MAP_TYPE_HYBRID);
                        result = true;
                        break;
                    case R.id.item_terrain:
                        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        Functions.putIntInPrefs(thisContext, "MapBackground", GoogleMap.MAP_TYPE_TERRAIN);
                        result = true;
                        break;
                    case R.id.item_satellite:
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        Functions.putIntInPrefs(thisContext, "MapBackground", GoogleMap.MAP_TYPE_SATELLITE);
                        result = true;
                        break;

                    default:
                        break;
                }

            }
            return result;
        }
    };


    /**
     * Keeps a map already set by getMap, otherwise takes this one and sets it up. It then redraws
     * from the static data in order: search places, in-place weathers, the last tapped point and
     * the own position. Each camera move replaces the previous animation, so the camera heads to
     * the last one.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (mMap == null) {
            mMap = googleMap;
            setUpMap();
        }

        refreshFavorites();

        if (DataStructures.placesList != null){
            showPoints(DataStructures.placesList);
        }

        float zoom = mMap.getMaxZoomLevel()/1.5F;
        DisplayMetrics dm = Functions.getScreenSize_PX(thisContext);

        // Each stored weather gets its point marker, and the camera is sent to each in turn.
        for (Object locID : DataStructures.inPlaceWeatherList.keySet()){

            CurrentWeather cw = DataStructures.inPlaceWeatherList.get(locID);
            if (cw == null) continue;

            if (dm != null)
                if (mMap != null)
                    moveCameraOnPosition( cw.coord);

            showPoint(cw);
        }

        // The camera goes to the tapped point only when lastTap is "PointOnMap", and to the own
        // position below only when it is "MyLocation".
        if (DataStructures.inPlaceWeather.coord != null) {

            if (lastTap.equals("PointOnMap"))
                if (dm != null)
                    if (mMap != null)
                        moveCameraOnPosition( DataStructures.inPlaceWeather.coord);
            showPoint(DataStructures.inPlaceWeather);
        }

        if (DataStructures.currentWeather.coord != null) {

            if (lastTap.equals("MyLocation"))
                if (dm != null)
                    if (mMap != null)
                        moveCameraOnPosition( DataStructures.currentWeather.coord);
            showMyLocation(DataStructures.currentWeather.coord);
        }

        // The panel reopens once: a non-"MyLocation" lastTap prefers the in-place weather and
        // falls back to the own one; otherwise only the own weather is shown.
        if (show_weather){
            if (lastTap != null && !lastTap.equals("MyLocation")){

                if (DataStructures.inPlaceWeather.coord != null)
                    showWeather(true, DataStructures.inPlaceWeather, DataStructures.inPlaceForecastDaily, true, false, "");
                else
                    if (DataStructures.currentWeather.coord != null)
                        showWeather(true, DataStructures.currentWeather, DataStructures.currentForecastDaily, false, true, "");
            }
            else{
                if (DataStructures.currentWeather.coord != null)
                    showWeather(true, DataStructures.currentWeather, DataStructures.currentForecastDaily, false, true, "");
            }
            show_weather = false;
        }

        if (pointsMarkers.size() > 0)
            showClearPoints(true);
        else
            showClearPoints(false);


    }



    /**
     * Only online and with the drawer closed does a tap fetch weather for that spot; otherwise an
     * offline snackbar appears. A tap more than 60 s after the window start opens a new window and
     * preloads an ad, and the sixth and later taps inside one window try to show it. For example,
     * taps at 0, 5, 10, 15, 20 and 25 s make the sixth one call showInterstitial.
     */
    @Override
    public void onMapClick(LatLng latLng) {

        if (Functions.isOnline(thisContext) && !mDrawer.isDrawerOpen(Gravity.LEFT)) {

                long tapTime = System.currentTimeMillis();
                if (tapTime - lastTapTime > 60000 ){
                    lastTapTime = tapTime;
                    tapCnt = 0;

                    reloadInterstitial();
                }

                tapCnt++;
                if (tapCnt > 5) {

                    showInterstitial();

                }

                oneTap = true;

                // Stored before the fetch starts, so the star button can save this spot.
                lastTapCoord = new LatLng(latLng.latitude, latLng.longitude);

                new AsyncGetWeatherByTap(thisContext, latLng, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
            Snackbar.make(llWeather, getString(R.string.offline_msg_s), Snackbar.LENGTH_SHORT).show();

    }

    /**
     * Returns true on every path, which keeps the map from its own marker handling of centring and
     * opening an info window.
     */
    @Override
    public boolean onMarkerClick(Marker m) {
        if (m != null)
            if (m.getTitle()!= null) {
                if (!mDrawer.isDrawerOpen(Gravity.LEFT)) {

                    // A title that is a favourite id opens FavoriteActivity for it.
                    if (Favorites.favoritesList.containsKey(m.getTitle())) {

                        showWeather(false, null, null, false, false, "");


                        Intent intent = new Intent(thisContext, FavoriteActivity.class);
                        intent.putExtra("FavoriteID", m.getTitle());
                        startActivity(intent);

                    } else {

                        LatLng mPos = m.getPosition();

                        // A marker at exactly the same coordinates as a favourite marker opens
                        // that favourite instead.
                        if (mPos != null){//checking for favorite
                            lastTapCoord = new LatLng(mPos.latitude, mPos.longitude);
                            for (Marker f : favoritesMarkers){
                                LatLng fPos = f.getPosition();
                                if (fPos != null){
                                    if (fPos.latitude == mPos.latitude  && fPos.longitude == mPos.longitude){
                                        if (Favorites.favoritesList.containsKey(f.getTitle())){
                                            showWeather(false, null, null, false, false, "");


                                            Intent intent = new Intent(thisContext, FavoriteActivity.class);
                                            intent.putExtra("FavoriteID", f.getTitle());
                                            startActivity(intent);

                                            return true;
                                        }

                                    }
                                }
                            }
                        }

                        // Point markers refetch their weather, the own marker fetches current
                        // weather, and any other marker first removes point markers at its exact
                        // spot before fetching.
                        if (m.getTitle().equals("PointOnMap")){

                            new AsyncGetWeatherByTap(thisContext, m.getPosition(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        else if (m.getTitle().equals("MyLocation")){
                            //getCurrentWeather & show weather
                            new AsyncGetCurrentWeather(thisContext, m.getPosition(), true, false, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        else{

                            //remove marker if it is in points list

                            LatLng pos1 = m.getPosition();
                            if (pos1 != null){

                                // i-- after a removal keeps the next marker from being skipped, as
                                // in refreshFavorites.
                                for (int i = 0; i< pointsMarkers.size(); i++){
                                    Marker pm = pointsMarkers.get(i);
                                    if (pm != null){
                                        LatLng pos = pm.getPosition();
                                        if (pos != null)
                                            if (pos.latitude == pos1.latitude && pos.longitude == pos1.longitude){
                                                pm.remove();
                                                pointsMarkers.remove(i);
                                                i--;
                                            }
                                    }
                                }
                            }

                            new AsyncGetWeatherByTap(thisContext, m.getPosition(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }
        return true;

    }

    /**
     * Once the map is drawn, it starts a location search if no current weather was ever received
     * (rcvTime still Long.MIN_VALUE) or the last one is older than HR1. It also shows the tap hint
     * until the user confirms it.
     */
    @Override
    public void onMapLoaded() {
        if (DataStructures.currentWeather.rcvTime == Long.MIN_VALUE || System.currentTimeMillis() - DataStructures.currentWeather.rcvTime > AppConstant.HR1){//check for rcvTime
            requestGetLocationPermission(this);
        }

        if (Functions.getBooleanFromPrefs(this, "Show_Map_Help", true))
            if (llWeather!=null){
                //Snackbar
                Snackbar.make(llWeather, R.string.tap_to_get_weather_s, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.ok_s, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Functions.putBooleanInPrefs( thisContext, "Show_Map_Help", false);
                            }
                        }).show();
            }

    }


    /**
     * While the panel is open, re-centres the camera target in the part of the screen the panel
     * leaves free: in landscape by the panel's width from the left, in portrait by its height from
     * the top. posCorrected blocks a second shift for the move that correction itself causes.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (mMap != null)
            if (llWeather != null)
                if (cameraPosition != null && !posCorrected)
                    if (llWeather.getVisibility() == View.VISIBLE){
                            DisplayMetrics dm = Functions.getScreenSize_PX(thisContext);

                            if (isLandscape()){
                                moveCameraOnPosition( cameraPosition.target,llWeather.getMeasuredWidth(), 0 , dm.widthPixels, dm.heightPixels);
                            }
                            else{
                                moveCameraOnPosition( cameraPosition.target,0, llWeather.getMeasuredHeight(), dm.widthPixels, dm.heightPixels);
                            }

                    }
        // oneTap set by onMapClick is consumed by the first camera change after it.
        if(oneTap) {
            oneTap = false;

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        weatherDetailsAdapter = (WeatherDetailsAdapter) vpWeatherDetails.getAdapter();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Handles the search screen's result. "show_places" with one place fetches its weather
     * directly and with several places draws markers; "show_place" fetches weather for
     * DataStructures.place; any other action clears the points. Non-OK results change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case AppConstant.GEO_SEARCH_ACTIVITY: {
                if (resultCode == Activity.RESULT_OK) {

                    String action = data.getAction();
                    if (action != null){
                        if (action.equals("show_places")){

                            if (DataStructures.placesList != null)
                                if (DataStructures.placesList.size() > 0){
                                    if (DataStructures.placesList.size() == 1){

                                        Address addr = DataStructures.placesList.get(0);
                                        if (addr != null){
                                            LatLng pt = new LatLng(addr.getLatitude() , addr.getLongitude());
                                            if (pt != null){
                                                new AsyncGetWeatherByTap(thisContext, pt, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            }

                                        }
                                    }
                                    else
                                        showPoints(DataStructures.placesList);
                                }

                        }
                        else if (action.equals("show_place")){

                            if (DataStructures.place != null){
                                LatLng pt = new LatLng(DataStructures.place.getLatitude() , DataStructures.place.getLongitude());
                                if (pt != null){
                                    new AsyncGetWeatherByTap(thisContext, pt, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }

                            }
                        }
                        else{
                            showPoints(null);
                        }

                    }
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Takes the first position after a search: stops the location layer so the search is one-shot,
     * removes the old own marker, sets the GPS button to fixed, centres the camera and fetches
     * current weather. show_weather decides whether that weather also opens the panel.
     */
    @Override
    public void onMyLocationChange(Location location) {

        // Turning the layer off first means later position updates stop until the next search.
        requestStopLocationPermission(this);

        if (myMarker != null) myMarker.remove();

        float zoom = mMap.getMaxZoomLevel()/1.5F;

        selfLocation = new LatLng(location.getLatitude(),location.getLongitude());

        if (ibGPS != null){
            ibGPS.setEnabled(true);
            ibGPS.clearAnimation();
            ibGPS.setImageDrawable(getResources().getDrawable(R.mipmap.ic_gps_fixed_white_24dp));
        }

        if (selfLocation != null)
            if (mMap != null) {
                moveCameraOnPosition(selfLocation);

                show_location = false;
            }

        // The fetch runs even if the map is gone, using the position just stored.
        new AsyncGetCurrentWeather(thisContext, selfLocation, show_weather, false,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }




}
