/*
 * Holds location details (country code, sunrise and sunset times, population, part of day) and
 * converts them to and from org.json objects. The constructors give an empty instance, a
 * field-by-field copy of another instance, or values parsed from JSON. toJSON writes the same six
 * keys back, so its output can be fed to the JSON constructor again.
 */
package OWM;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

//Sys (actual) (целый блок информации, без которого можно обойтись)
public class Sys {
    public double message = 0.0;
    public String country = ""; //код страны
    public long sunrise = Long.MIN_VALUE; //sunrise (town only), unixtime
    public long sunset = Long.MIN_VALUE; //sunset (town only), unixtime
    public long population = Long.MIN_VALUE; //населенность
    public String pod = ""; //p-part of day {d-day, n-night}

    /**
     * Unlike the JSON constructor, this one sets the numeric fields to 0 rather than
     * Long.MIN_VALUE, so a default instance and one parsed from empty JSON differ.
     */
    public Sys() {
        message = 0.0;
        country = "";
        sunrise = 0;
        sunset = 0;
        population = 0;
        pod = "";
    }

    /**
     * A null source leaves the field initializers in effect: Long.MIN_VALUE for the times and
     * population, and empty strings for the text.
     */
    public Sys(Sys _sys) {
        if (_sys != null) {
            message = _sys.message;
            country = _sys.country;
            sunrise = _sys.sunrise;
            sunset = _sys.sunset;
            population = _sys.population;
            pod = _sys.pod;
        }
    }

    public Sys(JSONObject _sysJSON){
        message = 0.0;
        country = "";
        sunrise = Long.MIN_VALUE;
        sunset = Long.MIN_VALUE;
        population = Long.MIN_VALUE;
        pod = "";

        if (_sysJSON != null) {
            message = _sysJSON.optDouble("message", 0.0);
            country = _sysJSON.optString("country", "");
            // A JSON null comes back from optString as the text "null", so that text is mapped
            // back to an empty string; pod gets the same treatment.
            if(country.equals("null"))
                country = "";
            sunrise = _sysJSON.optLong("sunrise", Long.MIN_VALUE);
            sunset = _sysJSON.optLong("sunset", Long.MIN_VALUE);
            population = _sysJSON.optLong("population", Long.MIN_VALUE);
            pod = _sysJSON.optString("pod", "");
            if(pod.equals("null"))
                pod = "";
        }
        return;
    }

    public JSONObject toJSON() {
        final String TAG = "111";

        JSONObject thisJSON = new JSONObject();
        try {
            thisJSON.accumulate("message", message);
            thisJSON.accumulate("country", country);
            thisJSON.accumulate("sunrise", sunrise);
            thisJSON.accumulate("sunset", sunset);
            thisJSON.accumulate("population", population);
            thisJSON.accumulate("pod", pod);
        }
        catch (JSONException jsonExc) {
            String message = getClass().getName()+" "+jsonExc.toString();
            Log.e(TAG, message);
            thisJSON = null;
        }
        return thisJSON;
    }

}
