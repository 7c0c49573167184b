/*
 * Holds the latest readings of the nearest weather station, built from one JSON object. The JSON
 * constructor reads the "main", "wind", "visibility", "calc" and "rain" sub-objects into their own
 * types, and reads the "clouds" and "weather" arrays into lists. The no-argument constructor, or a
 * null JSON object, leaves every object field null and dt at Long.MIN_VALUE, so callers must check
 * for these before use.
 */
package OWM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//Данные по ближайшей метеостанции
public class StationLastWeather {
    public StationWMain wMain;
    public Wind wind;
    public Visibility visibility;
    public Calc calc;
    public List<StationClouds> clouds;
    public List<StationWeather> stationWeather;
    public Rain rain;
    public long dt = Long.MIN_VALUE;

    public StationLastWeather(){
        wMain = null;
        wind = null;
        visibility = null;
        calc = null;
        clouds = null;
        stationWeather = null;
        rain = null;
        dt = Long.MIN_VALUE;
    }

    /**
     * When the JSON object is non-null, each sub-object is created even if its key is missing. The
     * sub-constructor then receives null from optJSONObject, and StationWMain, Wind and Visibility
     * keep their MIN_VALUE defaults.
     */
    public StationLastWeather(JSONObject _jObj){
        if (_jObj != null) {
            wMain = new StationWMain(_jObj.optJSONObject("main"));
            wind = new Wind(_jObj.optJSONObject("wind"));
            visibility = new Visibility(_jObj.optJSONObject("visibility"));
            calc = new Calc(_jObj.optJSONObject("calc"));

            // A missing or non-array "clouds" value leaves clouds null rather than empty, so null
            // means absent and an empty list means an empty array was sent.
            JSONArray cloudsArr = _jObj.optJSONArray("clouds");
            if (cloudsArr != null) {
                if (clouds == null)
                    clouds = new ArrayList<>();
                clouds.clear();
                // Each element goes through optJSONObject, so an element that is not an object is
                // passed on as null instead of stopping the loop; the weather loop below does the
                // same.
                int cnt = cloudsArr.length();
                for (int i = 0; i < cnt; i++) {
                    clouds.add(new StationClouds(cloudsArr.optJSONObject(i)));
                }
            }
            else
                clouds = null;

            JSONArray stationWeatherArr = _jObj.optJSONArray("weather");
            if (stationWeatherArr != null) {
                if (stationWeather == null)
                    stationWeather = new ArrayList<>();
                stationWeather.clear();
                int cnt = stationWeatherArr.length();
                for (int i = 0; i < cnt; i++) {
                    stationWeather.add(new StationWeather(stationWeatherArr.optJSONObject(i)));
                }
            }
            else
                stationWeather = null;

            rain = new Rain(_jObj.optJSONObject("rain"));

            // dt stays Long.MIN_VALUE when the key is absent.
            dt = _jObj.optLong("dt", Long.MIN_VALUE);
        }
    }

}
