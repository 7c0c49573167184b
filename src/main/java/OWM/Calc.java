/*
 * Reads three optional derived weather values (dew point, humidex, heat index) from a JSON object;
 * each stays at Float.MIN_VALUE, the smallest positive float, when the object is null or lacks the
 * key.
 */
package OWM;

import org.json.JSONObject;

public class Calc{
    // Instance Variables //
    public float dewpoint;
    public float humidex;
    public float heatindex;

    // Constructors //
    public Calc(JSONObject _calcJSON){
        // Initializes variables
        this.dewpoint = Float.MIN_VALUE;
        this.humidex = Float.MIN_VALUE;
        this.heatindex = Float.MIN_VALUE;

        if (_calcJSON != null){
            this.dewpoint = (float) _calcJSON.optDouble("dewpoint", (double) Float.MIN_VALUE);
            this.humidex = (float) _calcJSON.optDouble("humidex", (double) Float.MIN_VALUE);
            this.heatindex = (float) _calcJSON.optDouble("heatindex", (double) Float.MIN_VALUE);
        }
    }
}
