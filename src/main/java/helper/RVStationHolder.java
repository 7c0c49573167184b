/*
 * Holds the views of one weather-station row from rv_station: name, distance, weather icon,
 * temperature, humidity and pressure. RVWStationsAdapter writes into these public fields when it
 * binds a row.
 */
package helper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriren.geoforecast.R;

public class RVStationHolder extends RecyclerView.ViewHolder
{
    public TextView tvStationName, tvDistance, tvStationTemp, tvHumidity, tvPressure;
    public ImageView ivStationWeather;

    //constructor
    public RVStationHolder(View _v)
    {
        super(_v);

        // With a null view every field stays null, because no lookup is made.
        if (_v != null)
        {
            tvStationName = (TextView)_v.findViewById(R.id.tvStationName);
            tvDistance = (TextView)_v.findViewById(R.id.tvDistance);

            ivStationWeather = (ImageView)_v.findViewById(R.id.ivStationWeather);
            tvStationTemp = (TextView)_v.findViewById(R.id.tvStationTemp);

            tvPressure = (TextView)_v.findViewById(R.id.tvPressure);
            tvHumidity = (TextView)_v.findViewById(R.id.tvHumidity);
        } //if (_v != null)
    } //RVStationHolder(View _v)

} //public class RVStationHolder extends RecyclerView.ViewHolder
