/*
 * Combines a station's description, its distance and its last weather, parsed from the "station",
 * "distance" and "last" keys of one JSON object.
 */
package OWM;

import org.json.JSONObject;

public class Station {

    // Instance Variables //
    public StationDescription station_description;
    public float distance;
    public StationLastWeather station_last_weather;

    // Constructors //
    public Station(){
        station_description = null;
        distance = 0;
        station_last_weather = null;
    }
    public Station(JSONObject _jObj){
        // Initializes variables
        this.station_description = null;
        this.distance = 0;
        this.station_last_weather = null;

        if (_jObj != null){
            this.station_description = new StationDescription(_jObj.optJSONObject("station"));
            // Distance is 0 without JSON but Float.MIN_VALUE when the key is missing; the nested
            // constructors get null for absent keys.
            this.distance = (float) _jObj.optDouble("distance", (double) Float.MIN_VALUE);
            this.station_last_weather = new StationLastWeather(_jObj.optJSONObject("last"));
        }
    }
}
