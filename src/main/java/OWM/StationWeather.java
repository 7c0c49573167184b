package OWM;

import org.json.JSONObject;

//weather info (для StationLastWeather)
public class StationWeather {
    public boolean precipitation; // явление dasing arrow sleet snow rain
    public boolean descriptor; // спринклерное явление flurry showers thunderstorm
    public boolean intensity; // флаг интенсивности light heavy
    public String obscuration; // обскурация: limited blowing drifting freezing patches shallow partial sky

    public StationWeather(JSONObject _weatherJSON){
        precipitation = false;
        descriptor= false;
        intensity=false;
        obscuration = "";

        // A null object keeps all flags false and obscuration empty.
        if (_weatherJSON!=null) {
            precipitation = _weatherJSON.optBoolean("precipitation", false); // явление dasing arrow sleet snow rain
            descriptor = _weatherJSON.optBoolean("descriptor", false); // спринклерное явление flurry showers thunderstorm
            intensity= _weatherJSON.optBoolean("intensity", false); // интенсивность light heavy
            obscuration = _weatherJSON.optString("obscuration", ""); // обскурация: limited blowing drifting freezing patches shallow partial sky

            // A JSON null comes back from optString as the text "null" and is stored as an empty
            // string. A literal "null" value is stored as empty too.
            if(obscuration.equals("null"))
                obscuration = "";
        }
    }

}
