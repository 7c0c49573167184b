/*
 * Wraps the platform Geocoder. Both getAdressLocation variants ask for up to ten matches and
 * always return a changeable list, empty when the geocoder throws or finds nothing. getAdress
 * takes the first reverse match. Its view-filling overload does that lookup on a new thread and
 * posts the two lines back to the UI thread. getJsonObjAddress turns one Address into JSON text.
 */
package helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Addresses of coordinates and coordinates of addresses, through the platform's Geocoder.
 */
public class GeoCoder {

    public static Address getAdress(Context _c, LatLng _pos) {
        // _pos must not be null. No match gives null.
        List<Address> list = getAdressLocation(_c, _pos.latitude, _pos.longitude);
        return list.size() > 0 ? list.get(0) : null;
    }

    /** Fills the two address lines of the weather panel off the UI thread. */
    public static void getAdress(final Context _c, final LatLng _pos, final TextView _tv0, final TextView _tv1) {
        // A plain thread is started on every call, because the geocoder lookup blocks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address a = getAdress(_c, _pos);
                String line0 = "", line1 = "";
                if (a != null) {
                    line0 = a.getCountryName() != null ? a.getCountryName() : "";
                    // The second line is the first address line when the address has one,
                    // otherwise the locality, which may be null and is turned into "" below.
                    line1 = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : a.getLocality();
                }
                final String l0 = line0, l1 = line1 != null ? line1 : "";
                // Posting through _tv0 runs both setText calls together on the UI thread.
                _tv0.post(new Runnable() {
                    @Override
                    public void run() {
                        _tv0.setText(l0);
                        _tv1.setText(l1);
                    }
                });
            }
        }).start();
    }

    public static List<Address> getAdressLocation(Context _c, String _search) {
        List<Address> list = null;
        try {
            list = new Geocoder(_c).getFromLocationName(_search, 10);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        // The result is copied into a new ArrayList, so callers can change it.
        return list != null ? new ArrayList<>(list) : new ArrayList<Address>();
    }

    public static List<Address> getAdressLocation(Context _c, double _lat, double _lon) {
        List<Address> list = null;
        try {
            list = new Geocoder(_c).getFromLocation(_lat, _lon, 10);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return list != null ? new ArrayList<>(list) : new ArrayList<Address>();
    }

    /** The address as JSON text: country, city, lines and coordinates; "" for no address. */
    public static String getJsonObjAddress(Address _a) {
        if (_a == null) return "";
        JSONObject j = new JSONObject();
        try {
            // org.json's put with a null value leaves the key out, so a missing country or city is
            // absent rather than null.
            j.put("country", _a.getCountryName());
            j.put("city", _a.getLocality());
            StringBuilder lines = new StringBuilder();
            // Lines are joined with "; ", so "A" and "B" give "A; B". With no lines the index is
            // -1, the loop never runs, and "address" is "".
            for (int i = 0; i <= _a.getMaxAddressLineIndex(); i++) lines.append(i > 0 ? "; " : "").append(_a.getAddressLine(i));
            j.put("address", lines.toString());
            // Coordinates are added only when both are set.
            if (_a.hasLatitude() && _a.hasLongitude()) {
                j.put("lat", _a.getLatitude());
                j.put("lon", _a.getLongitude());
            }
        } catch (JSONException e) {
            return "";
        }
        return j.toString();
    }
}
