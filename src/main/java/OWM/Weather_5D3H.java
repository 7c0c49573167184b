/*
 * Holds a five-day forecast in three-hour steps: city data, status fields and a list of forecast
 * entries. An instance starts empty and is filled by fromJSON, which can be called again. When a
 * new "list" array arrives, the existing list object is cleared and refilled, so its contents are
 * replaced rather than appended to.
 */
package OWM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//Прогноз на 5 дней с интервалом в 3 часа (список)
public class Weather_5D3H {
    public City city;
    public int cod; //internal parameter
    public float message; //внутренний параметр
    public int cnt;// number of lines returned in the list
    public List<Forecast5D3H> forecastWeatherList; //список элементов погоды (с 3-х часовым интервалом)
    public Weather_5D3H() {
        city = null;
        cnt = Integer.MIN_VALUE;
        cod = Integer.MIN_VALUE;
        message = Float.MIN_VALUE;
        forecastWeatherList = null;
    }

    /**
     * A null argument changes nothing. The city is rebuilt from the "city" object, and cod,
     * message and cnt fall back to their MIN_VALUE sentinels when absent.
     */
    public void fromJSON (JSONObject _w5d3hJSON){
        if (_w5d3hJSON == null)
            return;
        city = new City(_w5d3hJSON.optJSONObject("city"));
        cod = _w5d3hJSON.optInt("cod", Integer.MIN_VALUE);
        message = (float)_w5d3hJSON.optDouble("message", Float.MIN_VALUE);
        cnt =  _w5d3hJSON.optInt("cnt", Integer.MIN_VALUE);

        // When "list" is missing or not an array, the previous forecast list is kept unchanged.
        // The loop bound comes from the array length, not from the stored "cnt" field.
        if(_w5d3hJSON.has("list")) {
            JSONArray forecastArr = _w5d3hJSON.optJSONArray("list");
            if ((forecastArr != null)) {
                int cnt = forecastArr.length();
                if(forecastWeatherList==null)
                    forecastWeatherList = new ArrayList<Forecast5D3H>();
                if (forecastWeatherList != null)
                    forecastWeatherList.clear();
                for (int i = 0; i < cnt; i++) {
                    forecastWeatherList.add(new Forecast5D3H(forecastArr.optJSONObject(i)));
                }
            }
        }
    }
}
