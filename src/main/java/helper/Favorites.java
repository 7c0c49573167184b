/*
 * Keeps process-wide maps of saved favorites, their weather history lists and their daily
 * forecasts, all keyed by favorite id. It moves them between memory, the database helpers and a
 * JSON file. initFavorites must run first, because the weather and forecast loaders iterate only
 * over ids already in favoritesList. The add and remove methods update the maps and then persist,
 * and removeFavorite leaves history to removeFavoriteHistory.
 */
package helper;

import OWM.CurrentWeather;
import OWM.Weather_Daily;

import android.content.Context;
import android.location.Address;
import android.util.Log;

import com.torriren.geoforecast.Widgets;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Favorites {

    /**
     * These are concurrent maps, so the key-set loops here do not throw if entries change during
     * iteration.
     */
    public static final ConcurrentHashMap<String, Favorite> favoritesList = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, List<CurrentWeather>> favoritesWeatherList = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, Weather_Daily> favoritesForecastList = new ConcurrentHashMap<>();

    /**
     * With _refresh, the map is emptied before the null-context check, so a null context with
     * refresh leaves no favorites.
     */
    static public void initFavorites(Context _c, boolean _refresh) {
        if (_refresh) favoritesList.clear();
        if (_c == null) return;

        DB_Favorites_Helper FDb_helper = new DB_Favorites_Helper(_c);
        // Skips the reload when the map already holds as many entries as the table has rows. This
        // compares counts only, not ids.
        if (favoritesList.size() == FDb_helper.getRowsCount("FavoritesTable")) {
            FDb_helper.close();
            return;
        }

        List<Favorite> fl = FDb_helper.getFavorites();
        FDb_helper.close();
        if (fl != null) {
            for (Favorite fav : fl) {
                // Favorites without an address are geocoded from their location. Those without a
                // location are skipped and never enter the map.
                if (fav.address == null || fav.address.length() == 0) {
                    if (fav.location == null) {
                        Log.e("111", "BadContinue");
                        continue;
                    }
                    Address address = GeoCoder.getAdress(_c, fav.location);
                    if (address != null) {
                        fav.country = address.getCountryName();
                        // Country falls back through locality and then sub-locality, and city
                        // falls back from admin area down to sub-thoroughfare, ending blank. For
                        // example, an address with no country name but a locality uses the
                        // locality as the country.
                        if (fav.country == null || fav.country.length() == 0) fav.country = address.getLocality();
                        if (fav.country == null || fav.country.length() == 0) fav.country = address.getSubLocality();
                        if (fav.country == null || fav.country.length() == 0) fav.country = "";
                        fav.city = address.getAdminArea();
                        if (fav.city == null || fav.city.length() == 0) fav.city = address.getSubAdminArea();
                        if (fav.city == null || fav.city.length() == 0) fav.city = address.getLocality();
                        if (fav.city == null || fav.city.length() == 0) fav.city = address.getSubLocality();
                        if (fav.city == null || fav.city.length() == 0) fav.city = address.getThoroughfare();
                        if (fav.city == null || fav.city.length() == 0) fav.city = address.getSubThoroughfare();
                        if (fav.city == null || fav.city.length() == 0) fav.city = "";
                    }
                    fav.address = GeoCoder.getJsonObjAddress(address);
                }
                // Each loaded entry replaces any in-memory favorite with the same id.
                favoritesList.put(fav.id, fav);
            }
            fl.clear();
        }

        // Reports the resulting favorites count as an analytics screen view.
        Tracker tracker = MyGoogleAnalytics.getTracker(_c);
        if (tracker != null) {
            tracker.setScreenName("FAVORITES COUNT " + favoritesList.size());
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }

    }

    /**
     * For each favorite id, appends the newest stored weather to that id's list. It skips the
     * reading when its dt equals that of the list's last entry, so repeated calls do not duplicate
     * readings.
     */
    static public void initFavoritesWeather(Context _c) {
        if (favoritesList.size() <= 0) return;
        List<CurrentWeather> CWL_tmp;
        DB_WeatherHistory_Helper WHDb_helper = new DB_WeatherHistory_Helper(_c);
        Set<String> keys = favoritesList.keySet();
        CurrentWeather cw;
        CurrentWeather tmpCW;
        for (String key : keys) {
            cw = WHDb_helper.getLastWeather(key);
            if (cw != null) {
                CWL_tmp = favoritesWeatherList.get(key);
                if (CWL_tmp == null) CWL_tmp = new ArrayList<>();
                if (CWL_tmp.size() > 0) {
                    tmpCW = CWL_tmp.get(CWL_tmp.size() - 1);
                    // For example, if the list ends with dt 1000 and the database returns dt 1000
                    // again, nothing is added.
                    if (tmpCW != null && tmpCW.dt == cw.dt) continue;
                }
                CWL_tmp.add(cw);
                if (favoritesWeatherList.containsKey(key)) favoritesWeatherList.replace(key, CWL_tmp);
                else favoritesWeatherList.put(key, CWL_tmp);
            }
        }
        WHDb_helper.close();
    }

    /**
     * Replaces each cached forecast with the stored one, and ids with no stored forecast keep any
     * existing entry.
     */
    static public void initFavoritesForecast(Context _c) {
        if (favoritesList.size() <= 0) return;
        DB_Favorites_Forecast_Helper FFDb_helper = new DB_Favorites_Forecast_Helper(_c);
        Set<String> keys = favoritesList.keySet();
        Weather_Daily wd;
        for (String key : keys) {
            wd = FFDb_helper.getFavoriteForecast(key);
            if (wd != null) favoritesForecastList.put(key, wd);
        }
        FFDb_helper.close();
    }

    /**
     * Sorts every history list in place with the oldest rcvTime first. The context is only checked
     * for null.
     */
    static public void sortFavoritesHistory(Context _c) {
        if (_c == null) return;
        List<CurrentWeather> cwl;
        Set<String> keys = favoritesWeatherList.keySet();
        for (String key : keys) {
            cwl = favoritesWeatherList.get(key);
            if (cwl != null) {
                Collections.sort(cwl, new Comparator<CurrentWeather>() {
                    @Override
                    public int compare(CurrentWeather a, CurrentWeather b) {
                        return a.rcvTime > b.rcvTime ? 1 : (a.rcvTime < b.rcvTime ? -1 : 0);
                    }
                });
                favoritesWeatherList.replace(key, cwl);
            }
        }
    }

    /**
     * Creates a favorite with a fresh UUID at the position, then rewrites the whole map to
     * Favorites.dat as {"list":[...]} rather than to the database. It returns false only for a
     * null context or a null position.
     */
    static public boolean addToFavorites(Context _c, LatLng _pos, CurrentWeather _currentWeather) {
        if (_c == null || _pos == null) return false;

        Favorite fav = new Favorite(_pos);
        // A fresh UUID normally means containsKey is false, so put is used.
        if (favoritesList.containsKey(fav.id)) favoritesList.replace(fav.id, fav);
        else favoritesList.put(fav.id, fav);

        JSONObject jObj = new JSONObject();
        JSONArray jArr = new JSONArray();
        try {
            for (String key: favoritesList.keySet()) {
                Favorite f = favoritesList.get(key);
                // Each entry's toJson needs a non-null location.
                if (f != null) jArr.put(f.toJson());
            }
            jObj.accumulate("list", jArr);
        }
        catch (JSONException e) {}
        Functions.writeData(_c, "Favorites.dat", jObj);

        // Starts the history list with the supplied reading, replacing any list already stored
        // under this id.
        if (_currentWeather != null) {
            List<CurrentWeather> cwl = new ArrayList<>();
            cwl.add(_currentWeather);
            favoritesWeatherList.put(fav.id, cwl);
        }
        return true;
    }

    static public void addFavorite_to_DB(Context _c, Favorite _fav) {
        if (_c == null) return;
        DB_Favorites_Helper FDb_helper = new DB_Favorites_Helper(_c);
        FDb_helper.addFavorite(_fav);
        FDb_helper.close();
    }

    /**
     * Writes every favorite in the map through addFavorite, using one helper instance for the
     * whole batch.
     */
    static public void saveFavorites_DB(Context _c) {
        if (_c == null) return;
        DB_Favorites_Helper FDb_helper = new DB_Favorites_Helper(_c);
        for (String key: favoritesList.keySet()) {
            Favorite fav = favoritesList.get(key);
            FDb_helper.addFavorite(fav);
        }
        FDb_helper.close();
    }

    static public void saveHistory_DB(Context _c, String _favKey, CurrentWeather _cw) {
        if (_c == null || _favKey == null || _favKey.length() == 0 || _cw == null) return;
        DB_WeatherHistory_Helper WHDb_helper = new DB_WeatherHistory_Helper(_c);
        WHDb_helper.addWeather(_favKey, _cw);
        WHDb_helper.close();
    }

    /**
     * Removes the favorite and its forecast from memory, refreshes the weather widgets, then
     * deletes the database row. Its history list stays until removeFavoriteHistory is called.
     */
    static public void removeFavorite(Context _c, String _favID) {
        if (_c == null || _favID == null || _favID.length() == 0) return;

        favoritesList.remove(_favID);
        favoritesForecastList.remove(_favID);

        Widgets.updateCurrentWeatherWidgets(_c);

        DB_Favorites_Helper FDb_helper = new DB_Favorites_Helper(_c);
        FDb_helper.removeFavorite(_favID);
        FDb_helper.close();
    }

    static public void removeFavoriteHistory(Context _c, String _favID) {
        if (_c == null || _favID == null || _favID.length() == 0) return;
        List<CurrentWeather> cwl = favoritesWeatherList.get(_favID);
        // The list is emptied before it is removed, so any caller holding the same list sees it
        // cleared too.
        if (cwl != null) { cwl.clear(); favoritesWeatherList.remove(_favID); }
        DB_WeatherHistory_Helper WHDb_helper = new DB_WeatherHistory_Helper(_c);
        // Deletes the stored history for the id even when no in-memory list existed.
        WHDb_helper.clearHistory(_favID);
        WHDb_helper.close();
    }

}
