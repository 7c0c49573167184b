/*
 * Fetches current weather for one favorite location on a background thread and records it in
 * Favorites.favoritesWeatherList under the favorite's id. A static isRunned flag, claimed under
 * the class lock, keeps runs one at a time, and the first run loads stored favorites weather when
 * the map is empty. A fetch is skipped when the latest stored reading is under an hour old or the
 * device is offline. With history on, each reading is appended and saved to the database;
 * otherwise it replaces the list. onPostExecute updates the FavoriteActivity progress and refresh
 * controls and releases the flag.
 */
package OWM;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torriren.geoforecast.FavoriteActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import helper.AppConstant;
import helper.Favorite;
import helper.Favorites;
import helper.Functions;
import helper.MyGoogleAnalytics;
import helper.NETUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AsyncGetFavoriteWeather extends AsyncTask<Void, Void, Boolean> {

    /**
     * Cast from the caller in the constructor, so the caller must be a Context; used for loading,
     * sorting and saving favorites and for the tracker.
     */
    protected Context    context;
    protected WeakReference<Object> objRef;

    protected Favorite 	favorite;

    protected String  error;
    protected Tracker tracker;

    // flag to block parallel run AsyncGetFavoriteWeather calls
    protected static volatile boolean isRunned;
    // set by the run that claimed isRunned; only that run clears it
    protected boolean runClaimed;

    /**
     * A null favorite is accepted; doInBackground then only re-sorts history and reports success.
     */
    public AsyncGetFavoriteWeather(Object _obj, Favorite _favorite) {
        super();

        if (_obj != null) {
            context 		= (Context) _obj;
            objRef 			= new WeakReference<>(_obj);
            favorite 		= _favorite;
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
                // While running, the progress indicator is shown and the refresh control hidden.
                if (obj.getClass().equals(FavoriteActivity.class)) {
                    ((FavoriteActivity) obj).showWeatherProgress(true);
                    ((FavoriteActivity) obj).showWeatherRefresh(false);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);

        if (result == true) {
            if (objRef != null) {
                Object obj = objRef.get();
                if (obj != null) {
                    if (obj.getClass().equals(FavoriteActivity.class)) {

                        ((FavoriteActivity) obj).showWeather(true, favorite != null ? favorite.id : "");
                        ((FavoriteActivity) obj).showWeatherProgress(false);
                        ((FavoriteActivity) obj).showWeatherRefresh(false);
                    }
                }

                objRef.clear();
                objRef = null;
            }

        } else {
            // On failure the refresh control is shown so the user can retry.
            if (objRef != null) {
                Object obj = objRef.get();
                if (obj != null) {
                    if (obj.getClass().equals(FavoriteActivity.class)) {
                        ((FavoriteActivity) obj).showWeather(false, "");
                        ((FavoriteActivity) obj).showWeatherProgress(false);
                        ((FavoriteActivity) obj).showWeatherRefresh(true);
                    }
                }

                objRef.clear();
                objRef = null;
            }
        }

        // Only the run that claimed the flag clears it, whatever the result.
        if (runClaimed) isRunned = false;
        System.gc();
    }

    @Override
    protected Boolean doInBackground(Void... arg0)
    {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        synchronized (AsyncGetFavoriteWeather.class) { // the wait and the claim, one run at a time
            int cnt = 0;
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

            // Loading inside the lock means only one run fills an empty map.
            if(Favorites.favoritesWeatherList.size() == 0) {
                Favorites.initFavoritesWeather(context);
            }

            isRunned = runClaimed = true;
        }

        // Without a favorite or location no request is made; history is still re-sorted.
        if ((favorite == null) || (favorite.location == null)) {
            Favorites.sortFavoritesHistory(context);
            return true;
        }

        // The last list entry is the newest reading, since new readings are appended.
        List<CurrentWeather> cwl = Favorites.favoritesWeatherList.get(favorite.id);
        if( (cwl != null) && (cwl.size() > 0) ) {
            CurrentWeather favCW = cwl.get(cwl.size()-1);

            // The && binds first: skip when the newest reading is non-null and under 3,600,000 ms
            // old, or whenever the device is offline.
            if( (favCW != null) &&
                ( (System.currentTimeMillis() - favCW.rcvTime) < 3600*1000 ) ||
                ( Functions.isOnline(context) == false ) ) {

                // skip run this weather request
                try {
                    Thread.sleep(AppConstant.ASYNC_TASK_SLEEP);
                } catch (InterruptedException e) {
                }

                Log.e("111", getClass().getName() + " SKIP " + favorite.id);
                return true;
            }
        }

        String appID = "";

        JSONObject json = null;
        // Tries each key in order and stops at the first response containing "weather"; json ends
        // as the last response or null.
        for(int i=0; i < AppConstant.APPID.length; i++) {
            String urlParams = "";
            // A NaN coordinate leaves lat and lon out of the query.
            if( (Double.isNaN(favorite.location.latitude) == false) &&
                (Double.isNaN(favorite.location.longitude) == false) ) {

                urlParams += ( "lat=" + String.valueOf(favorite.location.latitude) );
                urlParams += ( "&lon=" + String.valueOf(favorite.location.longitude) );
            }

            urlParams += "&units=metric";

            appID = AppConstant.APPID[i];
            urlParams += ("&APPID=" + appID);

            try {
                Thread.sleep(AppConstant.ASYNC_TASK_NET_SLEEP);
            } catch (InterruptedException e) {
            }

            json = NETUtils.makeUrlConnectionRequestGET("http://api.openweathermap.org/data/2.5/weather", urlParams);

            if( (json != null) && (json.has("weather") == true) ) {
                break;
            }
        }

        if (json != null) {

            // A response without "weather" is an error body; its message becomes error, with a
            // literal "null" treated as empty.
            if (json.has("weather") == false) {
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

            // Get favorite current weather
            CurrentWeather favCW = new CurrentWeather();
            favCW.fromJSON(json);
            favCW.rcvTime = System.currentTimeMillis();

            // Only a reading whose main block parsed is stored; otherwise nothing changes, yet the
            // run still returns true.
            if (favCW.wMain != null) {
                // History mode appends to the list and also writes the reading to the database.
                if (favorite.history == true) {

                    List<CurrentWeather> cwl_t = Favorites.favoritesWeatherList.get(favorite.id);
                    if (cwl_t != null) {
                        if (cwl_t.size() > 0) {
                            CurrentWeather cw_t = cwl_t.get(cwl_t.size() - 1);

                            // to avoid duplicates of weather
                            if ((cw_t != null) && (cw_t.dt == favCW.dt)) {
                                // Example: if the stored and new readings both have dt 1000, the
                                // new one gets the current time in seconds, so history rows stay
                                // distinct.
                                favCW.dt = System.currentTimeMillis() / 1000;
                            }
                        }

                        // update list of history weather
                        cwl_t.add(favCW);
                        // The list was already changed in place; replace writes the same list back
                        // under the id.
                        Favorites.favoritesWeatherList.replace(favorite.id, cwl_t);

                    } else {
                        cwl_t = new ArrayList<>();
                        cwl_t.add(favCW);
                        Favorites.favoritesWeatherList.put(favorite.id, cwl_t);
                    }

                    // add history weather row in DB
                    Favorites.saveHistory_DB(context, favorite.id, favCW);
                } else {
                    // Without history only the newest reading is kept, as a one-element list.
                    Favorites.favoritesWeatherList.remove(favorite.id);

                    List<CurrentWeather> cwl_t = new ArrayList<>();
                    cwl_t.add(favCW);
                    Favorites.favoritesWeatherList.put(favorite.id, cwl_t);
                }
            }

        } else {
            // A null response is tracked as a failure but falls through to the sort and returns
            // true.
            if (tracker == null) {
                tracker = MyGoogleAnalytics.getTracker(context);
            }
            if (tracker != null) {
                tracker.setScreenName(appID + " FAIL");
                tracker.send(new HitBuilders.AppViewBuilder().build());
            }
        }

        // Runs after every path that reaches here, so the favorites history order reflects the new
        // reading.
        Favorites.sortFavoritesHistory(context);
        return true;
    }
}
