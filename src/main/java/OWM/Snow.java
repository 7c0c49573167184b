/*
 * Holds the snowfall amount under JSON key "3h", with Float.MIN_VALUE marking it missing; it can
 * be built empty, copied, or parsed from JSON, and toJSON writes the key back even when it holds
 * the marker, returning null after logging a JSONException.
 */
package OWM;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Snow{
    // Instance Variables //
    public float h3;

    // Constructors //
    public Snow(){
        this.h3 = Float.MIN_VALUE;
    }
    public Snow (Snow _s){
        this.h3 = Float.MIN_VALUE;

        if (_s != null){
            this.h3 = _s.h3;
            }
        }
    public Snow(JSONObject _snowJSON){
        // Initialize variables
        this.h3 = Float.MIN_VALUE;

        if (_snowJSON != null){
            this.h3 = (float) _snowJSON.optDouble("3h", (double) Float.MIN_VALUE);
        }
    }

    // JSON Methods //
    public JSONObject toJSON(){
        JSONObject thisJSON = new JSONObject();

        try {
            thisJSON.accumulate("3h", this.h3);
        } catch (JSONException ex){
            Log.e("111", this.getClass().getName() + " " + ex.toString());
            thisJSON = null;
        }

        return thisJSON;
    }
}
