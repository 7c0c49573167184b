/*
 * Holds one forecast day's temperatures (day, minimum, maximum, night, evening, morning) read from
 * a JSON object.
 */
package OWM;

import org.json.JSONObject;

public class Temp { //temperature info
    public float day;
    public float min;
    public float max;
    public float night;
    public float eve;
    public float morn;

    /**
     * Every field starts at Float.MIN_VALUE, the smallest positive float rather than a negative
     * value. A field keeps that value when the object is null or its key is absent. Values are
     * copied as given, with no unit conversion.
     */
    public Temp(JSONObject _tempJSON){
        day = Float.MIN_VALUE;
        min = Float.MIN_VALUE;
        max = Float.MIN_VALUE;
        night = Float.MIN_VALUE;
        eve = Float.MIN_VALUE;
        morn = Float.MIN_VALUE;

        if (_tempJSON != null) {
            day = (float) _tempJSON.optDouble("day", Float.MIN_VALUE);
            min = (float) _tempJSON.optDouble("min", Float.MIN_VALUE);
            max = (float) _tempJSON.optDouble("max", Float.MIN_VALUE);
            night = (float) _tempJSON.optDouble("night", Float.MIN_VALUE);
            eve = (float) _tempJSON.optDouble("eve", Float.MIN_VALUE);
            morn = (float) _tempJSON.optDouble("morn", Float.MIN_VALUE);
        }
    }
}
