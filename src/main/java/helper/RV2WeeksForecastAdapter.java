/*
 * Binds a Weather_Daily forecast to day cards, one card per ForecastDaily entry. setForecast swaps
 * in new data and triggers a full rebind. getItem and getItemCount treat a null forecast or list
 * as empty. Each bind picks one temperature for the card, flags it against the favorite's limits,
 * and fills in the date, humidity and pressure.
 */
package helper;

import AnimationUtils.Animatronic;

import OWM.ForecastDaily;
import OWM.OWM_Utils;
import OWM.Weather;
import OWM.Weather_Daily;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torriren.geoforecast.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RV2WeeksForecastAdapter extends RecyclerView.Adapter<RV2WeeksForecastHolder> {
    protected Context mainContext;
    private Weather_Daily weather_daily;
    /**
     * Supplies the alert switch and the min and max limits checked on every bind.
     */
    protected Favorite favorite;
    protected int margin;

    public RV2WeeksForecastAdapter(Context _context, Favorite _fav) {
        this.mainContext = _context;
        this.weather_daily = null;
        this.favorite = _fav;

        // 2 dp is converted to pixels once here and reused for the card padding.
        margin = (int)Functions.convertDpToPixel(2.0F, mainContext);
    }

    public void    setForecast (Weather_Daily _wd) {
        weather_daily = _wd;
        refresh();
    }

    /**
     * Any exception from notifyDataSetChanged is logged and dropped instead of reaching the
     * caller.
     */
    public void refresh () {
        try {
            super.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("111", getClass().getName() + " " + e.toString());
        }
    }

    @Override
    public RV2WeeksForecastHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View     v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_2weeks_forecast, viewGroup, false);
        return  new RV2WeeksForecastHolder(v);
    }

    @Override
    public void onBindViewHolder(RV2WeeksForecastHolder forecastHolder, int position) {
        ForecastDaily forecastDaily = (ForecastDaily)getItem(position);
        if (forecastDaily != null) {
            // The alert icon is hidden first because holders are recycled; it is shown again below
            // only when this day breaks a limit.
            forecastHolder.ivTempAlert.setVisibility(View.GONE);
            Resources res = mainContext.getResources();

            // The first card gets padding only on its right, the last only on its left, and all
            // others on both sides, so neighbours sit 2 × margin apart. A single card falls under
            // the position-0 rule.
            if (position == 0)
                forecastHolder.llForecastDay.setPadding(0, 0, margin, 0);
            else
            if (position == getItemCount() - 1)
                forecastHolder.llForecastDay.setPadding(margin, 0, 0, 0);
            else
                forecastHolder.llForecastDay.setPadding(margin, 0, margin, 0);

            if ((forecastDaily.weatherList != null) && (forecastDaily.weatherList.size() > 0)) {
                Weather w = forecastDaily.weatherList.get(0);
                if (w != null) {
                    forecastHolder.ivWeather.setImageResource(OWM_Utils.getWeatherConditions_OWM(w.icon));
                    Animatronic.showView_Alpha(forecastHolder.ivWeather, 500, 100);
                }
            }

            String  time_of_day = "";
            if (forecastDaily.temp != null) {
                // dt is in seconds, hence the ×1000. Whatever their names say, today holds the
                // forecast's time and c holds the current time. The branch below runs only when
                // both fall on the same calendar day.
                Calendar today = Calendar.getInstance();
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                today.setTimeInMillis(forecastDaily.dt*1000L);
                int hour = c.get(Calendar.HOUR_OF_DAY);
                float temp = 0;
                if ((c.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) && (c.get(Calendar.MONTH) == today.get(Calendar.MONTH)) &&
                        (c.get(Calendar.YEAR) == today.get(Calendar.YEAR))) {
                    // 23-06 morn.; 06-11 day; 11-18 eve.; 18-23 night
                    if ((hour >= 23) || (hour >= 0) && (hour < 6)) {
                        // The int cast truncates toward zero, so 21.8 shows as 21 and -3.7 as -3.
                        // Hour 23 and hours 0 to 5 all land in this branch.
                        forecastHolder.tvTemp.setText(String.valueOf((int)forecastDaily.temp.morn) + res.getString(R.string.celsius_s));
                        temp = forecastDaily.temp.morn; time_of_day = "morn.";
                    } else if (hour >= 6 && hour < 11) {
                        forecastHolder.tvTemp.setText(String.valueOf((int)forecastDaily.temp.day) + res.getString(R.string.celsius_s));
                        temp = forecastDaily.temp.day; time_of_day = "day";
                    } else if (hour >= 11 && hour < 18) {
                        forecastHolder.tvTemp.setText(String.valueOf((int)forecastDaily.temp.eve) + res.getString(R.string.celsius_s));
                        temp = forecastDaily.temp.eve; time_of_day = "eve.";
                    } else if (hour >= 18 && hour < 23) {
                        forecastHolder.tvTemp.setText(String.valueOf((int) forecastDaily.temp.night) + res.getString(R.string.celsius_s));
                        temp = forecastDaily.temp.night; time_of_day = "night";
                    }
                } else {
                    // For any other day the day temperature is always used, and the label reads
                    // "day".
                    forecastHolder.tvTemp.setText(String.valueOf((int)forecastDaily.temp.day) + res.getString(R.string.celsius_s));
                    temp = forecastDaily.temp.day; time_of_day = "day";
                }

                // The limits are exclusive: with maxTemp 30, exactly 30 shows no icon but 30.5
                // does.
                if (favorite.alertTemp) {
                    if (temp > favorite.maxTemp) {
                        forecastHolder.ivTempAlert.setVisibility(View.VISIBLE);
                    } else
                    if (temp < favorite.minTemp) {
                        forecastHolder.ivTempAlert.setVisibility(View.VISIBLE);
                    } else
                        forecastHolder.ivTempAlert.setVisibility(View.GONE);
                } else
                    forecastHolder.ivTempAlert.setVisibility(View.GONE);

                forecastHolder.tvMax.setText(String.format("%.01f", forecastDaily.temp.max) + res.getString(R.string.celsius_s));
                forecastHolder.tvMin.setText(String.format("%.01f", forecastDaily.temp.min) + res.getString(R.string.celsius_s));
            }

            // When temp is null, time_of_day stays empty and the label is just the date plus a
            // trailing space.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM");
            forecastHolder.tvDate.setText(sdf.format(new Date(forecastDaily.dt*1000L)) + " " + time_of_day);

            // MIN_VALUE marks a missing reading, in which case the text view is left untouched.
            if (forecastDaily.humidity != Integer.MIN_VALUE) {
                forecastHolder.tvHumidity.setText(String.valueOf(forecastDaily.humidity));
            }

            if (forecastDaily.pressure != Float.MIN_VALUE) {
                // Pressure is multiplied by a fixed factor and shown with two decimals; for
                // example, 1013 becomes 759.81.
                forecastHolder.tvPressure.setText(String.format("%.02f", forecastDaily.pressure * 0.75006375541921d));
            }
        }
    }

    /**
     * Returns null outside the list or when no forecast is set; onBindViewHolder then binds
     * nothing.
     */
    public Object getItem (int position) {
        return ((weather_daily != null) && (weather_daily.forecastWeatherList != null) && (position >= 0) && (position < weather_daily.forecastWeatherList.size())) ? weather_daily.forecastWeatherList.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return ((weather_daily != null) && (weather_daily.forecastWeatherList != null)) ? weather_daily.forecastWeatherList.size() : 0;
    }
}
