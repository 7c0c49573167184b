/*
 * Holds wind speed, direction in degrees and gust values, and is shared by point and station
 * weather. It has empty, copying and JSON constructors, plus a toJSON that writes the three keys
 * the JSON constructor reads. Missing values are Integer.MIN_VALUE.
 */
package OWM;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

//ветер - общее для разных видов информации (погода на точку и погода на метеостанцию)
public class Wind {
        public int speed = Integer.MIN_VALUE; //скорость ветра
        public int deg = Integer.MIN_VALUE; //направление в градусах
        public int gust = Integer.MIN_VALUE; //"порывистость"

        public Wind(){
            gust = Integer.MIN_VALUE;
            deg = Integer.MIN_VALUE;
            speed = Integer.MIN_VALUE;
        }

        /**
         * A null source keeps the Integer.MIN_VALUE initializers.
         */
        public Wind(Wind _wind){
            if (_wind != null) {
                speed = _wind.speed;
                deg = _wind.deg;
                gust = _wind.gust;
            }
        }

        public Wind(JSONObject _windJSON){
            gust = Integer.MIN_VALUE;
            deg = Integer.MIN_VALUE;
            speed = Integer.MIN_VALUE;

            if (_windJSON!=null) {
                // All three values are read with optInt, so fractional JSON numbers are truncated;
                // for example, a speed of 4.6 is stored as 4.
                speed = _windJSON.optInt("speed", Integer.MIN_VALUE);
                deg = _windJSON.optInt("deg", Integer.MIN_VALUE);
                gust = _windJSON.optInt("gust", Integer.MIN_VALUE);
            }
            return;
        }

        public JSONObject toJSON() {
            final String TAG = "111";

            JSONObject thisJSON = new JSONObject();
            try {
                thisJSON.accumulate("speed", speed);
                thisJSON.accumulate("deg", deg);
                thisJSON.accumulate("gust", gust);
            }
            catch (JSONException jsonExc) {
                String message = getClass().getName()+" "+jsonExc.toString();
                Log.e(TAG, message);
                thisJSON = null;
            }
            return thisJSON;
        }
}
