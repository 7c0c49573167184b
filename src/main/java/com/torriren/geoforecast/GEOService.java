/*
 * Runs as a sticky background service that turns start actions into short location requests and
 * passes each fix to the widget updater or to one static listener. onStartCommand sets the static
 * GPS_STATE for the action and calls getLocation, which registers this service for GPS updates
 * and, unless limited to satellites, network updates. onLocationChanged dispatches on GPS_STATE
 * and then calls stopUsingGPS, which reports GPS_NORMALLY_STOPPED, drops the listener and removes
 * updates. So each request ends after its first fix, except in widget mode, which samples fixes
 * for five seconds. onCreate also starts loading favorites and arms the three alarm chains.
 */
package com.torriren.geoforecast;

import OWM.AsyncUpdateWidgets;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;

import helper.AppConstant;
import helper.AsyncFavoritesInit;
import helper.DataStructures;

@SuppressLint("NewApi")
public class GEOService extends Service implements LocationListener {

    /**
     * Static, so one listener is shared by every instance; stopUsingGPS sets it to null, so a
     * caller has to register it again before each request.
     */
    protected static LocationChangeListener mTrackerListener;
    /**
     * Static mode that onLocationChanged switches on; onStartCommand sets it and getState exposes
     * it.
     */
    private static int GPS_STATE;
    private static int PREV_GPS_STATE;
    /**
     * Context used for system services; stopUsingGPS clears it, and onCreate and onStartCommand
     * set it back to the service.
     */
    private Context gpsContext = null;
    /**
     * Best accuracy seen in widget mode, in metres, where smaller is better; onStartCommand resets
     * it to Float.MAX_VALUE for each widget request.
     */
    protected float lastAccuracy;

    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    Location lastLocation = null;

    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;
    private static final long MIN_TIME_BW_UPDATES = 0;

    protected LocationManager locationManager;
    /**
     * Start of the current request; widget mode measures its five-second window from it, and
     * stopUsingGPS sets it to 0.
     */
    protected long startTime = 0;


    // ********************************** METHODS *************************************

    //***************************************
    public GEOService()
    //***************************************
    {
        gpsContext = this;
        getLocation(false);
    }

    //***************************************
    public GEOService(Context context)
    //***************************************
    {
        this.gpsContext = context;
        getLocation(false);
    }

    //*****************************************************************************
    public static void setLocationChangeListener(LocationChangeListener listener)
    //*****************************************************************************
    {
        mTrackerListener = listener;
    }

    //*****************************************************************************
    public static int getState(){
    //*****************************************************************************

            return GPS_STATE;
    }

