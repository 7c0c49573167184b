/*
 * Builds a city record from a JSON object: id, name, coordinates, country, population and a nested
 * Sys. A null object leaves every field at its default.
 */
package OWM;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

public class City{
    // Instance Variables //
    public long id;
    public String name;
    public LatLng coord;
    public String country;
    public long population;
    public Sys sys;

    // Constructors //
    public City(JSONObject _cityJSON){
        // Initialize variables
        this.id = Long.MIN_VALUE;
        this.name = "";
        this.coord = null;
        this.country = "";
        // Population defaults to 0 here, but to Long.MIN_VALUE when the object exists and lacks
        // the key.
        this.population = 0;
        this.sys = null;

        if (_cityJSON != null){
            this.id = _cityJSON.optLong("id", Long.MIN_VALUE);
            this.name = _cityJSON.optString("name", "");
            // optString turns a JSON null into the text "null", so that text is mapped back to
            // empty.
            if (this.name.equals("null")) this.name = "";
            JSONObject cityJSON_COORD = _cityJSON.optJSONObject("coord");
            if (cityJSON_COORD != null){
                this.coord = new LatLng(cityJSON_COORD.optDouble("lat", Double.MIN_VALUE),
                        cityJSON_COORD.optDouble("lon", Double.MIN_VALUE));
            }
            this.country = _cityJSON.optString("country", "");
            if (this.country.equals("null")) this.country = "";
            this.population = _cityJSON.optLong("population", Long.MIN_VALUE);
            this.sys = new Sys(_cityJSON.optJSONObject("sys"));
        }
    }
}
