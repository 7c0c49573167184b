/*
 * Holds one saved map location with place text, a min/max threshold pair and an alert switch per
 * weather quantity, a history flag and a timestamp, and converts it to and from org.json objects.
 * The field initializers give thresholds MIN_VALUE markers, but both constructors overwrite them
 * with zero, except when the LatLng constructor gets null and returns early. toJson writes every
 * field, and toJson(LatLng) writes a reset template for a new position. fromJson fills the
 * existing object in place, falling back to the markers for absent numeric keys.
 */
package helper;

import com.google.android.gms.maps.model.LatLng;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Favorite {

    /**
     * This is the map key used by Favorites, and it stays blank until the LatLng constructor or
     * fromJson assigns a UUID.
     */
    public String id = "";
    public LatLng location = null;
    public String description = "";
    public String country = "", city = "", address = "";
    /**
     * The MIN_VALUE markers remain only when a Favorite is built from a null position, or when
     * fromJson finds a key missing or not numeric.
     */
    public float minTemp = Float.MIN_VALUE, maxTemp = Float.MIN_VALUE, minRain = Float.MIN_VALUE, maxRain = Float.MIN_VALUE, minSnow = Float.MIN_VALUE, maxSnow = Float.MIN_VALUE, minWind = Float.MIN_VALUE, maxWind = Float.MIN_VALUE;
    public int minHumidity = Integer.MIN_VALUE, maxHumidity = Integer.MIN_VALUE;
    public float minPressure = Float.MIN_VALUE, maxPressure = Float.MIN_VALUE;
    public int minClouds = Integer.MIN_VALUE, maxClouds = Integer.MIN_VALUE;
    public boolean alertTemp = false, alertRain = false, alertSnow = false, alertWind = false, alertHumidity = false, alertPressure = false, alertClouds = false;
    public boolean history = false;
    /**
     * Holds milliseconds since the epoch, taken at creation and refreshed by toJson(LatLng).
     */
    public long dt = System.currentTimeMillis();

    /**
     * Produces an empty favorite with a blank id and no location, so it cannot go through toJson()
     * until location is set.
     */
    public Favorite() {
        location = null;
        address = description = city = country = id = "";
        maxClouds = minClouds = maxHumidity = minHumidity = 0;
        maxPressure = minPressure = maxWind = minWind = maxTemp = minTemp = maxSnow = minSnow = maxRain = minRain = 0;
        alertClouds = alertPressure = alertHumidity = alertWind = alertTemp = alertSnow = alertRain = false;
        // Constructed favorites start with history true, while fromJson defaults it to false when
        // the key is absent.
        history = true;
        dt = System.currentTimeMillis();
    }

    public Favorite(LatLng _pos) {
        // With a null position every field keeps its initializer: a blank id, a null location and
        // MIN_VALUE thresholds.
        if (_pos == null) return;
        // Each call gets a fresh random id, so two favorites at the same point become distinct
        // entries.
        id = UUID.randomUUID().toString();
        location = new LatLng(_pos.latitude, _pos.longitude);
        address = description = city = country = "";
        maxClouds = minClouds = maxHumidity = minHumidity = 0;
        maxPressure = minPressure = maxWind = minWind = maxTemp = minTemp = maxSnow = minSnow = maxRain = minRain = 0;
        alertClouds = alertPressure = alertHumidity = alertWind = alertTemp = alertSnow = alertRain = false;
        history = true;
        dt = System.currentTimeMillis();
    }

    /**
     * Writes every field under its own name, splitting location into lat and lon. location must be
     * non-null, because location.latitude is read directly and only JSONException is caught. On a
     * fresh object, accumulate acts as a plain put and each key occurs once.
     */
    public JSONObject toJson() {
        JSONObject jObj = new JSONObject();
        if (jObj != null) {
            // If org.json rejects a value, such as a non-finite float, the catch returns the
            // object holding only the keys written before it.
            try {
                jObj.accumulate("id", id);
                jObj.accumulate("lat", location.latitude);
                jObj.accumulate("lon", location.longitude);
                jObj.accumulate("description", description);
                jObj.accumulate("country", country);
                jObj.accumulate("city", city);
                jObj.accumulate("address", address);
                jObj.accumulate("minTemp", minTemp);
                jObj.accumulate("maxTemp", maxTemp);
                jObj.accumulate("minRain", minRain);
                jObj.accumulate("maxRain", maxRain);
                jObj.accumulate("minSnow", minSnow);
                jObj.accumulate("maxSnow", maxSnow);
                jObj.accumulate("minWind", minWind);
                jObj.accumulate("maxWind", maxWind);
                jObj.accumulate("minPressure", minPressure);
                jObj.accumulate("maxPressure", maxPressure);
                jObj.accumulate("minHumidity", minHumidity);
                jObj.accumulate("maxHumidity", maxHumidity);
                jObj.accumulate("minClouds", minClouds);
                jObj.accumulate("maxClouds", maxClouds);
                jObj.accumulate("alertTemp", alertTemp);
                jObj.accumulate("alertRain", alertRain);
                jObj.accumulate("alertSnow", alertSnow);
                jObj.accumulate("alertWind", alertWind);
                jObj.accumulate("alertPressure", alertPressure);
                jObj.accumulate("alertHumidity", alertHumidity);
                jObj.accumulate("alertClouds", alertClouds);
                jObj.accumulate("history", history);
                jObj.accumulate("dt", dt);
            }
            catch(JSONException e) {
            }
        }
        return jObj;
    }

    /**
     * Builds a record for a moved position. It keeps this id and stores the new location and the
     * current time on this object, but writes blank text, zero thresholds, cleared alerts and
     * history true instead of the field values. A null position returns an empty object and leaves
     * this object unchanged.
     */
    public JSONObject toJson(LatLng _latlng) {
        JSONObject jObj = new JSONObject();
        if (_latlng != null) {
            try {
                dt = System.currentTimeMillis();
                location = new LatLng(_latlng.latitude, _latlng.longitude);
                jObj.accumulate("id", id);
                jObj.accumulate("lat", location.latitude);
                jObj.accumulate("lon", location.longitude);
                jObj.accumulate("description", "");
                jObj.accumulate("country", "");
                jObj.accumulate("city", "");
                jObj.accumulate("address", "");
                jObj.accumulate("minTemp", 0);
                jObj.accumulate("maxTemp", 0);
                jObj.accumulate("minRain", 0);
                jObj.accumulate("maxRain", 0);
                jObj.accumulate("minSnow", 0);
                jObj.accumulate("maxSnow", 0);
                jObj.accumulate("minWind", 0);
                jObj.accumulate("maxWind", 0);
                jObj.accumulate("minPressure", 0);
                jObj.accumulate("maxPressure", 0);
                jObj.accumulate("minHumidity", 0);
                jObj.accumulate("maxHumidity", 0);
                jObj.accumulate("minClouds", 0);
                jObj.accumulate("maxClouds", 0);
                jObj.accumulate("alertTemp", false);
                jObj.accumulate("alertRain", false);
                jObj.accumulate("alertSnow", false);
                jObj.accumulate("alertWind", false);
                jObj.accumulate("alertPressure", false);
                jObj.accumulate("alertHumidity", false);
                jObj.accumulate("alertClouds", false);
                jObj.accumulate("history", true);
                jObj.accumulate("dt", dt);
            }
            catch(JSONException e) {
            }
        }
        return jObj;
    }

    /**
     * Overwrites this object's fields from the JSON and returns this same instance, not a copy. It
     * returns null only for a null argument.
     */
    public Favorite fromJson(JSONObject _jObj) {
        if (_jObj == null) return null;
        Favorite tmpFavorite = this;

        tmpFavorite.id = _jObj.optString("id", UUID.randomUUID().toString());
        // A missing, blank or "null" id is replaced with a new random UUID, so the result always
        // has a usable map key.
        if (tmpFavorite.id.equals("null") || tmpFavorite.id.length() == 0) tmpFavorite.id = UUID.randomUUID().toString();

        // location is set only when both the lat and lon keys exist. If either is missing,
        // location is cleared to null, which toJson() cannot serialise.
        if (_jObj.has("lat") && _jObj.has("lon")) tmpFavorite.location = new LatLng(_jObj.optDouble("lat", 0), _jObj.optDouble("lon", 0));
        else tmpFavorite.location = null;
        tmpFavorite.description = _jObj.optString("description", "");
        // Each place field whose text equals "null" is cleared to blank.
        if (tmpFavorite.description.equals("null")) tmpFavorite.description = "";
        tmpFavorite.country = _jObj.optString("country", "");
        if (tmpFavorite.country.equals("null")) tmpFavorite.country = "";
        tmpFavorite.city = _jObj.optString("city", "");
        if (tmpFavorite.city.equals("null")) tmpFavorite.city = "";
        tmpFavorite.address = _jObj.optString("address", "");
        if (tmpFavorite.address.equals("null")) tmpFavorite.address = "";
        // Numeric thresholds fall back to the MIN_VALUE markers when a key is absent or not a
        // number, and doubles are narrowed to float.
        tmpFavorite.minTemp = (float)_jObj.optDouble("minTemp", Float.MIN_VALUE);
        tmpFavorite.maxTemp = (float)_jObj.optDouble("maxTemp", Float.MIN_VALUE);
        tmpFavorite.minRain = (float)_jObj.optDouble("minRain", Float.MIN_VALUE);
        tmpFavorite.maxRain = (float)_jObj.optDouble("maxRain", Float.MIN_VALUE);
        tmpFavorite.minSnow = (float)_jObj.optDouble("minSnow", Float.MIN_VALUE);
        tmpFavorite.maxSnow = (float)_jObj.optDouble("maxSnow", Float.MIN_VALUE);
        tmpFavorite.minWind = (float)_jObj.optDouble("minWind", Float.MIN_VALUE);
        tmpFavorite.maxWind = (float)_jObj.optDouble("maxWind", Float.MIN_VALUE);
        tmpFavorite.minPressure = (float)_jObj.optDouble("minPressure", Float.MIN_VALUE);
        tmpFavorite.maxPressure = (float)_jObj.optDouble("maxPressure", Float.MIN_VALUE);
        tmpFavorite.minHumidity = _jObj.optInt("minHumidity", Integer.MIN_VALUE);
        tmpFavorite.maxHumidity = _jObj.optInt("maxHumidity", Integer.MIN_VALUE);
        tmpFavorite.minClouds = _jObj.optInt("minClouds", Integer.MIN_VALUE);
        tmpFavorite.maxClouds = _jObj.optInt("maxClouds", Integer.MIN_VALUE);
        tmpFavorite.alertTemp = _jObj.optBoolean("alertTemp", false);
        tmpFavorite.alertRain = _jObj.optBoolean("alertRain", false);
        tmpFavorite.alertSnow = _jObj.optBoolean("alertSnow", false);
        tmpFavorite.alertWind = _jObj.optBoolean("alertWind", false);
        tmpFavorite.alertPressure = _jObj.optBoolean("alertPressure", false);
        tmpFavorite.alertHumidity = _jObj.optBoolean("alertHumidity", false);
        tmpFavorite.alertClouds = _jObj.optBoolean("alertClouds", false);
        // A missing history reads as false, unlike the constructors' true, and a missing dt
        // becomes the current time.
        tmpFavorite.history = _jObj.optBoolean("history", false);
        tmpFavorite.dt = _jObj.optLong("dt", System.currentTimeMillis());

        return this;
    }

}
