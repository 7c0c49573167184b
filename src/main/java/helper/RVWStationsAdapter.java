/*
 * Shows a list of weather stations in a RecyclerView, each row with the station's name, its
 * distance and its last reading. setStations swaps in the caller's list by reference and rebinds
 * all rows. Minimum values mark missing readings. A missing temperature shows na_s, while a
 * missing distance, humidity or pressure leaves that view's text as it was.
 */
package helper;

import OWM.Station;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torriren.geoforecast.R;

import java.util.List;

public class RVWStationsAdapter extends RecyclerView.Adapter<RVStationHolder>
{
    protected Context mainContext;

    /**
     * Null until setStations is called, and getItemCount is 0 meanwhile.
     */
    private List<Station> stationsList;

    //constructor
    public RVWStationsAdapter(Context _context)
    {
        mainContext = _context;
    } //RVWStationsAdapter(Context _context)

    public void refresh() {
        try {
            super.notifyDataSetChanged();
        } catch (Exception _err) { Log.e("111", this.getClass().getName()+" "+_err.toString()); }
    } //refresh()

    public void setStations(List<Station> _stationList) {
        stationsList = _stationList;
        refresh();
    } //setStations(List<Station> _stationList)

    @Override
    public RVStationHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_station, viewGroup, false);
        return new RVStationHolder(v);
    } //onCreateViewHolder(ViewGroup viewGroup, int i)

    @Override
    public void onBindViewHolder(RVStationHolder stationHolder, int position) {
        if (stationsList != null)
        {
            if (position >= 0 && position < stationsList.size())
            {
                Station station = stationsList.get(position);

                if (station != null)
                {
                    if (station.station_description != null)
                    {
                        // An empty name shows the unknown_s text instead.
                        stationHolder.tvStationName.setText(station.station_description.name.length() > 0 ? station.station_description.name : mainContext.getString(R.string.unknown_s));
                        // Distance is printed with String.valueOf, so 3.5f shows "3.5".
                        if (station.distance != Float.MIN_VALUE)
                            stationHolder.tvDistance.setText(String.valueOf(station.distance));
                    }

                    if (station.station_last_weather != null && station.station_last_weather.wMain != null)
                    {
                        if (station.station_last_weather.wMain.temp != Float.MIN_VALUE) {
                            // One decimal in the default locale, e.g. 21.46 gives "21.5".
                            String temp = String.format("%.1f", station.station_last_weather.wMain.temp);
                            // The weather icon is hidden in both branches; only the text shows the
                            // reading.
                            stationHolder.ivStationWeather.setVisibility(View.GONE);
                            stationHolder.tvStationTemp.setText(temp+" "+mainContext.getString(R.string.celsius_s) );
                        }
                        else {
                            stationHolder.ivStationWeather.setVisibility(View.GONE);
                            stationHolder.tvStationTemp.setText(mainContext.getString(R.string.na_s) );
                        } //if (station.station_last_weather.wMain.temp != Float.MIN_VALUE)

                        // Humidity is shown as a plain integer without a unit.
                        if (station.station_last_weather.wMain.humidity != Integer.MIN_VALUE)
                            stationHolder.tvHumidity.setText( String.valueOf(station.station_last_weather.wMain.humidity) );

                        if (station.station_last_weather.wMain.pressure != Float.MIN_VALUE) {
                            //перевод из гПа в мм рт. ст.
                            double pressure = station.station_last_weather.wMain.pressure * 0.75006375541921;
                            // Example: 1013 hPa times the factor is about 759.81, shown with two
                            // decimals.
                            stationHolder.tvPressure.setText( String.format("%.2f", pressure) );
                        } //if (station.station_last_weather.wMain.pressure != Float.MIN_VALUE)

                    } //if (station.station_last_weather != null)
                } //if (station != null)
            } //if (position >= 0 && position < stationsList.size())
        } //if (stationsList != null)
    } //onBindViewHolder(RVStationHolder stationHolder, int position)

    @Override
    public int getItemCount() {
        // Returns 0 when no list has been set.
        return (stationsList != null) ? stationsList.size() : 0;
    } //getItemCount()

} //public class RVWStationsAdapter extends RecyclerView.Adapter<RVStationHolder>
