/*
 * Fetches the five-day, three-hour forecast for one coordinate from OpenWeatherMap, trying each
 * AppConstant.APPID key until a response has "city". When inPlace is set, the response is parsed
 * into DataStructures.inPlaceForecast. A static flag lets one run at a time proceed. On failure, a
 * Main caller hides its progress and gets showWeather with the service's error message.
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

public class AsyncGetForecast5D3H extends AsyncTask<Void, Void, Boolean> {
    protected WeakReference<Object> objRef;
    protected Tracker tracker;
    protected static volatile boolean isRunned = false;
    // set by the run that claimed isRunned; only that run clears it
    protected boolean runClaimed;
    protected Context context;
    protected LatLng coord;
    protected boolean inPlace;
    protected  boolean showPoint;
    protected String error;

    public AsyncGetForecast5D3H(Object _obj, LatLng _coord, boolean _inPlace, boolean _showPoint) {
        super();
        // Fields are set only when both the caller and the coordinate are given; unlike the
        // favourites tasks, no wake lock is taken.
        if (_obj != null && _coord != null) {
            context = (Context) _obj;
            objRef = new WeakReference<>(_obj);
            coord = _coord;
            inPlace = _inPlace;
            showPoint = _showPoint;
        }
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        error = "";
        if(objRef!=null) {
            Object obj = objRef.get();
            if(obj!=null) {
                if(obj.getClass().equals(Main.class))
                    ((Main)obj).showProgress(true);
            }
        }
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);

        if(success) {
            if(objRef!=null) {
                Object obj = objRef.get();
                if(obj!=null) {
                    if(obj.getClass().equals(Main.class))
                        ((Main) obj).showProgress(false);
                }
                objRef.clear();
                objRef = null;
            }
        }
        else {
            if(objRef!=null) {
                Object obj = objRef.get();
                if(obj!=null) {
                    if(obj.getClass().equals(Main.class)) {
                        ((Main)obj).showProgress(false);
                        ((Main)obj).showWeather(false, null, null, false, false, error);
                    }
                }
                objRef.clear();
                objRef = null;
            }
        }
        // A run that timed out or found the device offline never claimed the flag, so it leaves
        // another run's flag set.
        if (runClaimed) isRunned = false;
        if(context !=null) {

        }
        System.gc();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        synchronized (AsyncGetForecast5D3H.class) { // the wait and the claim, one run at a time
            int timer = 0;
            while(isRunned) try {
                Thread.sleep(AppConstant.ASYNC_TASK_SLEEP);
                if(++timer<5) continue;

                return false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The offline check comes before the claim, so an offline run ends with false without
            // setting the flag.
            if(!Functions.isOnline(context)) return false;

            isRunned = runClaimed = true;
        }

        String appID = "", url = "";
        JSONObject json = null;
        String urlParams = "";

        for(int i=0; i<AppConstant.APPID.length; i++) {
            appID = "";
            urlParams = "";
            // When either coordinate is NaN, lat and lon are left out and the query begins with
            // "&units".
            if (coord!=null && !Double.isNaN(coord.latitude) && !Double.isNaN(coord.longitude)) {
                urlParams += "lat=" + String.valueOf(coord.latitude);
                urlParams += "&lon=" + String.valueOf(coord.longitude);
            }
            urlParams += "&units=metric";
            appID = AppConstant.APPID[i];
            urlParams += "&APPID=" + appID;

            try {Thread.sleep(AppConstant.ASYNC_TASK_NET_SLEEP);} catch (InterruptedException e) {}
            url = "http://api.openweathermap.org/data/2.5/forecast";
            json = NETUtils.makeUrlConnectionRequestGET(url, urlParams);

            if(json != null && json.has("city"))
                break;
        }
        if(json != null) {
            // A reply without "city" ends the run with false and keeps its message for the failure
            // callback.
            if (!json.has("city")) {
                if (json.has("message")) {
                    error = json.optString("message", "");
                    if (error.equals("null")) error = "";
                }
                if (tracker == null) tracker = MyGoogleAnalytics.getTracker(context);
                if (tracker != null) {
                    tracker.setScreenName(appID + " FAIL");
                                tracker.send(new HitBuilders.AppViewBuilder().build());
                }
                return false;
            } else {
                // Without inPlace the reply is checked and reported but not kept anywhere by this
                // class.
                if(inPlace) {
                    DataStructures.inPlaceForecast.fromJSON(json);
                }

                if (tracker == null) tracker = MyGoogleAnalytics.getTracker(context);
                if (tracker != null) {
                    tracker.setScreenName(appID + " SUCCSESS");
                    tracker.send(new HitBuilders.AppViewBuilder().build());
                }
            }
        } else {
            if (tracker == null) tracker = MyGoogleAnalytics.getTracker(context);
            if (tracker != null) {
                tracker.setScreenName(appID + " FAIL");
                tracker.send(new HitBuilders.AppViewBuilder().build());
            }
            // With no response from any key, the run is reported as FAIL with the last key tried
            // and ends with an empty error.
            return false;
        }
        return true;
    }
}
