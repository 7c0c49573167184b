/*
 * Draws every current weather home-screen widget from its stored source and the cached favorite
 * weather. Each widget gets a settings button that opens WidgetSettingsDialog for that widget's
 * id. A widget tied to an existing favorite shows the favorite's title, its address and its latest
 * cached weather, and a tap on its body opens FavoriteActivity. A widget whose stored favorite no
 * longer exists shows a settings overlay instead. showWeather fills the weather views and skips
 * any value left at its type's MIN_VALUE.
 */
package com.torriren.geoforecast;

import OWM.CurrentWeather;
import OWM.OWM_Utils;
import OWM.Weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import helper.Favorite;
import helper.Favorites;
import helper.Functions;

import java.util.List;

public class Widgets {
    public static void updateCurrentWeatherWidgets(Context _context)
    {
        if (_context==null) return;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(_context);
        if (appWidgetManager==null) return;
        ComponentName currentWeatherWidget = new ComponentName(_context, CurrentWeather_widget.class);
        // The ids of every placed instance of CurrentWeather_widget. With none placed, the method
        // returns without doing anything.
        int[] currentWeatherWidgetIds = appWidgetManager.getAppWidgetIds(currentWeatherWidget);
        if (currentWeatherWidgetIds==null) return;
        int cnt = currentWeatherWidgetIds.length;
        if (cnt<=0) return;
        for (int wID: currentWeatherWidgetIds) {
            // A RemoteViews of its own for each id, so no widget shows another widget's values.
            RemoteViews remoteViews = new RemoteViews(_context.getPackageName(), R.layout.current_weather_widget);
            if (remoteViews.getLayoutId()!=R.layout.current_weather_widget) continue;
            //settings
            Intent settingsIntent = new Intent();
            settingsIntent.setClass(_context, WidgetSettingsDialog.class);
            settingsIntent.putExtra("WidgetID",wID);
            // PendingIntent equality ignores extras, so the widget id is used as the request code
            // to keep each widget's WidgetID apart. With flags 0, an existing matching
            // PendingIntent is reused as it is.
            PendingIntent addPendingIntent = PendingIntent.getActivity(_context,wID,settingsIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.ibWidgetSettings, addPendingIntent);


            // An unset source reads as "WidgetSourceGPS", as WidgetSettingsDialog reads it.
            String source = Functions.getStringFromPrefs(_context,wID+"_WidgetSource", "WidgetSourceGPS");

            PendingIntent addPendingIntent1;
            // The overlay is hidden by default; only the missing-favorite branch shows it. A GPS
            // source leaves the text and weather views at their layout defaults.
            remoteViews.setViewVisibility(R.id.flWidgetSettings, View.GONE);
            if (!source.equals("WidgetSourceGPS")){
                if (Favorites.favoritesList.containsKey(source)) {
                    Favorite fav = Favorites.favoritesList.get(source);
                    if (fav!=null) {
                        String title;
                        String address = "";

                        title = fav.description;
                        if (title==null || title.length()==0)
                            title = _context.getString(R.string.favorite_place_s);
                        remoteViews.setTextViewText(R.id.tvDescription, title);

                        // A country of "NO" and a city of "Oslo" give "NO; Oslo". A country alone
                        // gives "NO; ", and a city alone gives just the city.
                        if (fav.country != null && fav.country.length()>0) address = fav.country + "; ";
                        if (fav.city != null && fav.city.length()>0) address += fav.city;

                        CurrentWeather favoriteWeather = null;
                        // The last entry of the favorite's cached list is taken as its latest
                        // weather. With no cached entries, the weather views keep their layout
                        // text.
                        List<CurrentWeather> cwl = Favorites.favoritesWeatherList.get(fav.id);
                        if (cwl!=null && cwl.size()>0)
                            favoriteWeather = cwl.get(cwl.size()-1);
                        remoteViews.setTextViewText(R.id.tvAddress, address);
                            if (favoriteWeather != null)
                                showWeather(_context, remoteViews, favoriteWeather);
                        }
                        // The body opens FavoriteActivity for this favorite. FLAG_UPDATE_CURRENT
                        // replaces the extras of an existing PendingIntent with the same request
                        // code. Its component differs from the settings intent, so the two do not
                        // clash even though both use wID.
                        Intent settingsIntent1 = new Intent();
                        settingsIntent1.setClass(_context, FavoriteActivity.class);
                        settingsIntent1.putExtra("FavoriteID",fav.id);
                        addPendingIntent1 = PendingIntent.getActivity(_context,wID,settingsIntent1,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        remoteViews.setOnClickPendingIntent(R.id.llContainer, addPendingIntent1);
                    }
                else {
                    // The stored id no longer names a favorite, so the widget shows a settings
                    // overlay that reopens the dialog for this widget.
                    Intent settingsIntent1 = new Intent();
                    settingsIntent1.setClass(_context, WidgetSettingsDialog.class);
                    settingsIntent1.putExtra("WidgetID",wID);
                    settingsIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    addPendingIntent1 = PendingIntent.getActivity(_context,wID,settingsIntent1, 0);
                    remoteViews.setOnClickPendingIntent(R.id.flWidgetSettings, addPendingIntent1);
                    remoteViews.setViewVisibility(R.id.flWidgetSettings, View.VISIBLE);
                }
            }
            // The freshly built views replace everything the widget showed before.
            appWidgetManager.updateAppWidget(wID,remoteViews);
        }
    }

    /**
     * The weather values of a widget: icon, temperatures, humidity, pressure, wind, clouds, rain
     * and snow.
     */
    public static void showWeather(Context _c, RemoteViews remoteViews, CurrentWeather _cw) {
        if (_cw.weatherList!=null && _cw.weatherList.size()>0) {
            Weather w = _cw.weatherList.get(0);
            if (w!=null)
                remoteViews.setImageViewResource(R.id.ivWeather,
                        OWM_Utils.getWeatherConditions_OWM(w.icon));
        }
        if (_cw.wMain!=null) {
            if (_cw.wMain.temp != Double.MIN_VALUE) {
                remoteViews.setTextViewText(R.id.tvTemp, String.format("%.1f",_cw.wMain.temp) + " "
                        + _c.getString(R.string.celsius_s));
            }
            if (_cw.wMain.temp_max != Double.MIN_VALUE) {
                remoteViews.setTextViewText(R.id.tvMax,
                        String.format("%.2f", _cw.wMain.temp_max)
                        + _c.getString(R.string.celsius_s));
            }
            if (_cw.wMain.temp_min != Double.MIN_VALUE) {
                remoteViews.setTextViewText(R.id.tvMin,
                        String.format("%.2f", _cw.wMain.temp_min)
                        + _c.getString(R.string.celsius_s));
            }
            if (_cw.wMain.humidity != Integer.MIN_VALUE) {
                remoteViews.setTextViewText(R.id.tvHumidity,
                        String.valueOf(_cw.wMain.humidity));
            }
            // 1013 hPa × 0.75006 gives "759.81".
            if (_cw.wMain.pressure != Float.MIN_VALUE) {
                // hPa to mm of mercury
                remoteViews.setTextViewText(R.id.tvPressure,
                        String.format("%.02f",
                                (_cw.wMain.pressure * 0.75006375541921)));
            }
        }
        if (_cw.wind!=null) {
            // The text is the direction name returned for wind.deg, then a space, then the speed.
            if (_cw.wind.speed != Integer.MIN_VALUE)
                remoteViews.setTextViewText(R.id.tvWindSpeed,
                        OWM_Utils.getWindDirection(_c,
                                _cw.wind.deg)
                            + " " + _cw.wind.speed);
        }
        if (_cw.clouds!=null) {
            if (_cw.clouds.all != Integer.MIN_VALUE)
                remoteViews.setTextViewText(R.id.tvClouds,
                        String.valueOf(_cw.clouds.all));
        }
        // Shows the first positive value among the 1-hour, 3-hour, 24-hour and today amounts. With
        // h1 at 0 and h3 at 1.5, it shows "1.50". It shows "0" when none is positive, and the n/a
        // string when there is no rain data at all.
        if (_cw.rain!=null){
            if (_cw.rain.h1!=Float.MIN_VALUE && _cw.rain.h1>0)
                remoteViews.setTextViewText(R.id.tvRain,
                        String.format("%.02f",_cw.rain.h1));
            else if (_cw.rain.h3!=Float.MIN_VALUE && _cw.rain.h3>0)
                remoteViews.setTextViewText(R.id.tvRain,
                        String.format("%.02f",_cw.rain.h3));
            else if (_cw.rain.h24!=Float.MIN_VALUE && _cw.rain.h24>0)
                remoteViews.setTextViewText(R.id.tvRain,
                        String.format("%.02f",_cw.rain.h24));
            else if (_cw.rain.today!=Float.MIN_VALUE && _cw.rain.today>0)
                remoteViews.setTextViewText(R.id.tvRain,
                        String.format("%.02f",_cw.rain.today));
            else
                remoteViews.setTextViewText(R.id.tvRain, "0");
        }
        else remoteViews.setTextViewText(R.id.tvRain,
                _c.getString(R.string.na_s));

        // Only the 3-hour snow amount is read. Anything other than a positive value shows "0", and
        // missing snow data shows the n/a string.
        if (_cw.snow!=null){
            if (_cw.snow.h3!=Float.MIN_VALUE && _cw.snow.h3>0)
                remoteViews.setTextViewText(R.id.tvSnow,
                        String.format("%.02f",_cw.snow.h3));
            else
                remoteViews.setTextViewText(R.id.tvSnow, "0");
        }
        else remoteViews.setTextViewText(R.id.tvSnow,
                _c.getString(R.string.na_s));
    }
}
