/*
 * Reads a visibility distance and its prefix from JSON. Double.MIN_VALUE and Float.MIN_VALUE mark
 * values that were absent or whose object was null.
 */
package OWM;

import org.json.JSONObject;

//visibility (для StationLastWeather)
public class Visibility {
    public double distance;
    public float prefix;

    public Visibility(JSONObject _visibilityJSON){
        distance = Double.MIN_VALUE;
        prefix = Float.MIN_VALUE;

        if (_visibilityJSON!=null) {
            distance = _visibilityJSON.optDouble("distance", Double.MIN_VALUE);
            prefix = (float) _visibilityJSON.optDouble("prefix", Float.MIN_VALUE);
        }
    }

}
