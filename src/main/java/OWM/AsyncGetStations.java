/*
 * Looks up the weather stations nearest a point. doInBackground sends the point, the wanted count
 * and the key to the stations endpoint and parses the reply as a JSON array of Station objects.
 * onPostExecute hands that list, or null on any failure, to the owner if it is a StationsActivity
 * or WeatherStationsSearchActivity. The owner is held through a weak reference that is cleared
 * after delivery.
 */
package OWM;

import android.os.AsyncTask;

import com.torriren.geoforecast.StationsActivity;
import com.torriren.geoforecast.WeatherStationsSearchActivity;
import com.google.android.gms.maps.model.LatLng;

import helper.AppConstant;
import helper.NETUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Finds the weather stations nearest to a point and hands them to the owner's setStations.
 */
public class AsyncGetStations extends AsyncTask<Void, Void, List<Station>> {

    protected WeakReference<Object> objRef;
    protected LatLng coord;
    protected int count;

    public AsyncGetStations(Object _obj, LatLng _coord, int _count) {
        super();
        objRef = new WeakReference<>(_obj);
        coord = _coord;
        count = _count;
    }

    @Override
    protected List<Station> doInBackground(Void... arg0) {
        // A missing point still reaches onPostExecute, so the owner receives null.
        if (coord == null) return null;
        String body = NETUtils.getResponse(AppConstant.MAIN_URL + AppConstant.STATIONS_FIND,
                "lat=" + coord.latitude + "&lon=" + coord.longitude + "&cnt=" + count + "&APPID=" + AppConstant.STATIONSID);
        if (body == null) return null;
        try {
            JSONArray jArr = new JSONArray(body);
            List<Station> stations = new ArrayList<>();
            // If one element is not an object or fails to parse, the JSONException drops the whole
            // list rather than returning part of it.
            for (int i = 0; i < jArr.length(); i++)
                stations.add(new Station(jArr.getJSONObject(i)));
            return stations;
        } catch (JSONException e) {
            // an error reply is an object, not a list of stations
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Station> stations) {
        Object obj = objRef.get();
        // instanceof also accepts subclasses. An owner of any other type, or one already
        // collected, means the result is discarded.
        if (obj instanceof StationsActivity)
            ((StationsActivity) obj).setStations(stations);
        else if (obj instanceof WeatherStationsSearchActivity)
            ((WeatherStationsSearchActivity) obj).setStations(stations);
        objRef.clear();
    }
}
