/*
 * Holds a daily forecast: city data, status fields, a list of daily forecast entries and the time
 * the data was received. An instance starts empty and is filled by fromJSON, which can be called
 * again. When a new "list" array arrives, the existing list is cleared and refilled. A missing
 * "list" leaves the earlier entries in place.
 */
package OWM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//Дневной прогноз
public class Weather_Daily {
    public City city;
    public int cod; //internal parameter
    public float message; //внутренний параметр
    public int cnt;// number of lines returned in the list
    public List<ForecastDaily> forecastWeatherList; //список элементов погоды (с дневным интервалом)
    public long rcvTime = Long.MIN_VALUE; //время получения данных

    public Weather_Daily() {
        city = null;
        cnt = Integer.MIN_VALUE;
        cod = Integer.MIN_VALUE;
        message = Float.MIN_VALUE;
        forecastWeatherList = null;
    }

    /**
     * A null argument changes nothing. Otherwise the city is rebuilt, and the status fields fall
     * back to their MIN_VALUE sentinels when absent.
     */
    public void fromJSON (JSONObject _dailyJSON) {
        if (_dailyJSON == null)
            return;
        // rcvTime is taken from the JSON when present. Otherwise it is set to the current time in
        // milliseconds since the epoch.
        rcvTime = _dailyJSON.optLong("rcvTime", Long.MIN_VALUE);
        if(rcvTime == Long.MIN_VALUE)
            rcvTime = System.currentTimeMillis();
        city = new City(_dailyJSON.optJSONObject("city"));
        cod = _dailyJSON.optInt("cod", Integer.MIN_VALUE);
        message = (float)_dailyJSON.optDouble("message", Float.MIN_VALUE);
        cnt =  _dailyJSON.optInt("cnt", Integer.MIN_VALUE);

        // The loop bound is the array's own length, not the stored "cnt" field, so the list size
        // matches what was actually sent.
        if(_dailyJSON.has("list")) {
            JSONArray forecastArr = _dailyJSON.optJSONArray("list");
            if ((forecastArr != null)) {
                int cnt = forecastArr.length();
                if(forecastWeatherList==null)
                    forecastWeatherList = new ArrayList<ForecastDaily>();
                if (forecastWeatherList != null)
                    forecastWeatherList.clear();
                for (int i = 0; i < cnt; i++) {
                    forecastWeatherList.add(new ForecastDaily(forecastArr.optJSONObject(i)));
                }
            }
        }
    }

}