    // ///*********************************************************************************
    public boolean gpsEnabled()
    // ///*********************************************************************************
    {
        // Any manager already held is unregistered and dropped first, so checking provider state
        // also cancels updates that are running.
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(GEOService.this);
            } catch (SecurityException e) {
            }
            locationManager = null;
            System.gc();
        }
        locationManager = (LocationManager) this.gpsContext.getSystemService(LOCATION_SERVICE);
        // This reflects only whether the GPS provider is switched on in settings, not whether a
        // fix is available.
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isGPSEnabled;
    }

    // ///*********************************************************************************
    public boolean networkGpsEnabled()
    // ///*********************************************************************************
    {

        if (locationManager != null) {
            try {
                locationManager.removeUpdates(GEOService.this);
            } catch (SecurityException e) {
            }
            locationManager = null;
            System.gc();
        }
        locationManager = (LocationManager) this.gpsContext.getSystemService(LOCATION_SERVICE);
        // As with gpsEnabled, this is the settings state of the network provider, and any running
        // updates have just been removed.
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isNetworkEnabled;
    }

    // ///*********************************************************************************
    public Location getLocation(boolean onlySat)
    // ///*********************************************************************************
      {
        // Cleared first so that null is returned unless a cached fix is found below.
        lastLocation = null;

        // With no context, for example after stopUsingGPS, nothing is requested and null is
        // returned.
        if (gpsContext != null) {
            try {
                // The old registration is removed first so that this listener is not left attached
                // to the manager being replaced.
                if (locationManager != null) {
                    try {
                        locationManager.removeUpdates(GEOService.this);
                    } catch (SecurityException e) {
                    }
                    locationManager = null;
                    System.gc();
                }
                locationManager = (LocationManager) this.gpsContext.getSystemService(LOCATION_SERVICE);
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                // GPS_DISABLED is sent when both providers are off.
                if (!isGPSEnabled && !isNetworkEnabled) {
                    if (mTrackerListener != null) {
                        // no network provider is enabled
                        mTrackerListener.onGpsStopped(AppConstant.GPS_DISABLED, "GPS disabled in settings");
                    }
                } else {
                    startTime = System.currentTimeMillis();
                    if (isGPSEnabled) {
                        if (locationManager != null) {
                            if (lastLocation != null) {
                                lastLocation = null;
                                System.gc();
                            }
                            try {
                                // Zero time and distance thresholds ask for every fix as soon as
                                // the provider produces it.
                                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                                // The cached fix gives callers a position before any new update
                                // arrives.
                                lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            } catch (SecurityException e) {
                            }
                        }
                    }
                    // onlySat true skips the network provider, so updates come only from GPS.
                    if (isNetworkEnabled && !onlySat) {
                        if (locationManager != null) {
                            try {
                                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                                // When both providers are on, a network last-known fix
                                // overwrites the GPS one.
                                Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                if (networkLocation != null) lastLocation = networkLocation;
                            } catch (SecurityException e) {
                            }
                        }
                    }

                    // GPS_NOT_WORKING is sent when no cached fix exists, even though updates may
                    // still arrive later.
                    if(lastLocation == null && mTrackerListener != null)
                        mTrackerListener.onGpsStopped(AppConstant.GPS_NOT_WORKING, "GPS disabled in settings");
                }

            } catch (Exception e) {
                // Other failures are only printed; the method still returns whatever lastLocation
                // holds.
                e.printStackTrace();
            }
        }
        return lastLocation;
    }

    //*****************************************************************************
    public void stopUsingGPS(Context _context)
    //*****************************************************************************
    {
        // This only runs while a LocationManager is held. GPS_NORMALLY_STOPPED is sent once, then
        // the listener is dropped.
        if (locationManager != null) {
            if (mTrackerListener != null)
                mTrackerListener.onGpsStopped(AppConstant.GPS_NORMALLY_STOPPED, "GPS_STOPPED BY INTENT");

            mTrackerListener = null;

            try {
                locationManager.removeUpdates(GEOService.this);
            } catch (SecurityException e) {
            }

            locationManager = null;
            // Without a context, later getLocation calls do nothing until gpsContext is set again.
            gpsContext = null;
            startTime = 0;

            System.gc();
        }
    }

    //*****************************************************************************
    public static void showSettingsAlert(final Context _context)
    //*****************************************************************************
    {
        // A null context shows nothing; AlertDialog needs a context that can show windows, such as
        // an Activity.
        if (_context != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(_context);
            alertDialog.setTitle(_context.getString(R.string.gps_settings_title_s));
            alertDialog.setMessage(_context.getString(R.string.enable_gps_manually_s));
            alertDialog.setPositiveButton("Settings",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system location settings screen so the user can turn a
                            // provider on.
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            _context.startActivity(intent);
                        }
                    });
            alertDialog.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            alertDialog.show();
        }
    }

    @Override
    //*************************************************************************
    public void onLocationChanged(Location location)
    //*************************************************************************
    {
        // A null fix skips the dispatch but still reaches the stop below.
        if (location != null) {

            switch (GPS_STATE) {
                // Initial start: the first fix is sent to the widget updater and also passed to
                // the listener.
                case AppConstant.GPS_STATE_INIT: {
                    //init only
                    new AsyncUpdateWidgets(this, new LatLng(location.getLatitude(), location.getLongitude())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    if (mTrackerListener != null)
                        mTrackerListener.onLocationChanged(location, GPS_STATE);
                    break;
                }
                case AppConstant.GPS_STATE_SELF_POS:{
                    //GET Self position
                    if (mTrackerListener != null)
                        mTrackerListener.onLocationChanged(location, GPS_STATE);
                    break;
                }
                case AppConstant.GPS_STATE_SAT:{
                    //GET Track
                    if (mTrackerListener != null)
                        mTrackerListener.onLocationChanged(location, GPS_STATE);
                    break;
                }
                case AppConstant.GPS_STATE_ALL:{
                    //GET Track
                    if (mTrackerListener != null)
                        mTrackerListener.onLocationChanged(location, GPS_STATE);
                    break;
                }
                case AppConstant.GPS_STATE_UPDATE_WIDGETS:{
                    // Keeps the most accurate fix so far; with fixes of 40 m, 15 m and then 25 m,
                    // lastAccuracy goes from MAX_VALUE to 40 to 15, and the 15 m fix stays in
                    // lastLocation.
                    if(location.getAccuracy() < lastAccuracy) {
                        lastAccuracy = location.getAccuracy();
                        lastLocation = location;
                    }
                    // Once 5000 ms have passed since startTime, the best fix is sent; a fix
                    // arriving after 3 s returns early, and updates keep flowing.
                    if (System.currentTimeMillis() - startTime >= 5000) {
                        if(lastLocation == null)
                            lastLocation = location;

                        new AsyncUpdateWidgets(this, new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else
                        // keep collecting fixes until the sampling window has passed
                        return;

                    break;
                }
                default:{
                    stopUsingGPS(this);
                }
            }
        }
        // Every path except the early return in widget sampling ends here; after the default case
        // has already stopped, this call finds no manager and does nothing.
        stopUsingGPS(this);
    }
    //***********************************************************
    public void onProviderDisabled(String provider)
    //***********************************************************
    {
        // Clears the shared current-weather coordinates, then redraws the widgets from that state.
        DataStructures.currentWeather.coord = null;
        Widgets.updateCurrentWeatherWidgets(this.gpsContext);
    }

    //***********************************************************
    public void onProviderEnabled(String provider)
    //***********************************************************
    {
    }

    //***********************************************************
    public void onStatusChanged(String provider, int status, Bundle extras)
    //***********************************************************
    {
    }

    //***********************************************************
    public IBinder onBind(Intent intent)
    //***********************************************************
    {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    //***********************************************************
    public void onCreate()
    //***********************************************************
    {

        super.onCreate();
        gpsContext = this;

        // Favorites are loaded in the background, with refresh true, each time the service is
        // created.
        new AsyncFavoritesInit(gpsContext, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Alarm setup runs on a low-priority thread, so onCreate returns without waiting for the
        // AlarmManager calls.
        new Thread(new Runnable() {
            //*****************************************************************************
            public void run()
            //*****************************************************************************
            {
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                Context context = gpsContext;
                if (context == null)
                    gpsContext = context = getApplicationContext();

                if (context != null) {
                    AlarmManagerBroadcastReceiver.SetServiceAlarm_12HR(context);
                    AlarmManagerBroadcastReceiver.SetServiceAlarm_1HR(context);
                    AlarmManagerBroadcastReceiver.SetServiceAlarm_3HR(context);
                }
            }
        }).start();
    }

    //***********************************************************
    public void onDestroy()
    //***********************************************************
    {
        stopUsingGPS(this);
        super.onDestroy();
    }

    //*************************************************************************
    public int onStartCommand(Intent intent, int flags, int startId)
    //*************************************************************************
    {
        // stopUsingGPS may have cleared the context, so it is restored before any request.
        gpsContext = this;

        if (intent != null) {
            String action = intent.getAction();
            // A start with an empty or missing action only stops location work.
            if (action == null || action.length() == 0) {
                stopUsingGPS(this);
            } else {

                PREV_GPS_STATE = GPS_STATE;
                if (action.equals("GPS_Init")) {
                    GPS_STATE = AppConstant.GPS_STATE_INIT;

                    // The refresh extra defaults to false; the boot path in the alarm receiver
                    // sets it to true.
                    new AsyncFavoritesInit(gpsContext, intent.getBooleanExtra("refresh", false)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    getLocation(false);
                }else if (action.equals("GPS_UpdateWidgets")) {
                    GPS_STATE = AppConstant.GPS_STATE_UPDATE_WIDGETS;
                    // Resetting the threshold lets the first widget fix replace the cached one.
                    lastAccuracy = Float.MAX_VALUE;
                    getLocation(false);
                } else if (action.equals("GPS_GetSelfPos")) {
                    GPS_STATE = AppConstant.GPS_STATE_SELF_POS;
                    getLocation(false);

                } else if (action.equals("GPS_GetTrack")) {
                    Bundle b = intent.getExtras();
                    if (b != null) {
                        // true selects GPS_STATE_SAT, GPS only. false selects GPS_STATE_ALL, both
                        // providers. The default is true.
                        boolean mode = b.getBoolean("GPS_UseSat", true);
                        // GPS_STATE is set after getLocation; updates are delivered through this
                        // thread's looper, so none is handled before onStartCommand returns.
                        getLocation(mode);
                        if (mode)
                            GPS_STATE = AppConstant.GPS_STATE_SAT;
                        else
                            GPS_STATE = AppConstant.GPS_STATE_ALL;
                    } else {
                        // Without extras both providers are used.
                        getLocation(false);
                        GPS_STATE = AppConstant.GPS_STATE_ALL;
                    }

                } else if (action.equals("GPS_STOP")) {
                    // GPS_STATE_STOPPED reaches the default case in onLocationChanged, which stops
                    // updates again.
                    GPS_STATE = AppConstant.GPS_STATE_STOPPED;
                    stopUsingGPS(this);
                }

            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand with a null intent, skipped by the check above.
        return START_STICKY;
    }

    //****************************************
    public interface LocationChangeListener
    //************************************
    {
        /**
         * Receives each dispatched fix together with the state that produced it.
         */
        void onLocationChanged(Location location, int gpsState);

        /**
         * Receives a stop reason from this class: GPS_DISABLED, GPS_NOT_WORKING or
         * GPS_NORMALLY_STOPPED, each with a message.
         */
        void onGpsStopped(int gpsState, String message);
    }
    //****************************************
}
