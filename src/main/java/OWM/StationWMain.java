/*
 * Reads a station's temperature, pressure and humidity from JSON, converting the temperature and
 * treating out-of-range values as missing. Absent values keep their type's MIN_VALUE.
 */
package OWM;

import org.json.JSONObject;

//данные с метеостанции (актуально для StationLastWeather)
public class StationWMain {
    public float temp;
    public float pressure;
    public int humidity;

    public StationWMain(JSONObject _wMainJSON){
        temp = Float.MIN_VALUE;
        pressure = Float.MIN_VALUE;
        humidity = Integer.MIN_VALUE;

        if (_wMainJSON!=null) {
            temp = (float) _wMainJSON.optDouble("temp", Float.MIN_VALUE); //Kelvin
            temp = Convertation.toCelsius(temp);
            // A converted reading of 150 or more, or -150 or less, is replaced by the
            // Float.MIN_VALUE sentinel.
            if((temp<=-150)||(temp>=150))
                temp = Float.MIN_VALUE;
            pressure = (float) _wMainJSON.optDouble("pressure", Float.MIN_VALUE); //hpa
            humidity = _wMainJSON.optInt("humidity", Integer.MIN_VALUE); //%
        }
    }

}
