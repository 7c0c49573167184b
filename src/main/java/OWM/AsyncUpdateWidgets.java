/*
 * Fetches the current weather at a GPS fix for GEOService, then on the UI thread rebuilds and
 * pushes the layout of each CurrentWeather_widget instance set to the GPS source. Any failure
 * yields null: no service, no point, offline, or a reply without "coord". In that case every
 * widget is left as it was.
 */
package OWM;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.torriren.geoforecast.CurrentWeather_widget;
import com.torriren.geoforecast.GEOService;
import com.torriren.geoforecast.R;
import com.torriren.geoforecast.Widgets;
import com.google.android.gms.maps.model.LatLng;

import helper.Functions;

import org.json.JSONObject;

/**
 * Draws the current weather at a GPS fix into every widget whose source is the GPS.
 */
public class AsyncUpdateWidgets extends AsyncTask<Void, Void, CurrentWeather> {

    protected GEOService service;
    protected LatLng coord;

    public AsyncUpdateWidgets(GEOService _service, LatLng _coord) {
        super();
        service = _service;
        coord = _coord;
    }

    @Override
    protected CurrentWeather doInBackground(Void... arg0) {
        // The service doubles as the Context for the connectivity check.
        if (service == null || coord == null || !Functions.isOnline(service)) return null;
        JSONObject json = OWM_Utils.getJSON("http://api.openweathermap.org/data/2.5/weather", coord, "", "coord");
        if (json == null || !json.has("coord")) return null;
        CurrentWeather cw = new CurrentWeather(json);
        // Stamped with the device clock when the reply arrives, not a time taken from the reply.
        cw.rcvTime = System.currentTimeMillis();
        return cw;
    }

    @Override
    protected void onPostExecute(CurrentWeather cw) {
        if (cw == null) return;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(service);
        for (int wID : appWidgetManager.getAppWidgetIds(new ComponentName(service, CurrentWeather_widget.class))) {
            // The key is the widget id followed by "_WidgetSource", for example "17_WidgetSource".
            // A widget with no stored value counts as GPS, and widgets set to any other source are
            // skipped.
            if (!Functions.getStringFromPrefs(service, wID + "_WidgetSource", "WidgetSourceGPS").equals("WidgetSourceGPS")) continue;
            // A fresh RemoteViews is built for each widget, so it carries only what is set below.
            RemoteViews remoteViews = new RemoteViews(service.getPackageName(), R.layout.current_weather_widget);
            remoteViews.setTextViewText(R.id.tvDescription, cw.name);
            // A reply without a sys block leaves the address line empty.
            remoteViews.setTextViewText(R.id.tvAddress, cw.sys != null ? cw.sys.country : "");
            Widgets.showWeather(service, remoteViews, cw);
            // the same layout is reapplied to the shown widget, so the settings click that Widgets bound stays
            appWidgetManager.updateAppWidget(wID, remoteViews);
        }
    }
}
