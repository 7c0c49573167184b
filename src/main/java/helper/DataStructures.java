/*
 * Holds static weather and location state shared across the program. The final fields keep one
 * fixed object each for callers to read and modify, while the other fields start null and are
 * reassigned. The map uses ConcurrentHashMap so several threads can access it at once.
 */
package helper;

import OWM.CurrentWeather;
import OWM.Weather_5D3H;
import OWM.Weather_Daily;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DataStructures {

    public static CurrentWeather currentWeather_forScreenshot;
    public static Weather_Daily weatherDaily_forScreenshot;

    public static Address place;
    public static List<Address> placesList;

    public static final CurrentWeather currentWeather = new CurrentWeather();
    public static final Weather_Daily currentForecastDaily = new Weather_Daily();

    /**
     * Maps a Long key to a CurrentWeather object.
     */
    public static final ConcurrentHashMap<Long, CurrentWeather> inPlaceWeatherList = new ConcurrentHashMap<>();

    public static final CurrentWeather inPlaceWeather = new CurrentWeather();
    public static final Weather_5D3H inPlaceForecast = new Weather_5D3H();
    public static final Weather_Daily inPlaceForecastDaily = new Weather_Daily();

    public static LatLng lastPosition;
    public static Address lastKnownAddress;
}
