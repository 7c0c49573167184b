package OWM;

import android.content.Context;
import android.os.AsyncTask;

import com.torriren.geoforecast.Main;
import com.google.android.gms.maps.model.LatLng;

import helper.DataStructures;
import helper.Functions;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Fetches current weather and a 16-day daily forecast for a tapped or chosen point into
 * DataStructures.inPlaceWeather, inPlaceForecastDaily and inPlaceWeatherList, then reports to a
 * Main owner. Other owners leave the result there for Main.
 */
public class AsyncGetWeatherByTap extends AsyncTask<Void, Void, Boolean> {

    protected Context context;
    protected WeakReference<Object> objRef;
    protected LatLng coord;
    protected boolean showPoint;

    protected String error;

    // flag to block parallel run AsyncGetWeatherByTap calls
    protected static volatile boolean isRunned;
    // set by the run that claimed isRunned; only that run clears it
    protected boolean runClaimed;

    public AsyncGetWeatherByTap(Object _obj, LatLng _coord, boolean _showPoint) {
        super();

        if ((_obj != null) && (_coord != null)) {
            context = (Context) _obj;
            objRef = new WeakReference<>(_obj);
            coord = _coord;
            showPoint = _showPoint;
        }
    }

    private Main getMain() {
        Object obj = objRef != null ? objRef.get() : null;
        return obj != null && obj.getClass().equals(Main.class) ? (Main) obj : null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        error = "";
        if (getMain() != null) getMain().showProgress(true);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        Main main = getMain();
        if (main != null) {
            main.showProgress(false);
            if (result)
                main.showWeather(true, DataStructures.inPlaceWeather, DataStructures.inPlaceForecastDaily,
                        showPoint, false, error);
            else
                main.showWeather(false, null, null, false, false, error);
        }
        if (objRef != null) {
            objRef.clear();
            objRef = null;
        }

        if (runClaimed) isRunned = false;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        synchronized (AsyncGetWeatherByTap.class) { // the wait and the claim, one run at a time
            if (!OWM_Utils.waitWhile(new OWM_Utils.RunFlag() {
                @Override
                public boolean isRunned() {
                    return isRunned;
                }
            })) return false;

            if (coord == null || !Functions.isOnline(context)) return false;

            isRunned = runClaimed = true;
        }

        JSONObject json = OWM_Utils.getJSON("http://api.openweathermap.org/data/2.5/weather", coord, "", "coord");
        if (json == null || !json.has("coord")) return failed(json);
        JSONObject daily = OWM_Utils.getJSON("http://api.openweathermap.org/data/2.5/forecast/daily", coord, "&cnt=16", "city");
        if (daily == null || !daily.has("city")) return failed(daily);

        DataStructures.inPlaceWeather.clear();
        DataStructures.inPlaceWeather.fromJSON(json);
        DataStructures.inPlaceWeather.rcvTime = System.currentTimeMillis();
        // The point asked for is stored, so markers at that point match it exactly.
        DataStructures.inPlaceWeather.coord = new LatLng(coord.latitude, coord.longitude);
        DataStructures.inPlaceForecastDaily.fromJSON(daily);
        DataStructures.inPlaceForecastDaily.rcvTime = DataStructures.inPlaceWeather.rcvTime;

        CurrentWeather cw = new CurrentWeather();
        cw.copy(DataStructures.inPlaceWeather);
        DataStructures.inPlaceWeatherList.put((long) coord.hashCode(), cw);
        return true;
    }

    /** Keeps the reply's "message" as the error text. */
    private Boolean failed(JSONObject json) {
        if (json != null) {
            error = json.optString("message", "");
            if (error.equals("null")) error = "";
        }
        return false;
    }
}
