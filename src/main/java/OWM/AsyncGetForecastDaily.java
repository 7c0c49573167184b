/*
 * Downloads one favourite's daily forecast off the UI thread and reports the outcome to a
 * FavoriteActivity. onPreExecute shows that screen's progress. doInBackground waits until no other
 * run of this class holds the static isRunned flag, then claims it. It fetches the forecast,
 * stores the reply with its receive time in the forecast table, and puts the parsed Weather_Daily
 * into Favorites.favoritesForecastList. onPostExecute shows the forecast or a refresh control;
 * only the run that claimed the flag clears it, so a run that gave up cannot release another run's
 * claim.
 */
package OWM;

import android.content.Context;
import android.os.AsyncTask;

import com.torriren.geoforecast.FavoriteActivity;

import helper.DB_Favorites_Forecast_Helper;
import helper.Favorite;
import helper.Favorites;
import helper.Functions;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the 16-day daily forecast of one favorite into Favorites.favoritesForecastList and the
 * forecast table, and reports to a FavoriteActivity owner.
 */
public class AsyncGetForecastDaily extends AsyncTask<Void, Void, Boolean> {

    /**
     * Set only when a non-null owner is passed, and that owner must be a Context or the
     * constructor's cast throws.
     */
    protected Context context;
    protected WeakReference<Object> objRef;
    protected Favorite favorite;

    // flag to block parallel run AsyncGetForecastDaily calls
    protected static volatile boolean isRunned;
    // set by the run that claimed isRunned; only that run clears it
    protected boolean runClaimed;

    /**
     * With a null _obj all three fields stay null, and doInBackground returns false before
     * claiming the flag, because favorite is null.
     */
    public AsyncGetForecastDaily(Object _obj, Favorite _favorite) {
        super();

        if (_obj != null) {
            context = (Context) _obj;
            objRef = new WeakReference<>(_obj);
            favorite = _favorite;
        }
    }

    /**
     * Only an owner whose class is exactly FavoriteActivity (not a subclass) and that is still
     * reachable is returned; any other owner gives null, and the UI calls are skipped.
     */
    private FavoriteActivity getOwner() {
        Object obj = objRef != null ? objRef.get() : null;
        return obj != null && obj.getClass().equals(FavoriteActivity.class) ? (FavoriteActivity) obj : null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (getOwner() != null) {
            getOwner().showForecastProgress(true);
            getOwner().showWeatherForecastRefresh(false);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        FavoriteActivity owner = getOwner();
        // a screen that is closing, as after its favourite is deleted, shows nothing more
        if (owner != null && !owner.isFinishing()) {
            owner.showForecastProgress(false);
            // On success the screen redraws the forecast for favorite.id from the map filled in
            // doInBackground; on failure it offers a manual refresh instead.
            if (result)
                owner.showForecast(true, favorite.id);
            else
                owner.showWeatherForecastRefresh(true);
        }
        if (objRef != null) {
            objRef.clear();
            objRef = null;
        }

        // Clearing here, after the UI update, lets the next waiting run proceed. Runs that
        // returned false before the claim have runClaimed false and leave the flag alone.
        if (runClaimed) isRunned = false;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        // Holding the class lock across the wait and the claim stops two runs from both seeing the
        // flag false and both claiming it. A later run blocks here until the earlier one has set
        // the flag.
        synchronized (AsyncGetForecastDaily.class) { // the wait and the claim, one run at a time
            if (!OWM_Utils.waitWhile(new OWM_Utils.RunFlag() {
                @Override
                public boolean isRunned() {
                    return isRunned;
                }
            })) return false;

            // Checked after the wait but before the claim. Failing here returns false with
            // runClaimed still false.
            if (favorite == null || favorite.location == null || !Functions.isOnline(context)) return false;

            isRunned = runClaimed = true;
        }

        // "&cnt=16" asks for sixteen days. A reply without "city", such as an error object
        // carrying "message", counts as a failure.
        JSONObject json = OWM_Utils.getJSON("http://api.openweathermap.org/data/2.5/forecast/daily", favorite.location, "&cnt=16", "city");
        if (json == null || !json.has("city")) return false;

        Weather_Daily wd = new Weather_Daily();
        wd.fromJSON(json);
        wd.rcvTime = System.currentTimeMillis();
        try {
            // The receive time is written into the JSON itself, so the copy stored in the database
            // keeps it. If the put fails, the JSON is stored without it.
            json.put("rcvTime", wd.rcvTime);
        } catch (JSONException e) {}
        DB_Favorites_Forecast_Helper FFDb_helper = new DB_Favorites_Forecast_Helper(context);
        FFDb_helper.addFavoriteForecast(favorite, json.toString());
        FFDb_helper.close();

        // Done after the database write and keyed by favorite.id, replacing any earlier forecast
        // held for that favourite.
        Favorites.favoritesForecastList.put(favorite.id, wd);
        return true;
    }
}
