/*
 * Models one current-weather reading: the JSON constructor and fromJSON parse the same keys into
 * public fields, toJSON writes them back, and copy copies another instance. Nested parts (Sys,
 * WMain, Wind, Clouds, Rain, Snow, the Weather list) are built by their own classes, and each
 * stays null when its key is absent or not of the expected JSON type. Numeric root fields use
 * Long.MIN_VALUE and name uses an empty string to mark missing data. Because toJSON also writes
 * rcvTime, output read back through fromJSON or the constructor keeps it.
 */
package OWM;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentWeather {
    // Instance Variables //
    public long id;
    /**
     * Read from and written to the "rcvTime" key alongside the other root keys; Long.MIN_VALUE
     * when absent.
     */
    public long rcvTime;
    public long dt;
    public String name;
    public LatLng coord;
    /**
     * Null when the JSON lacks a "sys" object; copy and toJSON skip it then.
     */
    public Sys sys;
    public WMain wMain;
    public Wind wind;
    public Clouds clouds;
    /**
     * Null when the "weather" key is missing; may be empty after clear, which empties it in place.
     */
    public List<Weather> weatherList;
    public Rain rain;
    public Snow snow;

    // Constructors //
    public CurrentWeather(){
        // Initialize variables
        this.id = Long.MIN_VALUE;
        this.dt = Long.MIN_VALUE;
        this.name = "";
        this.coord = null;
        this.sys = null;
        this.wMain = null;
        this.wind = null;
        this.clouds = null;
        this.weatherList = null;
        this.rain = null;
        this.snow = null;
        this.rcvTime = Long.MIN_VALUE;
    }
    /**
     * Same parsing as fromJSON; a null argument leaves the defaults set just below.
     */
    public CurrentWeather(JSONObject _cwJSON){
        // Initialize variables
        this.id = Long.MIN_VALUE;
        this.dt = Long.MIN_VALUE;
        this.name = "";
        this.coord = null;
        this.sys = null;
        this.wMain = null;
        this.wind = null;
        this.clouds = null;
        this.weatherList = null;
        this.rain = null;
        this.snow = null;
        this.rcvTime = Long.MIN_VALUE;

        // Parse JSON Object to variables of class
        if (_cwJSON != null){
            // root
            this.id = _cwJSON.optLong("id", Long.MIN_VALUE);
            this.dt = _cwJSON.optLong("dt", Long.MIN_VALUE);
            this.rcvTime = _cwJSON.optLong("rcvTime", Long.MIN_VALUE);
            this.name = _cwJSON.optString("name", "");
            // optString returns the text "null" for a JSON null, so that text is treated as an
            // absent name; a real name spelled "null" is cleared too.
            if (this.name.equals("null")) this.name = "";

            // coord
            JSONObject coordJSON = _cwJSON.optJSONObject("coord");
            if (coordJSON != null){
                // A missing lat or lon falls back to Double.MIN_VALUE, a tiny positive number, so
                // the point sits next to 0 rather than being rejected.
                this.coord = new LatLng(coordJSON.optDouble("lat", Double.MIN_VALUE), coordJSON.optDouble("lon", Double.MIN_VALUE));
            } else {
                this.coord = null;
            }

            // sys
            JSONObject sysJSON = _cwJSON.optJSONObject("sys");
            if (sysJSON != null){
                this.sys = new Sys(sysJSON);
            } else {
                this.sys = null;
            }

            // Weather Main Parameters
            JSONObject wMainJSON = _cwJSON.optJSONObject("main");
            if (wMainJSON != null){
                this.wMain = new WMain(wMainJSON);
            } else {
                this.wMain = null;
            }

            // wind
            JSONObject windJSON = _cwJSON.optJSONObject("wind");
            if (windJSON != null){
                this.wind = new Wind(windJSON);
            } else {
                this.wind = null;
            }

            // clouds
            JSONObject cloudsJSON = _cwJSON.optJSONObject("clouds");
            if (cloudsJSON != null){
                this.clouds = new Clouds(cloudsJSON);
            } else {
                this.clouds = null;
            }

            // weather (list)
            JSONArray weatherJSON = _cwJSON.optJSONArray("weather");
            if (weatherJSON != null){
                // Built only when "weather" is a JSON array; any other type gives null.
                this.weatherList  = Weather.getWeatherList(weatherJSON);
            } else {
                this.weatherList = null;
            }

            // rain
            JSONObject rainJSON = _cwJSON.optJSONObject("rain");
            if (rainJSON != null){
                this.rain = new Rain(rainJSON);
            } else {
                this.rain = null;
            }

            // snow
            JSONObject snowJSON = _cwJSON.optJSONObject("snow");
            if (snowJSON != null){
                this.snow = new Snow(snowJSON);
            } else {
                this.snow = null;
            }
        }
    }

    // Logic Methods //
    public void clear(){
        // Initialize variables
        this.id = Long.MIN_VALUE;
        this.dt = Long.MIN_VALUE;
        this.name = "";
        this.coord = null;
        this.sys = null;
        this.wMain = null;
        this.wind = null;
        this.clouds = null;
        if (this.weatherList != null) this.weatherList.clear();
        this.rain = null;
        this.snow = null;
        this.rcvTime = Long.MIN_VALUE;
    }

    /**
     * Copies the eight WMain fields into a fresh WMain, so later changes to the argument do not
     * reach this object; a null argument leaves the current wMain untouched.
     */
    public void setWMain(WMain _wMain){
        if (_wMain != null) {
            // Built with the no-argument constructor, so any WMain field not copied below keeps
            // that constructor's default.
            this.wMain = new WMain();

            this.wMain.grnd_level = _wMain.grnd_level;
            this.wMain.humidity = _wMain.humidity;
            this.wMain.pressure = _wMain.pressure;
            this.wMain.sea_level = _wMain.sea_level;
            this.wMain.temp = _wMain.temp;
            this.wMain.temp_kf = _wMain.temp_kf;
            this.wMain.temp_max = _wMain.temp_max;
            this.wMain.temp_min = _wMain.temp_min;
        }
    }

    // JSON Methods //
    public void fromJSON(JSONObject _cwJSON){
        if (_cwJSON != null){
            // root
            this.id = _cwJSON.optLong("id", Long.MIN_VALUE);
            this.dt = _cwJSON.optLong("dt", Long.MIN_VALUE);
            this.rcvTime = _cwJSON.optLong("rcvTime", Long.MIN_VALUE);
            this.name = _cwJSON.optString("name", "");
            if (this.name.equals("null")) this.name = "";

            // coord
            JSONObject coordJSON = _cwJSON.optJSONObject("coord");
            // Unlike in the constructor, each else branch here matters: it clears a part left over
            // from the previous data when the new JSON lacks it.
            if (coordJSON != null){
                this.coord = new LatLng(coordJSON.optDouble("lat", Double.MIN_VALUE), coordJSON.optDouble("lon", Double.MIN_VALUE));
            } else {
                this.coord = null;
            }

            // sys
            JSONObject sysJSON = _cwJSON.optJSONObject("sys");
            if (sysJSON != null){
                this.sys = new Sys(sysJSON);
            } else {
                this.sys = null;
            }

            // Weather Main Parameters
            JSONObject wMainJSON = _cwJSON.optJSONObject("main");
            if (wMainJSON != null){
                this.wMain = new WMain(wMainJSON);
            } else {
                this.wMain = null;
            }

            // wind
            JSONObject windJSON = _cwJSON.optJSONObject("wind");
            if (windJSON != null){
                this.wind = new Wind(windJSON);
            } else {
                this.wind = null;
            }

            // clouds
            JSONObject cloudsJSON = _cwJSON.optJSONObject("clouds");
            if (cloudsJSON != null){
                this.clouds = new Clouds(cloudsJSON);
            } else {
                this.clouds = null;
            }

            // weather (list)
            JSONArray weatherJSON = _cwJSON.optJSONArray("weather");
            if (weatherJSON != null){
                this.weatherList  = Weather.getWeatherList(weatherJSON);
            } else {
                this.weatherList = null;
            }

            // rain
            JSONObject rainJSON = _cwJSON.optJSONObject("rain");
            if (rainJSON != null){
                this.rain = new Rain(rainJSON);
            } else {
                this.rain = null;
            }

            // snow
            JSONObject snowJSON = _cwJSON.optJSONObject("snow");
            if (snowJSON != null){
                this.snow = new Snow(snowJSON);
            } else {
                this.snow = null;
            }
        }
    }

    /**
     * Writes the four root fields always, even when they hold their missing markers, and each
     * nested part only when it is non-null.
     */
    public JSONObject toJSON(){
        JSONObject thisJSON = new JSONObject();

        try {
            // root
            thisJSON.accumulate("id", this.id);
            thisJSON.accumulate("dt", this.dt);
            thisJSON.accumulate("rcvTime", this.rcvTime);
            thisJSON.accumulate("name", this.name);

            // coord
            if (this.coord != null) {
                JSONObject coordObj = new JSONObject();
                coordObj.accumulate("lat", this.coord.latitude);
                coordObj.accumulate("lon", this.coord.longitude);
                // The point is written as a nested lat/lon object, the shape the parser reads
                // back.
                thisJSON.accumulate("coord", coordObj);
            }

            // sys
            if (this.sys != null){
                thisJSON.accumulate("sys",this.sys.toJSON());
            }

            // main
            if (this.wMain != null){
                thisJSON.accumulate("main",this.wMain.toJSON());
            }

            // wind
            if (this.wind != null){
                thisJSON.accumulate("wind",this.wind.toJSON());
            }

            // clouds
            if (this.clouds != null){
                thisJSON.accumulate("clouds", this.clouds.toJSON());
            }

            // weather (list)
            if ((this.weatherList != null) && (this.weatherList.size() > 0)) {
                thisJSON.accumulate("weather", Weather.weatherList_toJSON(this.weatherList));
            }

            // rain
            if (this.rain != null){
                thisJSON.accumulate("rain", this.rain.toJSON());
            }

            // snow
            if (this.snow != null){
                thisJSON.accumulate("snow", this.snow.toJSON());
            }
        } catch (JSONException ex){
            // Any JSONException discards the partly built object: the error is logged under tag
            // "111" and null is returned.
            Log.e("111", this.getClass().getName() + " " + ex.toString());
            thisJSON = null;
        }

        return thisJSON;
    }

    // Other Methods //
    public void copy(CurrentWeather _cw){
        if (_cw != null){
            this.id = _cw.id;
            this.dt = _cw.dt;
            this.rcvTime = _cw.rcvTime;
            this.name = _cw.name;
            if (_cw.coord != null){
                this.coord = new LatLng(_cw.coord.latitude, _cw.coord.longitude);
            } else {
                this.coord = null;
            }
            if (_cw.sys != null){
                this.sys = new Sys(_cw.sys);
            } else {
                this.sys = null;
            }
            if (_cw.wMain != null){
                this.wMain = new WMain(_cw.wMain);
            } else {
                this.wMain = null;
            }
            if (_cw.wind != null){
                this.wind = new Wind(_cw.wind);
            } else {
                this.wind = null;
            }
            if (_cw.clouds != null){
                this.clouds = new Clouds(_cw.clouds);
            } else {
                this.clouds = null;
            }
            if (_cw.weatherList != null){
                this.weatherList = Weather.copyWeatherList(_cw.weatherList);
            } else {
                this.weatherList = null;
            }
            if (_cw.rain != null){
                this.rain = new Rain(_cw.rain);
            } else {
                this.rain = null;
            }
            if (_cw.snow != null){
                this.snow = new Snow(_cw.snow);
            } else {
                this.snow = null;
            }
        }
    }
}
