/*
 * Holds the child views of one forecast-day card. They are looked up once by id so that
 * RV2WeeksForecastAdapter can fill them on every bind without searching again.
 */
package helper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torriren.geoforecast.R;

public class RV2WeeksForecastHolder  extends RecyclerView.ViewHolder implements View.OnClickListener  {
    /**
     * Taken from the card's own view in the constructor.
     */
    public  Context                     mainContext = null;
    public  LinearLayout               llForecastDay;
    public  TextView                    tvDate;
    public  ImageView                   ivTempAlert;
    public  ImageView                   ivWeather;
    public  TextView                    tvTemp, tvMax, tvMin;
    public  TextView                    tvHumidity, tvPressure;

    /**
     * Registers itself as the click listener for the whole card. With a null itemView, every view
     * field stays null.
     */
    public RV2WeeksForecastHolder(View itemView) {
        super(itemView);

        if (itemView != null) {
            itemView.setOnClickListener(this);
            mainContext = itemView.getContext();
            llForecastDay = (LinearLayout) itemView.findViewById(R.id.llForecastDay);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            ivTempAlert = (ImageView) itemView.findViewById(R.id.ivTempAlert);
            ivWeather = (ImageView) itemView.findViewById(R.id.ivWeather);
            tvTemp = (TextView) itemView.findViewById(R.id.tvTemp);
            tvMax = (TextView) itemView.findViewById(R.id.tvMax);
            tvMin = (TextView) itemView.findViewById(R.id.tvMin);
            tvHumidity = (TextView) itemView.findViewById(R.id.tvHumidity);
            tvPressure = (TextView) itemView.findViewById(R.id.tvPressure);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
