/*
 * Describes a weather station: name, type, status, user id, id and coordinates, either left at
 * missing markers (empty name, Integer.MIN_VALUE, null coord) or read from a JSON object.
 */
package OWM;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

public class StationDescription {

    // Instance Variables //
    public String name;
    public int type;
    public int status;
    public int user_id;
    public int id;
    public LatLng coord;

    // Constructors //
    public StationDescription(){
        this.name = "";
        this.id = Integer.MIN_VALUE;
        this.user_id = Integer.MIN_VALUE;
        this.status = Integer.MIN_VALUE;
        this.type = Integer.MIN_VALUE;
        this.coord = null;
    }
    public StationDescription(JSONObject _jObj){
        // Initializes variables
        this.name = "";
        this.id = Integer.MIN_VALUE;
        this.user_id = Integer.MIN_VALUE;
        this.status = Integer.MIN_VALUE;
        this.type = Integer.MIN_VALUE;
        this.coord = null;

        if (_jObj != null){
            this.name = _jObj.optString("name", "");
            if (this.name.equals("null")) this.name = "";
            this.user_id = _jObj.optInt("user_id", Integer.MIN_VALUE);
            this.id = _jObj.optInt("id", Integer.MIN_VALUE);
            this.type = _jObj.optInt("type", Integer.MIN_VALUE);
            this.status = _jObj.optInt("status", Integer.MIN_VALUE);
            JSONObject coordObj = _jObj.optJSONObject("coord");
            // The point is built only when both "lat" and "lon" keys exist; has() is also true for
            // a JSON null, and then optDouble falls back to 0.0, so a null lat with lon 5 gives
            // (0.0, 5.0).
            if ((coordObj != null) && (coordObj.has("lat")) && (coordObj.has("lon"))){
                this.coord = new LatLng(coordObj.optDouble("lat", 0.0), coordObj.optDouble("lon", 0.0));
            } else {
                this.coord = null;
            }
        }
    }
}
