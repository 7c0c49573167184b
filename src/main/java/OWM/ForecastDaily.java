/*
 * Parses one daily forecast entry from JSON; unlike the current-weather model, wind speed,
 * direction and cloud cover arrive as plain numbers at the root, while temperatures come as a
 * nested object handled by Temp.
 */
package OWM;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForecastDaily{
    // Instance Variables //
    public long dt;
    public Temp temp;
    public float pressure;
    public int humidity;
    public List<Weather> weatherList;
    public float windSpeed;
    public float windDeg;
    public int clouds;

    // Constructors //
    public ForecastDaily(JSONObject _dailyJSON){
        // Initialize variables
        this.dt = Long.MIN_VALUE;
        this.temp = null;
        this.pressure = Float.MIN_VALUE;
        this.humidity = Integer.MIN_VALUE;
        this.weatherList = null;
        this.windSpeed = Float.MIN_VALUE;
        this.windDeg = Float.MIN_VALUE;
        this.clouds = Integer.MIN_VALUE;

        if (_dailyJSON != null){
            // root
            this.dt = _dailyJSON.optLong("dt");
            JSONObject tempJSON = _dailyJSON.optJSONObject("temp");
            if (tempJSON != null){
                this.temp = new Temp(tempJSON);
            } else {
                this.temp = null;
            }
            // Read as a double and narrowed to float; the Float.MIN_VALUE fallback survives the
            // trip through double unchanged.
            this.pressure = (float) _dailyJSON.optDouble("pressure", (double) Float.MIN_VALUE);
            this.humidity = _dailyJSON.optInt("humidity", Integer.MIN_VALUE);

            // weather (list)
            JSONArray weatherJSON = _dailyJSON.optJSONArray("weather");
            if (weatherJSON != null){
                this.weatherList  = Weather.getWeatherList(weatherJSON);
            } else {
                this.weatherList = null;
            }

            this.windSpeed = (float) _dailyJSON.optDouble("speed", (double) Float.MIN_VALUE);
            this.windDeg = (float) _dailyJSON.optDouble("deg", (double) Float.MIN_VALUE);
            // "clouds" is read as a number; if it holds an object, as in the Clouds model, optInt
            // returns the Integer.MIN_VALUE fallback.
            this.clouds = _dailyJSON.optInt("clouds", Integer.MIN_VALUE);
        }
    }
}
