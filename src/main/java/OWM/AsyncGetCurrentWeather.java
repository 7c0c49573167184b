/*
 * Fetches the current weather and a 16-day daily forecast for one coordinate from OpenWeatherMap
 * on a background thread and caches both in the shared DataStructures.currentWeather and
 * currentForecastDaily. onPreExecute shows progress if the caller is a Main. doInBackground waits
 * for any earlier run holding the static isRunned flag, checks connectivity, claims the flag, and
 * refetches only when the cache is missing, for other coordinates, mismatched or an hour old. Each
 * request tries the APPID keys in turn and reports per-key success or failure to the analytics
 * tracker. onPostExecute hands the cached data or the error to Main and then releases the flag if
 * this run claimed it.
 */
package OWM;

import android.content.Context;
import android.os.AsyncTask;

import com.torriren.geoforecast.Main;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;

import helper.AppConstant;
import helper.DataStructures;
import helper.Functions;
import helper.MyGoogleAnalytics;
import helper.NETUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AsyncGetCurrentWeather extends AsyncTask<Void, Void, Boolean> {

    /**
     * Set by casting the caller, so the caller must be a Context or the constructor throws
     * ClassCastException; used for connectivity checks and the analytics tracker.
     */
    protected Context	context;
    /**
     * Held weakly so the task does not keep the caller alive; cleared and nulled in onPostExecute
     * after the UI callbacks.
     */
    protected WeakReference<Object>		objRef;
    protected LatLng coord;
    protected boolean showWeather;
    protected boolean showPoint;
    protected boolean selfLocation;

    /**
     * Text from the service's "message" field on a failed request, reset to empty in onPreExecute
     * and passed to Main.showWeather.
     */
    protected String  error;
    protected Tracker tracker;

    // flag to block parallel run AsyncGetCurrentWeather calls
    protected static volatile boolean isRunned;
    // set by the run that claimed isRunned; only that run clears it
    protected boolean runClaimed;

    public AsyncGetCurrentWeather(Object _obj, LatLng _coord, boolean _showWeather,
                                  boolean _showPoint, boolean _selfLocation) {
        super();

        // If either argument is null, every field keeps its default; objRef stays null, so
        // onPreExecute and onPostExecute make no UI calls.
        if ( (_obj != null) && (_coord != null) ) {
            context 		= (Context) _obj;
            objRef 			= new WeakReference<>(_obj);
            coord 			= _coord;
            showWeather		= _showWeather;
            showPoint		= _showPoint;
            selfLocation	= _selfLocation;
        }
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        error = "";

        if (objRef != null) {
            Object obj = objRef.get();

            if (obj != null) {
                // Exact class match, so a subclass of Main gets no progress or result callbacks.
                if (obj.getClass().equals(Main.class))
                    ((Main)obj).showProgress(true);
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);

        if(result == true) {

            if (objRef != null) {
                Object obj = objRef.get();
                if (obj != null) {
                    if (obj.getClass().equals(Main.class)) {
                        ((Main)obj).showProgress(false);

                        // showWeather takes precedence; showMyLocation is called only when weather
                        // display is off and selfLocation is set.
                        if(showWeather == true)
                            ((Main)obj).showWeather(true, DataStructures.currentWeather, DataStructures.currentForecastDaily,
                                    showPoint, selfLocation, error);

                        else if (selfLocation == true)
                            ((Main)obj).showMyLocation(coord);
                    }
                }
                // Dropping the reference after the callbacks means a later call on this task
                // cannot reach the caller.
                objRef.clear();
                objRef = null;
            }

        } else {

            if (objRef != null) {
                Object obj = objRef.get();
                if (obj != null) {

                    // On failure showWeather still runs with false, null data and the error text,
                    // and showMyLocation is still called if selfLocation is set.
                    if (obj.getClass().equals(Main.class)) {
                        ((Main)obj).showProgress(false);
                        ((Main)obj).showWeather(false, null, null,
                            false, false, error);

                        if (selfLocation == true)
                            ((Main)obj).showMyLocation(coord);
                    }

                }
                objRef.clear();
                objRef = null;
            }
        }

        // Cleared after the run that claimed it, success or failure, so a task waiting in
        // doInBackground can proceed.
        if (runClaimed) isRunned = false;

        System.gc();
    }

    @Override
    protected Boolean doInBackground(Void... arg0)
    {
        // Lowered priority keeps the network work from competing with the UI thread.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        // Holding the class lock makes the wait, the connectivity check and the claim one step, so
        // two tasks cannot both see isRunned false and both claim it; tasks queue on the lock
        // while one sleeps.
        synchronized (AsyncGetCurrentWeather.class) { // the wait and the claim, one run at a time
            int cnt = 0;
            // Polls at most five times: after five sleeps of ASYNC_TASK_SLEEP the run gives up
            // with false and without claiming; an interrupt skips the count for that pass.
            while(isRunned == true) {
                try {
                    Thread.sleep(AppConstant.ASYNC_TASK_SLEEP);

                    if ( ++cnt >= 5 ) {
                        return false;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Returning here leaves runClaimed false, so onPostExecute will not clear a flag owned
            // by another run.
            if ( Functions.isOnline(context) == false ) {
                return false;
            }

            isRunned = runClaimed = true;
        }

        // Refetches when nothing is cached, the coordinates differ exactly, the weather and
        // forecast receive times differ, or the weather is at least 3,600,000 ms old. Example:
        // same coordinates fetched 59 minutes ago with matching times skips the network and
        // returns true.
        if( (DataStructures.currentWeather.coord == null) || (DataStructures.currentWeather.wMain == null) ||
            (DataStructures.currentWeather.coord.latitude != coord.latitude) ||
            (DataStructures.currentWeather.coord.longitude != coord.longitude) ||
            (DataStructures.currentWeather.rcvTime != DataStructures.currentForecastDaily.rcvTime) ||
            ( (System.currentTimeMillis() - DataStructures.currentWeather.rcvTime) >= 3600 * 1000 ) ) {

            // Holds the last key tried, which names the analytics screen for success or failure.
            String appID = "";

            // Get current weather
            JSONObject json = null;
            // Tries each key in order and stops at the first response containing "coord"; after
            // the loop json is the last response, which may be an error body or null.
            for(int i=0; i < AppConstant.APPID.length; i++) {
                String urlParams = "";
                // With a NaN or null coordinate, lat and lon are left out and the parameters begin
                // with "&units".
                if( (coord != null) && (Double.isNaN(coord.latitude) == false) &&
                    (Double.isNaN(coord.longitude) == false) ) {

                    urlParams += ( "lat=" + String.valueOf(coord.latitude) );
                    urlParams += ( "&lon=" + String.valueOf(coord.longitude) );
                }

                urlParams += "&units=metric";

                appID = AppConstant.APPID[i];
                urlParams += ("&APPID=" + appID);

                try {
                    // Pauses before every request, the first included; an interrupt just cuts the
                    // pause short.
                    Thread.sleep(AppConstant.ASYNC_TASK_NET_SLEEP);
                } catch (InterruptedException e) {
                }

                json = NETUtils.makeUrlConnectionRequestGET("http://api.openweathermap.org/data/2.5/weather", urlParams);

                if( (json != null) && (json.has("coord") == true) ) {
                    break;
                }
            }

            if (json != null) {
                // A response without "coord" is an error body; a literal "null" message is treated
                // as no message.
                if (json.has("coord") == false) {
                    if (json.has("message") == true) {
                        error = json.optString("message", "");
                        if (error.equals("null") == true) {
                            error = "";
                        }
                    }

                    // The tracker is fetched lazily once and reused for every later hit in this
                    // task.
                    if (tracker == null) {
                        tracker = MyGoogleAnalytics.getTracker(context);
                    }
                    if (tracker != null) {
                        tracker.setScreenName(appID + " FAIL");
                        tracker.send(new HitBuilders.AppViewBuilder().build());
                    }

                    return false;
                }
                DataStructures.currentWeather.fromJSON(json);
                DataStructures.currentWeather.rcvTime = System.currentTimeMillis();
                // The cache stores the requested coordinate, not the one the service returns, so
                // the check above compares like with like.
                DataStructures.currentWeather.coord = new LatLng(coord.latitude, coord.longitude);

                if (tracker == null) {
                    tracker = MyGoogleAnalytics.getTracker(context);
                }
                if (tracker != null) {
                    tracker.setScreenName(appID + " SUCCSESS");
                    tracker.send(new HitBuilders.AppViewBuilder().build());
                }

             } else {

                if (tracker == null) {
                    tracker = MyGoogleAnalytics.getTracker(context);
                }
                if (tracker != null) {
                    tracker.setScreenName(appID + " FAIL");
                    tracker.send(new HitBuilders.AppViewBuilder().build());
                }

                return false;
             }


            // Get forecast daily
            json = null;
            // Same key rotation as above, asking for 16 days and treating a response with "city"
            // as success.
            for(int i=0; i < AppConstant.APPID.length; i++) {
                String urlParams = "";

                if( (coord != null) && (Double.isNaN(coord.latitude) == false) &&
                    (Double.isNaN(coord.longitude) == false) ) {

                    urlParams += ( "lat=" + String.valueOf(coord.latitude) );
                    urlParams += ( "&lon=" + String.valueOf(coord.longitude) );
                }

                urlParams += "&units=metric";
                urlParams += "&cnt=16";

                appID = AppConstant.APPID[i];
                urlParams += ("&APPID=" + appID);

                try {
                    Thread.sleep(AppConstant.ASYNC_TASK_NET_SLEEP);
                } catch (InterruptedException e) {
                }

                json = NETUtils.makeUrlConnectionRequestGET("http://api.openweathermap.org/data/2.5/forecast/daily", urlParams);

                if( (json != null) && (json.has("city") == true) ) {
                    break;
                }
            }

            if (json != null) {
                if (json.has("city") == false) {
                    if (json.has("message") == true) {
                        error = json.optString("message", "");
                        if (error.equals("null") == true) {
                            error = "";
                        }
                    }

                    if (tracker == null) {
                        tracker = MyGoogleAnalytics.getTracker(context);
                    }
                    if (tracker != null) {
                        tracker.setScreenName(appID + " FAIL");
                        tracker.send(new HitBuilders.AppViewBuilder().build());
                    }

                    return false;
                }

                if (tracker == null) {
                    tracker = MyGoogleAnalytics.getTracker(context);
                }
                if (tracker != null) {
                    tracker.setScreenName(appID + " SUCCSESS");
                    tracker.send(new HitBuilders.AppViewBuilder().build());
                }

                DataStructures.currentForecastDaily.fromJSON(json);
                // Copying the weather's receive time links the two parts; if this request fails,
                // the weather keeps a newer time than the forecast, so the next run refetches
                // both.
                DataStructures.currentForecastDaily.rcvTime = DataStructures.currentWeather.rcvTime;

            } else {

                if (tracker == null) {
                    tracker = MyGoogleAnalytics.getTracker(context);
                }
                if (tracker != null) {
                    tracker.setScreenName(appID + " FAIL");
                    tracker.send(new HitBuilders.AppViewBuilder().build());
                }

                return false;
            }
        }

        // True both after a fresh fetch and when the cache was still valid.
        return true;
    }
}
