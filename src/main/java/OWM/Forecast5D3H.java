/*
 * Parses one forecast entry from JSON into public fields: timestamp, main readings, Weather list,
 * clouds, wind, rain, snow, sys and a text timestamp. Each nested part is built by its own class
 * and stays null when its key is absent or not the expected JSON type; this class offers no
 * conversion back to JSON.
 */
package OWM;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Forecast5D3H{
    // Instance Variables //
    public long dt;
    public WMain main;
    public List<Weather> weatherList;
    public Clouds clouds;
    public Wind wind;
    public Rain rain;
    public Snow snow;
    public Sys sys;
    public String dt_txt;
    // Constructors //
    public Forecast5D3H (JSONObject _f5d3hJSON){
        // Initialize variables
        this.dt = Long.MIN_VALUE;
        this.main = null;
        this.weatherList = null;
        this.clouds = null;
        this.wind = null;
        this.rain = null;
        this.snow = null;
        this.sys = null;
        this.dt_txt = "";

        if (_f5d3hJSON != null){
            // root
            this.dt = _f5d3hJSON.optLong("dt");

            // Weather Main Parameters
            JSONObject mainJSON = _f5d3hJSON.optJSONObject("main");
            if (mainJSON != null){
                this.main = new WMain(mainJSON);
            } else {
                this.main = null;
            }

            // weather (list)
            JSONArray weatherJSON = _f5d3hJSON.optJSONArray("weather");
            if (weatherJSON != null){
                // Only a JSON array is accepted; any other type under "weather" leaves the list
                // null.
                this.weatherList  = Weather.getWeatherList(weatherJSON);
            } else {
                this.weatherList = null;
            }

            // clouds
            JSONObject cloudsJSON = _f5d3hJSON.optJSONObject("clouds");
            if (cloudsJSON != null){
                this.clouds = new Clouds(cloudsJSON);
            } else {
                this.clouds = null;
            }

            // wind
            JSONObject windJSON = _f5d3hJSON.optJSONObject("wind");
            if (windJSON != null){
                this.wind = new Wind(windJSON);
            } else {
                this.wind = null;
            }

            // rain
            JSONObject rainJSON = _f5d3hJSON.optJSONObject("rain");
            if (rainJSON != null){
                this.rain = new Rain(rainJSON);
            } else {
                this.rain = null;
            }

            // snow
            JSONObject snowJSON = _f5d3hJSON.optJSONObject("snow");
            if (snowJSON != null){
                this.snow = new Snow(snowJSON);
            } else {
                this.snow = null;
            }

            // sys
            JSONObject sysJSON = _f5d3hJSON.optJSONObject("sys");
            if (sysJSON != null){
                this.sys = new Sys(sysJSON);
            } else {
                this.sys = null;
            }

            // dt_txt
            this.dt_txt = _f5d3hJSON.optString("dt_txt", "");
            // The text "null" comes from a JSON null through optString and is mapped to empty, as
            // with names elsewhere.
            if (this.dt_txt.equals("null")) this.dt_txt = "";
        }
    }
}
