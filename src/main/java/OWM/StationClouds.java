/*
 * Reads a station's cloud report: distance as an int with Integer.MIN_VALUE when missing, and
 * condition and cumulus as text, with empty string for missing values and for JSON null, which
 * optString renders as "null".
 */
package OWM;

import org.json.JSONObject;

public class StationClouds {
    // Instance Variables //
    public int distance;
    public String condition;
    public String cumulus;

    // Constructors //
    public StationClouds (JSONObject _cloudsJSON){
        // Initialization
        this.distance = Integer.MIN_VALUE;
        this.condition = "";
        this.cumulus = "";

        if (_cloudsJSON != null){
            this.distance = _cloudsJSON.optInt("distance", Integer.MIN_VALUE);
            this.condition = _cloudsJSON.optString("condition", "");
            if (this.condition.equals("null")) this.condition = "";
            this.cumulus = _cloudsJSON.optString("cumulus", "");
            if (this.cumulus.equals("null")) this.cumulus = "";
        }
    }
}
