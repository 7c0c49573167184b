/*
 * Holds one row of the place list and acts on a tap. On tap it starts a weather lookup for the
 * row's coordinate and, inside GeoSearchActivity, hands the chosen Address back and closes that
 * screen. The adapter fills address and coord while binding, and a tap does nothing until both are
 * set.
 */
package helper;

import OWM.AsyncGetWeatherByTap;

import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torriren.geoforecast.GeoSearchActivity;
import com.torriren.geoforecast.R;
import com.google.android.gms.maps.model.LatLng;

public class RVPlacesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public LinearLayout llContainer;
    public TextView tvAddress, tvCoord;

    public Address address; //обьект содержащий контрольные данные по географическому обьекту
    public LatLng coord = null;
    public Context mainContext = null;

    //constructor
    public RVPlacesHolder(View _v) {
        super(_v);

        if (_v != null) {
            // The whole row is clickable, not only its text views.
            _v.setOnClickListener(this);
            mainContext = null;
            llContainer = (LinearLayout) _v.findViewById(R.id.llContainer);
            tvAddress = (TextView) _v.findViewById(R.id.tvAddress);
            tvCoord = (TextView) _v.findViewById(R.id.tvCoord);
        }
    }

    public void onClick(View v) {
        // This local variable shadows the field, which stays null; the context comes from the
        // tapped view.
        Context mainContext = v.getContext();
        if (mainContext != null && coord != null && address != null) {
			//запускаем асинхронный поиск погодных данных по прямым координатам
            new AsyncGetWeatherByTap(mainContext, coord, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // The class must match exactly, so a subclass of GeoSearchActivity does not take this
            // path.
            if (mainContext.getClass().equals(GeoSearchActivity.class)) {
                // The chosen address passes through the shared static DataStructures.place, and
                // the activity finishes with "show_place" and the saved "GeoSearchString"
                // preference (default "").
                DataStructures.place = address;
                ((GeoSearchActivity) mainContext).finishWithResult("show_place", Functions.getStringFromPrefs(mainContext, "GeoSearchString", ""));
            }
        }
     }
}
