/*
 * Holds the main weather values for a point: current, minimum and maximum temperature, pressure,
 * humidity, sea-level and ground-level pressure, and temp_kf. An instance can be created empty,
 * copied from another instance, or read from a JSON object. toJSON writes all eight fields under
 * the same keys the JSON constructor reads. Every missing value is marked with its type's
 * MIN_VALUE, which callers must compare against before using a field.
 */
package OWM;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

//данные по погоде для точки
public class WMain {
    //атрибуты, которые не пришли, остаются MIN_VALUE
    public double temp = Double.MIN_VALUE; //текущая температура
    public double temp_min = Double.MIN_VALUE; //мин и макс температуры
    public double temp_max = Double.MIN_VALUE;
    public float pressure = Float.MIN_VALUE;
    public int humidity = Integer.MIN_VALUE; //%
    public float sea_level = Float.MIN_VALUE; //atmospheric pressure в масштабе уровня моря
    public float grnd_level = Float.MIN_VALUE; //atmospheric pressure на уровне земли
    public double temp_kf = Double.MIN_VALUE; //внутренний параметр


    public WMain() {
        temp = Double.MIN_VALUE;
        humidity = Integer.MIN_VALUE;
        temp_min = Double.MIN_VALUE;
        temp_max = Double.MIN_VALUE;
        pressure = Float.MIN_VALUE;
        sea_level = Float.MIN_VALUE;
        grnd_level = Float.MIN_VALUE;
        temp_kf = Double.MIN_VALUE;
    }

    /**
     * A null source leaves every field at its MIN_VALUE initializer, the same state the
     * no-argument constructor produces.
     */
    public WMain(WMain _WMain){
        if (_WMain != null) {
            temp = _WMain.temp;
            humidity = _WMain.humidity;
            temp_min = _WMain.temp_min;
            temp_max = _WMain.temp_max;
            pressure = _WMain.pressure;
            sea_level = _WMain.sea_level;
            grnd_level = _WMain.grnd_level;
            temp_kf = _WMain.temp_kf;
        }
    }

    public WMain(JSONObject _wmainJSON){
        temp = Double.MIN_VALUE;
        humidity = Integer.MIN_VALUE;
        temp_min = Double.MIN_VALUE;
        temp_max = Double.MIN_VALUE;
        pressure = Float.MIN_VALUE;
        sea_level = Float.MIN_VALUE;
        grnd_level = Float.MIN_VALUE;
        temp_kf = Double.MIN_VALUE;

        if (_wmainJSON!=null) {
            // optDouble and optInt fall back to the sentinel when a key is missing. Humidity is
            // read with optInt, so a fractional value is truncated; for example, 64.7 gives 64.
            temp = _wmainJSON.optDouble("temp", Double.MIN_VALUE);
            humidity = _wmainJSON.optInt("humidity", Integer.MIN_VALUE);
            temp_min = _wmainJSON.optDouble("temp_min", Double.MIN_VALUE);
            temp_max = _wmainJSON.optDouble("temp_max", Double.MIN_VALUE);
            // The float fields are read as double and narrowed to the nearest float. For example,
            // 1013.25 stays exact, while longer decimals may lose digits.
            pressure = (float) _wmainJSON.optDouble("pressure", Float.MIN_VALUE);
            sea_level = (float) _wmainJSON.optDouble("sea_level", Float.MIN_VALUE);
            grnd_level = (float) _wmainJSON.optDouble("grnd_level", Float.MIN_VALUE);
            temp_kf = _wmainJSON.optDouble("temp_kf", Double.MIN_VALUE);
        }
        return;
    }

    public JSONObject toJSON() {
        final String TAG = "111";

        JSONObject thisJSON = new JSONObject();

        try {
            thisJSON.accumulate("temp", temp);
            thisJSON.accumulate("humidity", humidity);
            thisJSON.accumulate("temp_min", temp_min);
            thisJSON.accumulate("temp_max", temp_max);
            thisJSON.accumulate("pressure", pressure);
            thisJSON.accumulate("sea_level", sea_level);
            thisJSON.accumulate("grnd_level", grnd_level);
            thisJSON.accumulate("temp_kf", temp_kf);
        }
        catch (JSONException jsonExc) {
            String message = getClass().getName()+" "+jsonExc.toString();
            Log.e(TAG, message);
            thisJSON = null;
        }
        return thisJSON;
    }
}
