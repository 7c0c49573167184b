/*
 * Represents one weather condition entry (numeric id, main group, description, icon) and converts
 * single entries and lists between org.json and Java objects. getWeatherList turns a JSON array
 * into a list, and copyWeatherList copies a list entry by entry. weatherList_toJSON goes back to a
 * JSON array through each entry's toJSON. Missing text fields become empty strings, and a missing
 * id stays Long.MIN_VALUE.
 */
package OWM;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Weather condition codes
public class Weather {
    public long id = Long.MIN_VALUE;
    public String main = "";
    public String description = "";
    public String icon = "";


    public Weather(){
        id = Long.MIN_VALUE;
        icon = "";
        description = "";
        main = "";
    }

    /**
     * A null source keeps the field initializers: a Long.MIN_VALUE id and empty strings.
     */
    public Weather(Weather _w){
        if (_w != null) {
            id = _w.id;
            main = _w.main;
            description = _w.description;
            icon = _w.icon;
        }
    }

    public Weather(JSONObject weatherJSON){
        id = Long.MIN_VALUE;
        main = "";
        description = "";
        icon = "";

        if (weatherJSON!=null) {
            id = weatherJSON.optLong("id", Long.MIN_VALUE);
            main = weatherJSON.optString("main", "");
            // A JSON null comes back from optString as the text "null", so it is mapped to an
            // empty string; description and icon get the same treatment.
            if(main.equals("null"))
                main = "";
            description = weatherJSON.optString("description", "");
            if(description.equals("null"))
                description = "";
            icon = weatherJSON.optString("icon", "");
            if(icon.equals("null"))
                icon = "";
        }
        return;
    }

    /**
     * Returns null for a null or empty input instead of an empty list. Null entries are skipped,
     * so the copy can be shorter than the source. Each kept entry is a new Weather holding the
     * same field values.
     */
    public static List<Weather> copyWeatherList(List<Weather> _wl) {
        List<Weather> wl = null;

        if ((_wl == null) || (_wl.size() <= 0)) {
            return wl;
        }
        wl = new ArrayList<Weather>();

        for (Weather w:_wl) {
            if(w!=null) {
                wl.add(new Weather(w));
            }
        }
        return wl;
    }

    /**
     * Returns null only when the array itself is null; an empty array gives an empty list.
     * Elements that are not JSON objects are skipped, so an array of an object, a number and an
     * object gives two entries.
     */
    public static List<Weather> getWeatherList(JSONArray _weatherJSON) { //возвращает список weather
        List<Weather> weatherList = null;
        if (_weatherJSON == null) {
            return weatherList;
        }
        weatherList = new ArrayList<Weather>();

        int jLen = _weatherJSON.length();
        for (int i = 0; i < jLen; ++i) {
            JSONObject woJSON = _weatherJSON.optJSONObject(i);
            if (woJSON==null)
                continue;
            Weather w = new Weather(woJSON);
            weatherList.add(w);
        }
        return weatherList;
    }

    public JSONObject toJSON() {
        final String TAG = "111";

        JSONObject thisJSON = new JSONObject();

        try {
            thisJSON.accumulate("id", id);
            thisJSON.accumulate("main", main);
            thisJSON.accumulate("description", description);
            thisJSON.accumulate("icon", icon);
        }
        catch (JSONException jsonExc) {
            String message = getClass().getName()+" "+jsonExc.toString();
            Log.e(TAG, message);
            thisJSON = null;
        }
        return thisJSON;
    }

    /**
     * Returns null for a null list; otherwise the array has one element per list entry, in list
     * order.
     */
    public static JSONArray weatherList_toJSON(List<Weather> _wList) {
        JSONArray listArray = null;
        if (_wList == null) {
            return listArray;
        }
        listArray = new JSONArray();

        for (Weather w:_wList) {
            listArray.put(w.toJSON());
        }
        return listArray;
    }

}
