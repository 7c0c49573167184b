/*
 * Supplies a fragment pager with exactly two pages: current weather in WeatherDetails1_Fragment
 * and the daily forecast in WeatherDetails2_Fragment. The adapter holds one instance of each page
 * plus the data last passed to refresh, and getItem hands out these instances after pushing the
 * stored data into them. A refresh with null data swaps in a fresh fragment, and getItemPosition
 * reports any fragment no longer held so the pager rebuilds that page through getItem. saveState
 * returns null, so the adapter gives the pager no saved page state to restore.
 */
package helper;

import OWM.CurrentWeather;
import OWM.Weather_Daily;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.torriren.geoforecast.WeatherDetails1_Fragment;
import com.torriren.geoforecast.WeatherDetails2_Fragment;

public class WeatherDetailsAdapter extends FragmentStatePagerAdapter {

    WeatherDetails1_Fragment weatherDetails1_fragment = null;
    WeatherDetails2_Fragment weatherDetails2_fragment = null;

    protected CurrentWeather currentWeather = null;
    protected Weather_Daily weatherDaily = null;

    public WeatherDetailsAdapter(FragmentManager fm) {
        super(fm);
        // Both fragments exist before any data arrives; currentWeather and weatherDaily are null
        // at this point.
        SetData();
    }

    /**
     * Drops both fragments while keeping the data, so the next getItem builds new ones and fills
     * them with that data.
     */
    public void clean() {
        weatherDetails1_fragment = null;
        weatherDetails2_fragment = null;
        System.gc();
    }

    /**
     * Always replaces both fragments, so pages showing the old instances are reported as gone and
     * rebuilt.
     */
    public void SetData() {
        weatherDetails1_fragment = new WeatherDetails1_Fragment();
        weatherDetails2_fragment = new WeatherDetails2_Fragment();
        notifyDataSetChanged();
    }

    public void refresh() {
        // Reapplies the stored data, which may be null for either page.
        refresh(currentWeather, weatherDaily);
    } //refresh()

    public void refresh(CurrentWeather _cw, Weather_Daily _wd) {
        // The data is stored first so that getItem fills any rebuilt page with it.
        currentWeather = _cw; weatherDaily = _wd;

        if (_cw != null) {
            if (weatherDetails1_fragment == null)
                weatherDetails1_fragment = new WeatherDetails1_Fragment();
            weatherDetails1_fragment.refresh(_cw);
        } else weatherDetails1_fragment = new WeatherDetails1_Fragment();

        if (_wd != null) {
            if (weatherDetails2_fragment == null)
                weatherDetails2_fragment = new WeatherDetails2_Fragment();
            weatherDetails2_fragment.refresh(_wd);
        } else weatherDetails2_fragment = new WeatherDetails2_Fragment();

        notifyDataSetChanged();
    } //refresh(CurrentWeather _cw, Weather_Daily _wd)

    /**
     * A page whose fragment is no longer one of the two held, as after a null refresh or clean,
     * is replaced through getItem.
     */
    @Override
    public int getItemPosition(Object object) {
        return object == weatherDetails1_fragment || object == weatherDetails2_fragment ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter keeps no fragment states for the pager to restore.
        return null;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        switch (i) {
            case 0:
                if (weatherDetails1_fragment == null)
                    weatherDetails1_fragment = new WeatherDetails1_Fragment();
                weatherDetails1_fragment.refresh(currentWeather);
                fragment = weatherDetails1_fragment;
                break;
            case 1:
                if (weatherDetails2_fragment == null)
                    weatherDetails2_fragment = new WeatherDetails2_Fragment();
                weatherDetails2_fragment.refresh(weatherDaily);
                fragment = weatherDetails2_fragment;
                break;
            // Any index other than 0 or 1 yields null; getCount is 2, so the pager asks only for
            // those two.
            default:
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
