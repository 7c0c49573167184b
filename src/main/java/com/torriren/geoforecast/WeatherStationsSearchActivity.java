/*
 * Shows the nearest weather stations for a known position, along with header buttons that open the
 * favorites, history and stations screens. onCreate takes a starting position from the
 * GPS_Latitude and GPS_Longitude extras and registers with GEOService for later fixes. It sets up
 * one RecyclerView for places and one for stations. Whenever a position is known, from the extras
 * or from a GPS_STATE_SELF_POS update, it starts an AsyncGetStations task on the thread pool.
 * setStations passes a station list to the stations adapter. onDestroy removes the registration
 * only if this activity is still the listener.
 */
package com.torriren.geoforecast;

import OWM.AsyncGetStations;
import OWM.Station;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import helper.AppConstant;
import helper.RVPlacesAdapter;
import helper.RVWStationsAdapter;

import java.util.List;

public class WeatherStationsSearchActivity extends Activity implements GEOService.LocationChangeListener {

    /**
     * Holds this activity so the anonymous click listeners can cast it to Context; it stays null
     * until onCreate runs.
     */
    protected Object thisObj = null;

    protected LinearLayout llHeader;
    protected LinearLayout llSearchResults;
    protected LinearLayout llSStationsNear;


    protected TextView tvNearestStationsCaption;
    protected TextView tvSearchResultsCaption;

    protected LinearLayout llControls;
    protected EditText etSearchAddress;
    protected ImageButton ibSearch;

    protected ImageButton ibBack;
    protected ImageButton ibFavorites;
    protected ImageButton ibHistory;
    protected ImageButton ibStations;

    protected RecyclerView rvPlaces;
    protected RVPlacesAdapter rvPlacesAdapter;

    protected RecyclerView rvWStations;
    protected RVWStationsAdapter rvWStationsAdapter;
    /**
     * Null means no position is known yet. It is filled from the intent extras and replaced by
     * each GPS_STATE_SELF_POS update.
     */
    protected LatLng selfLocation=null;

    /**
     * Ignores a null list, and ignores calls made before onCreate has found rvWStations. If the
     * adapter field is unset, the adapter is taken back from the RecyclerView before the list is
     * passed on.
     */
    public void setStations(List<Station> _stationslist){
        if (_stationslist==null) return;
        if (rvWStations==null) return;
        if (rvWStationsAdapter==null)
            rvWStationsAdapter = (RVWStationsAdapter) rvWStations.getAdapter();
        if (rvWStationsAdapter!=null) rvWStationsAdapter.setStations(_stationslist);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geo_search_activity);
        thisObj = this;

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.BackGround_dark));
        }

        Intent intent = getIntent();
        if (intent!=null)
        {
            Bundle bundle = intent.getExtras();
            // Both keys must be present. With either one missing, the position stays unknown, so
            // the 0 defaults are never used. A null intent leaves selfLocation at its field value
            // of null.
            if (bundle!=null && bundle.containsKey("GPS_Latitude") && bundle.containsKey("GPS_Longitude"))
                selfLocation = new LatLng(bundle.getDouble("GPS_Latitude",0), bundle.getDouble("GPS_Longitude",0));
            else
                selfLocation = null;
        }
        // Registered before the views are built, so onDestroy has to clear it again.
        GEOService.setLocationChangeListener(this);

        llHeader = (LinearLayout) findViewById(R.id.llSearch);
        llSearchResults = (LinearLayout) findViewById(R.id.llSearchResults);
        llSStationsNear = (LinearLayout) findViewById(R.id.llStationsNear);
        // The search results block starts hidden; only the nearest stations block shows at first.
        llSearchResults.setVisibility(View.GONE);

        tvNearestStationsCaption = (TextView) findViewById(R.id.tvNearestStationsCaption);

        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibSearch = (ImageButton) findViewById(R.id.ibSearch);
        ibFavorites = (ImageButton) findViewById(R.id.ibFavorites);
        ibHistory = (ImageButton) findViewById(R.id.ibHistory);
        ibStations = (ImageButton) findViewById(R.id.ibStations);

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ibSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ibFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent((Context) thisObj, FavoritesActivity.class);
                startActivity(intent);
            }
        });
        ibHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent((Context) thisObj, HistoryActivity.class));
            }
        });

        ibStations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent((Context) thisObj, StationsActivity.class);
                // Opened with request code 1, unlike the favorites and history screens, which are
                // started without asking for a result.
                startActivityForResult(intent, 1);
            }
        });


        etSearchAddress = (EditText) findViewById(R.id.etSearchAddress);
        etSearchAddress.setHintTextColor(getResources().getColor(R.color.Grey700));


        //places recycler view
        rvPlaces = (RecyclerView) findViewById(R.id.rvPlaces);
        rvPlaces.setHasFixedSize(true);
        LinearLayoutManager llmp = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvPlaces.setLayoutManager(llmp);
        rvPlacesAdapter = new RVPlacesAdapter(this);
        rvPlaces.setAdapter(rvPlacesAdapter);

        //nearest weather stations recycler view
        rvWStations = (RecyclerView) findViewById(R.id.rvWStations);
        rvWStations.setHasFixedSize(true);
        LinearLayoutManager llms = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvWStations.setLayoutManager(llms);
        rvWStationsAdapter = new RVWStationsAdapter(this);
        rvWStations.setAdapter(rvWStationsAdapter);
        // Without a starting position, no request is made here; the list stays empty until
        // onLocationChanged gets a self-position fix.
        if (selfLocation != null)
            new AsyncGetStations(this, selfLocation, 3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);







    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // GEOService keeps a single static listener. The check leaves a listener registered later
        // by another screen untouched, and clears the field only if it still points at this
        // activity.
        if (GEOService.mTrackerListener == this) GEOService.setLocationChangeListener(null);
        System.gc();
    }


    /**
     * The result is always RESULT_OK with an intent that carries no extras, whatever _message
     * holds.
     */
    public void finishWithResult(String _message)
    {
        Intent intent = new Intent();
        if (_message!=null && _message.length()>0)
        {
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Only GPS_STATE_SELF_POS fixes are used; other states and null locations are ignored. Each
     * such fix replaces selfLocation and starts a new, separate AsyncGetStations task.
     */
    @Override
    public void onLocationChanged(Location location, int state) {
        if (location==null) return;
        switch (state){
            case AppConstant.GPS_STATE_SELF_POS:
                selfLocation = new LatLng(location.getLatitude(),location.getLongitude());
                new AsyncGetStations(this, selfLocation,3).
                        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
    }

    /**
     * GPS stop events are ignored here.
     */
    @Override
    public void onGpsStopped(int state, String message) {

    }


}
