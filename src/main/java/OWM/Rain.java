/*
 * Holds rainfall amounts for the last 1, 3 and 24 hours and for today, keyed "1h", "3h", "24h" and
 * "today" in JSON; it can be built empty, copied from another Rain, or parsed from JSON, and
 * written back with toJSON. Float.MIN_VALUE marks each missing amount.
 */
package OWM;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Rain{
    // Instance Variables //
    public float h1;
    public float h3;
    public float h24;
    public float today;

    // Constructors //
    public Rain(){
        this.today = Float.MIN_VALUE;
        this.h24 = Float.MIN_VALUE;
        this.h3 = Float.MIN_VALUE;
        this.h1 = Float.MIN_VALUE;
    }
    /**
     * A null source leaves all four amounts at the marker.
     */
    public Rain (Rain _r){
        this.today = Float.MIN_VALUE;
        this.h24 = Float.MIN_VALUE;
        this.h3 = Float.MIN_VALUE;
        this.h1 = Float.MIN_VALUE;

        if (_r != null){
            this.h1 = _r.h1;
            this.h3 = _r.h3;
            this.h24 = _r.h24;
            this.today = _r.today;
        }
    }
    public Rain(JSONObject _rainJSON){
        // Initialize variables
        this.today = Float.MIN_VALUE;
        this.h24 = Float.MIN_VALUE;
        this.h3 = Float.MIN_VALUE;
        this.h1 = Float.MIN_VALUE;

        if (_rainJSON != null){
            this.h1 = (float) _rainJSON.optDouble("1h", (double) Float.MIN_VALUE);
            this.h3 = (float) _rainJSON.optDouble("3h", (double) Float.MIN_VALUE);
            this.h24 = (float) _rainJSON.optDouble("24h", (double) Float.MIN_VALUE);
            this.today = (float) _rainJSON.optDouble("today", (double) Float.MIN_VALUE);
        }
    }

    // JSON Methods //
    public JSONObject toJSON(){
        JSONObject thisJSON = new JSONObject();

        try {
            thisJSON.accumulate("1h", this.h1);
            thisJSON.accumulate("3h", this.h3);
            thisJSON.accumulate("24h", this.h24);
            thisJSON.accumulate("today", this.today);
        } catch (JSONException ex){
            Log.e("111", this.getClass().getName() + " " + ex.toString());
            thisJSON = null;
        }

        return thisJSON;
    }
}
