/*
 * Helpers for the weather client: map API icon codes to drawable ids, turn a wind bearing in
 * degrees into a localized direction string, fetch JSON for a coordinate while rotating through
 * the APPID keys, and poll a RunFlag until another run finishes or a retry limit is hit. getJSON
 * and waitWhile sleep on the calling thread.
 */
package OWM;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.torriren.geoforecast.R;

import helper.AppConstant;
import helper.NETUtils;

import org.json.JSONObject;

public class OWM_Utils {

    // Logic Methods //
    // Maps an OpenWeatherMap icon code to a drawable resource
    public static  int getWeatherConditions_OWM(String _icon){
        int iconInt = R.drawable.ic_26;

        if (_icon != null){
            switch (_icon){
                case "01d": iconInt = R.drawable.ic_32;
                    break;
                case "02d": iconInt = R.drawable.ic_34;
                    break;
                case "03d": iconInt = R.drawable.ic_28;
                    break;
                case "04d": iconInt = R.drawable.ic_26;
                    break;
                case "09d": iconInt = R.drawable.ic_12;
                    break;
                case "10d": iconInt = R.drawable.ic_48;
                    break;
                case "11d": iconInt = R.drawable.ic_4;
                    break;
                case "13d": iconInt = R.drawable.ic_16;
                    break;
                case "50d": iconInt = R.drawable.ic_49;
                    break;
                case "01n": iconInt = R.drawable.ic_31;
                    break;
                case "02n": iconInt = R.drawable.ic_33;
                    break;
                case "03n": iconInt = R.drawable.ic_27;
                    break;
                case "04n": iconInt = R.drawable.ic_26;
                    break;
                case "09n": iconInt = R.drawable.ic_12;
                    break;
                case "10n": iconInt = R.drawable.ic_45;
                    break;
                case "11n": iconInt = R.drawable.ic_4;
                    break;
                case "13n": iconInt = R.drawable.ic_16;
                    break;
                case "50n": iconInt = R.drawable.ic_49;
                    break;
                default: iconInt = R.drawable.ic_na;
                    break;
            }
        } else {
            iconInt = R.drawable.ic_na;
        }

        return iconInt;
    }

    /**
     * Exact 0 or 360, 90, 180 and 270 give the four cardinal strings; any value strictly between
     * them gives the intercardinal one, so 45 gives ne_s and 100 gives se_s. A negative value, one
     * above 360, NaN or a null context returns an empty string.
     */
    public static String getWindDirection(Context _c, float _wind_deg){
        String wd = "";

        if (_c != null) {
            if (_wind_deg == 0 || _wind_deg == 360) {
                wd = _c.getString(R.string.n_s);
            } else if (_wind_deg == 90) {
                wd = _c.getString(R.string.e_s);
            } else if (_wind_deg == 180) {
                wd = _c.getString(R.string.s_s);
            } else if (_wind_deg == 270) {
                wd = _c.getString(R.string.w_s);
            } else if (_wind_deg > 0 && _wind_deg < 90) {
                wd = _c.getString(R.string.ne_s);
            } else if (_wind_deg > 90 && _wind_deg < 180) {
                wd = _c.getString(R.string.se_s);
            } else if (_wind_deg > 180 && _wind_deg < 270) {
                wd = _c.getString(R.string.sw_s);
            } else if (_wind_deg > 270 && _wind_deg < 360) {
                wd = _c.getString(R.string.nw_s);
            }
        }

        return wd;
    }

    /**
     * Asks _url for _coord (metric units, plus _params) with each APPID in turn, 250 ms before
     * each request, and stops at the first reply holding _validKey. Returns the last reply, or
     * null when no request got one.
     */
    public static JSONObject getJSON(String _url, LatLng _coord, String _params, String _validKey) {
        JSONObject json = null;
        // With no APPID entries the loop never runs and null is returned.
        for (int i = 0; i < AppConstant.APPID.length; i++) {
            String urlParams = "";
            // _coord must be non-null; if either coordinate is NaN the lat/lon pair is left out
            // and the query starts with "&units=metric".
            if (!Double.isNaN(_coord.latitude) && !Double.isNaN(_coord.longitude))
                urlParams += "lat=" + String.valueOf(_coord.latitude) + "&lon=" + String.valueOf(_coord.longitude);
            // _params is appended verbatim, so it must start with "&" to form a separate
            // parameter.
            urlParams += "&units=metric" + _params + "&APPID=" + AppConstant.APPID[i];

            try {Thread.sleep(AppConstant.ASYNC_TASK_NET_SLEEP);} catch (InterruptedException e) {}

            json = NETUtils.makeUrlConnectionRequestGET(_url, urlParams);
            // A reply lacking _validKey does not stop the loop, so the next APPID is tried; such a
            // reply is still returned when it is the last one.
            if (json != null && json.has(_validKey))
                break;
        }
        return json;
    }

    /**
     * Waits while another run of a task holds its flag: up to 5 checks 500 ms apart. False when
     * the flag is still held then.
     */
    public static boolean waitWhile(RunFlag _running) {
        int cnt = 0;
        // Returns true at once when the flag is already clear.
        while (_running.isRunned()) {
            try {
                Thread.sleep(AppConstant.ASYNC_TASK_SLEEP);
                // The count rises only after an uninterrupted sleep, and the fifth one returns
                // false without checking the flag again; an interrupted sleep does not count
                // toward the limit.
                if (++cnt >= 5) return false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /** The running flag of a task, as the task reads it. */
    public interface RunFlag {
        boolean isRunned();
    }
}
