/*
 * Holds cloud cover (key "all") read from JSON or copied from another Clouds, and writes it back
 * as JSON; Integer.MIN_VALUE marks a missing value.
 */
package OWM;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Clouds {
    // Instance Variables //
    public int all;

    // Constructors //
    public Clouds(){
        this.all = Integer.MIN_VALUE;
    }
    public Clouds(Clouds _clouds){
        this.all = Integer.MIN_VALUE;
        if (_clouds != null){
            this.all = _clouds.all;
        }
    }
    public Clouds(JSONObject _cloudsJSON){
        // Initializes variables
        this.all = Integer.MIN_VALUE;

        if (_cloudsJSON != null){
            this.all = _cloudsJSON.optInt("all", Integer.MIN_VALUE);
        }
    }

    // JSON Methods //
    public JSONObject toJSON(){
        JSONObject thisJSON = new JSONObject();

        try {
            thisJSON.accumulate("all", this.all);
        } catch (JSONException ex){
            // On a JSONException the error is logged under tag "111" and null is returned instead
            // of a partial object, so callers must check for null.
            Log.e("111", this.getClass().getName() + " " + ex.toString());
            thisJSON = null;
        }

        return thisJSON;
    }
}
