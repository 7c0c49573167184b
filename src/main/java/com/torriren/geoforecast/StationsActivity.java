/*
 * Shows a vertical list of weather stations around the device position. The position comes from
 * the launching intent's GPS_Latitude and GPS_Longitude extras when both are present. Otherwise it
 * comes from GEOService, which is started with action GPS_GetSelfPos and answers through
 * onLocationChanged. Either way an AsyncGetStations task is started with the position on the
 * shared thread-pool executor. Station lists reach the screen only through setStations, which
 * needs the RecyclerView and adapter that onCreate builds. finishWithResult closes the screen with
 * RESULT_OK.
 */
package com.torriren.geoforecast;

import OWM.AsyncGetStations;
import OWM.Station;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;

import helper.AppConstant;
import helper.RVWStationsAdapter;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class StationsActivity extends Activity implements GEOService.LocationChangeListener {

    protected Object thisObj = null;
    protected EditText etSearchAddress;
    protected ImageButton ibBack, ibSearch, ibFavorites, ibHistory, ibStations;

    protected LinearLayout llHeader, llSearchResults, llSStationsNear, llControls;

    protected RecyclerView rvWStations;

    protected RVWStationsAdapter rvWStationsAdapter;

    /**
     * Stays null until a position is known, either from the intent extras or from a
     * GPS_STATE_SELF_POS callback.
     */
    protected LatLng selfLocation = null;

    protected final ConcurrentHashMap<Integer, Station> nearestStations = new ConcurrentHashMap<>();

    /**
     *  Passes the stations list to the stations RecyclerView adapter
     * @param _stationslist Stations list to add
     */
    public void setStations(List<Station> _stationslist) {
        // Calls that come before onCreate has found the RecyclerView are dropped, as are null
        // lists; no list is kept for later.
        if (_stationslist == null || rvWStations == null) return; // NPE protection

        // Falls back to whatever adapter is attached to the RecyclerView if the field is null, so
        // the list still reaches the screen.
        if (rvWStationsAdapter == null)
            rvWStationsAdapter = (RVWStationsAdapter) rvWStations.getAdapter(); // Try to get adapter

        if (rvWStationsAdapter != null)
            rvWStationsAdapter.setStations(_stationslist);
    }



    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geo_search_activity); // Set layout
        thisObj = this;

        Intent intent = getIntent();

        // When there is no intent, selfLocation keeps its initial null and the service path below
        // is taken.
        if (intent != null) {
            Bundle _bundle = intent.getExtras();
            // Both keys are needed; if either one is missing, the position is discarded and
            // requested from GEOService instead.
            if (_bundle != null && _bundle.containsKey("GPS_Latitude") && _bundle.containsKey("GPS_Longitude"))
                selfLocation = new LatLng(_bundle.getDouble("GPS_Latitude", 0),  _bundle.getDouble("GPS_Longitude", 0));
            else selfLocation = null;
        }

        // Registered before the service is started at the end of onCreate, so a position the
        // service reports can reach onLocationChanged.
        GEOService.setLocationChangeListener(this);


        llHeader = (LinearLayout) findViewById(R.id.llSearch);
        llSearchResults = (LinearLayout) findViewById(R.id.llSearchResults);
        llSStationsNear = (LinearLayout) findViewById(R.id.llStationsNear);


        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibSearch = (ImageButton) findViewById(R.id.ibSearch);
        ibFavorites = (ImageButton) findViewById(R.id.ibFavorites);
        ibHistory = (ImageButton) findViewById(R.id.ibHistory);
        ibStations = (ImageButton) findViewById(R.id.ibStations);

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        ibSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        ibFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        ibHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        ibStations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        etSearchAddress = (EditText) findViewById(R.id.etSearchAddress);
        etSearchAddress.setHintTextColor(getResources().getColor(R.color.Grey700));



        // VERTICALLY-oriented RecyclerView
        rvWStations = (RecyclerView) findViewById(R.id.rvWStations);
        // The list's own size does not depend on how many stations the adapter holds, so adapter
        // changes need no relayout of the RecyclerView itself.
        rvWStations.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvWStations.setLayoutManager(llm);
        // The adapter must exist before the station task below starts, because setStations drops
        // lists while no adapter is found.
        rvWStationsAdapter = new RVWStationsAdapter(this);
        rvWStations.setAdapter(rvWStationsAdapter);


        // Exactly one of the two paths runs here. Without a position the service is asked for one;
        // with a position the station lookup starts at once.
        if (selfLocation == null) {
            Intent geoService = new Intent(this, GEOService.class);
            geoService.setAction("GPS_GetSelfPos");
            startService(geoService);
        } else new AsyncGetStations(this, selfLocation, 3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }// onCreate(Bundle savedInstanceState)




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
    public void onDestroy(){
        super.onDestroy();
        System.gc();
    }

    public void finishWithResult(String _message) {
        Intent data = new Intent();
        // The info extra is added only for a non-null, non-empty message; the result code is
        // RESULT_OK in both cases.
        if (_message != null && _message.length() > 0) data.putExtra("info", _message);
        setResult(RESULT_OK, data);

        finish();  // Close activity with result OK
    }//finishWithResult(String _message)

    @Override
    public void onLocationChanged(Location location, int _status) {
        // Only self-position reports are acted on. Null locations and any other status are
        // ignored, and each report starts a new station lookup.
        if (location == null) return;
        switch (_status) {
            case AppConstant.GPS_STATE_SELF_POS:
                selfLocation = new LatLng(location.getLatitude(), location.getLongitude());
                new AsyncGetStations(this, selfLocation, 3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            default: break;
        }
    }

    @Override
    public void onGpsStopped(int gpsAction, String error) {
    }


}// StationsActivity
