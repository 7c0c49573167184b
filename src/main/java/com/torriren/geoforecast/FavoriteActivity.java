/*
 * Shows one saved favorite place: its latest weather, a horizontal daily forecast, its stored
 * weather history, a description editor and a temperature alarm whose maximum is capped at 50 and
 * minimum floored at -50. The favorite is found by the "FavoriteID" intent extra in the shared
 * Favorites maps, which also hold the weather lists and forecasts that showWeather and
 * showForecast read. initFavoriteData finds and wires every view, fills them from the favorite,
 * and starts AsyncGetFavoriteWeather and AsyncGetForecastDaily on the thread pool. Edits are
 * written straight into the shared Favorite object, and finishThis stores it through
 * Favorites.addFavorite_to_DB before closing. onCreate must set the layout before onNewIntent
 * runs, because every view lookup depends on it.
 */
package com.torriren.geoforecast;

import AnimationUtils.Animatronic;

import MySchedule.MyShedule;

import OWM.AsyncGetFavoriteWeather;
import OWM.AsyncGetForecastDaily;
import OWM.CurrentWeather;
import OWM.OWM_Utils;
import OWM.Weather;
import OWM.Weather_Daily;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import helper.DB_WeatherHistory_Helper;
import helper.DecorLine;
import helper.Favorite;
import helper.Favorites;
import helper.Functions;
import helper.MyComboSeekBar;
import helper.MyEditText;
import helper.RV2WeeksForecastAdapter;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends Activity {
    /**
     * Holds this activity and is set in onCreate, onNewIntent and both refresh setters; listeners,
     * dialogs and async tasks receive it cast to Activity or Context, so it must be set before any
     * of them runs.
     */
    protected Object thisObj = null;

    /**
     * The favorite on screen, taken from Favorites.favoritesList; edits made here change that
     * shared object, and a null value makes finishThis skip the database write.
     */
    protected Favorite favorite = null;
    /**
     * Kept across showForecast calls so each redraw hands new data to the same adapter; it is
     * built once, with the favorite current at that moment, and not rebuilt when the favorite
     * changes.
     */
    protected RV2WeeksForecastAdapter rv2WeeksForecastAdapter;
    /**
     * Last entry of the favorite's weather list as read by showWeather; initFavoriteData resets it
     * to null, and a later empty list leaves the old value in place.
     */
    protected CurrentWeather favoriteWeather = null;
    /**
     * Id taken from the "FavoriteID" extra, empty when absent; the delayed forecast redraws read
     * it when they run, not when they are posted, and the delete action sets it to null.
     */
    protected String favoriteID = "";
    /**
     * Weather history rows read from the database by showHistory and handed to myShedule together
     * with the favorite.
     */
    protected List<CurrentWeather> cwList;
    protected DecorLine dl0; //вспомогательная линия с текстом

    protected ImageButton ibDelete, ibEdit;
    protected TextView tvAddress;
    protected ProgressBar pbWeatherProgress, pbForecastProgress;
    /**
     * Views are found once in initFavoriteData; the show methods also look several of them up
     * lazily when they are still null.
     */
    protected LinearLayout llWeather0, llWeather, llHumidity, llPressure, llWind, llClouds, llRain, llSnow;
    protected ImageView ivWeather;
    protected TextView tvTemp, tvMin, tvMax, tvHumidity, tvPressure, tvWindSpeed, tvClouds, tvRain, tvSnow;
    protected RecyclerView rvForecast;
    protected ImageView ivTempAlert;
    protected LinearLayout llWeatherRefresh, llForecast, llContainer, llWeatherForecastRefresh;
    protected ImageButton ibRefreshWeather, ibRefreshWeatherForecast; //обновить погоду/прогноз
    protected MyEditText etDescription;
    protected TextView tvMaxTempCapt, tvMinTempCapt;
    protected MyEditText etMaxTemp, etMinTemp;
    protected MyComboSeekBar cbsMaxTemp, cbsMinTemp;
    /**
     * Receives the favorite and its history rows in showHistory.
     */
    protected MyShedule myShedule;
    protected TextView tvSheduleCaption;
    /**
     * Its tag holds the alarm's on/off state as a Boolean; the click listener flips it and
     * initFavoriteData copies favorite.alertTemp into it.
     */
    protected Button btnEnableTempAlarm;


    /**
     * Adds no state of its own; after recreation onCreate reads the favorite id from the intent
     * again and rebuilds everything.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Nothing extra to restore, since initFavoriteData refills every view from the favorite.
     */
    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Reloads the favorite for the id into the favorite field, which becomes null when the map has
     * no entry, then reads that favorite's weather history through a fresh
     * DB_WeatherHistory_Helper, closes the helper, and hands favorite and rows to myShedule. A
     * null or empty id returns before anything changes.
     */
    public void showHistory(String _favoriteID) {
        if (_favoriteID == null || _favoriteID.length() == 0)
            return;
        favorite = Favorites.favoritesList.get(_favoriteID);
        if (favorite != null) {
            DB_WeatherHistory_Helper WHDb_helper = new DB_WeatherHistory_Helper(this);
            cwList = WHDb_helper.getWeather(favorite.id);
            WHDb_helper.close();
            myShedule.setData(favorite, cwList);
        }
    }

    /**
     * Fades the forecast panel out to GONE when asked and it is showing. When asked to show, it
     * needs a non-empty id that has an entry in Favorites.favoritesForecastList; an entry with no
     * days fades the panel out instead. Otherwise it passes the Weather_Daily to the adapter and
     * sets the adapter on the list again. Every threshold change calls it 100 ms later.
     */
    public void showForecast(boolean _show, String _favoriteID) {
        if (llForecast == null)
            llForecast = (LinearLayout) findViewById(R.id.llForecast);
        if (llContainer == null)
            llContainer = (LinearLayout) findViewById(R.id.llContainer);
        if (!_show && llForecast.getVisibility() != View.GONE) {
            Animatronic.hideView_Alpha(llForecast, 500, 0, View.GONE);
            // measure(0, 0) passes UNSPECIFIED specs, so the container is measured again right
            // away at its natural size after the panel leaves.
            llContainer.requestLayout();
            llContainer.measure(0, 0);
        } else {
            // A hide for a hidden panel leaves it so.
            if (!_show) return;
            if (_favoriteID == null || _favoriteID.length() == 0)
                return;
            if (!Favorites.favoritesForecastList.containsKey(_favoriteID))
                return;
            // The list is set up on first use only: fixed size and a horizontal
            // LinearLayoutManager built on the activity.
            if (rvForecast == null) {
                rvForecast = (RecyclerView) findViewById(R.id.rvForecast);
                rvForecast.setHasFixedSize(true);
                LinearLayoutManager llmp = new LinearLayoutManager((Activity) thisObj, LinearLayoutManager.HORIZONTAL, false);
                rvForecast.setLayoutManager(llmp);
            }
            Weather_Daily weather_daily = Favorites.favoritesForecastList.get(_favoriteID);
            // A null entry, a null day list and an empty day list all count as no forecast.
            if (weather_daily == null || weather_daily.forecastWeatherList == null || weather_daily.forecastWeatherList.size() <= 0) {
                if (llForecast.getVisibility() != View.GONE)
                    Animatronic.hideView_Alpha(llForecast, 500, 0, View.GONE);
                llContainer.requestLayout();
                llContainer.measure(0, 0);

            } else {
                if (llForecast.getVisibility() != View.VISIBLE)
                    Animatronic.showView_Alpha(llForecast, 500, 0);
                // The adapter comes from this field, else from the RecyclerView, else a new one
                // bound to the favorite of this moment.
                if (rv2WeeksForecastAdapter == null) {
                    rv2WeeksForecastAdapter = (RV2WeeksForecastAdapter) rvForecast.getAdapter();
                    if (rv2WeeksForecastAdapter == null)
                        rv2WeeksForecastAdapter = new RV2WeeksForecastAdapter((Activity) thisObj, favorite);
                }
                if (rv2WeeksForecastAdapter != null) {
                    // Setting the adapter again, even the same one, makes the RecyclerView drop
                    // its current rows and bind them again for the new forecast.
                    rv2WeeksForecastAdapter.setForecast(weather_daily);
                    rvForecast.setAdapter(rv2WeeksForecastAdapter);
                }
                // Both the panel and its container are re-measured so the container's height
                // follows the panel's new content.
                llForecast.requestLayout();
                llForecast.measure(0, 0);
                llContainer.requestLayout();
                llContainer.measure(0, 0);
            }

        }

    }


    /**
     * Fades the weather block out to INVISIBLE when _show is false, so it keeps its space, unlike
     * the forecast panel which goes GONE. When showing, it looks up still-null views, then takes
     * the newest stored CurrentWeather and writes each value that differs from its MIN_VALUE
     * marker; a value equal to the marker leaves the previous text untouched. The block fades in
     * only when a weather record exists.
     */
    public void showWeather(boolean _show, String _favoriteID) {
        if (llContainer == null)
            llContainer = (LinearLayout) findViewById(R.id.llContainer);
        if (llWeather0 == null)
            llWeather0 = (LinearLayout) findViewById(R.id.llWeather0);
        if (!_show) {
            if (llWeather0.getVisibility() != View.INVISIBLE)
                Animatronic.hideView_Alpha(llWeather0, 500, 0, View.INVISIBLE);
            llContainer.requestLayout();
            llContainer.measure(0, 0);
        } else {
            // The alert icon starts hidden when first found; only the temperature check below
            // shows it.
            if (ivTempAlert == null) {
                ivTempAlert = (ImageView) findViewById(R.id.ivTempAlert);
                ivTempAlert.setVisibility(View.GONE);
            }
            if (llWeather == null)
                llWeather = (LinearLayout) findViewById(R.id.llWeather);
            if (ivWeather == null)
                ivWeather = (ImageView) findViewById(R.id.ivWeather);
            if (tvTemp == null)
                tvTemp = (TextView) findViewById(R.id.tvTemp);
            if (tvMax == null)
                tvMax = (TextView) findViewById(R.id.tvMax);
            if (tvMin == null)
                tvMin = (TextView) findViewById(R.id.tvMin);
            if (tvMin == null)
                llHumidity = (LinearLayout) findViewById(R.id.llHumidity);
            if (tvMin == null)
                tvHumidity = (TextView) findViewById(R.id.tvHumidity);
            if (tvMin == null)
                llPressure = (LinearLayout) findViewById(R.id.llPressure);
            if (tvMin == null)
                tvPressure = (TextView) findViewById(R.id.tvPressure);
            if (tvMin == null)
                llWind = (LinearLayout) findViewById(R.id.llWind);
            if (tvMin == null)
                tvWindSpeed = (TextView) findViewById(R.id.tvWindSpeed);
            if (tvMin == null)
                llClouds = (LinearLayout) findViewById(R.id.llClouds);
            if (tvMin == null)
                tvClouds = (TextView) findViewById(R.id.tvClouds);
            if (tvMin == null)
                llRain = (LinearLayout) findViewById(R.id.llRain);
            if (tvMin == null)
                tvRain = (TextView) findViewById(R.id.tvRain);
            if (tvMin == null)
                llSnow = (LinearLayout) findViewById(R.id.llSnow);
            if (tvMin == null)
                tvSnow = (TextView) findViewById(R.id.tvSnow);


            if (_favoriteID == null || _favoriteID.length() == 0)
                return;
            if (!Favorites.favoritesWeatherList.containsKey(_favoriteID))
                return;
            // The presence check used _favoriteID but the list is read under favorite.id; its last
            // element is shown, and a null or empty list keeps favoriteWeather as it was.
            List<CurrentWeather> cwl = Favorites.favoritesWeatherList.get(favorite.id);
            if (cwl != null && cwl.size() > 0)
                favoriteWeather =  cwl.get(cwl.size()-1);
            if (favoriteWeather != null) {
                if (favoriteWeather.weatherList != null && favoriteWeather.weatherList.size() > 0) {
                    Weather w = favoriteWeather.weatherList.get(0);
                    // The first Weather entry's icon code is mapped to a drawable resource by
                    // OWM_Utils.
                    if (w != null)
                        ivWeather.setImageResource(OWM_Utils.getWeatherConditions_OWM(w.icon));
                }
                if (favoriteWeather.wMain != null) {
                    // MIN_VALUE marks a value the record does not carry; such a value is skipped
                    // rather than printed.
                    if (favoriteWeather.wMain.temp != Double.MIN_VALUE) {
                        // String.format uses the default locale, so the decimal separator may be a
                        // comma; the current temperature gets one decimal and a space before the
                        // unit, the maximum and minimum below get two and no space.
                        String temp = String.format("%.1f", favoriteWeather.wMain.temp) + " " + getString(R.string.celsius_s);
                        tvTemp.setText(temp);
                        if (favorite.alertTemp) {
                            // The icon shows only with the alarm on and the temperature strictly
                            // outside the range: with minTemp -10 and maxTemp 30, readings of 31.2
                            // or -10.5 show it, while 30.0 and -10.0 hide it.
                            if (favoriteWeather.wMain.temp > favorite.maxTemp || favoriteWeather.wMain.temp < favorite.minTemp) {
                                ivTempAlert.setVisibility(View.VISIBLE);
                            } else
                                ivTempAlert.setVisibility(View.GONE);
                        } else
                            ivTempAlert.setVisibility(View.GONE);
                    }
                    if (favoriteWeather.wMain.temp_max != Double.MIN_VALUE) {
                        String max_temp = String.format("%.2f", favoriteWeather.wMain.temp_max) + getString(R.string.celsius_s);
                        tvMax.setText(max_temp);
                    }
                    if (favoriteWeather.wMain.temp_min != Double.MIN_VALUE) {
                        String min_temp = String.format("%.2f", favoriteWeather.wMain.temp_min) + getString(R.string.celsius_s);
                        tvMin.setText(min_temp);
                    }
                    if (favoriteWeather.wMain.humidity != Integer.MIN_VALUE) {
                        tvHumidity.setText(String.valueOf(favoriteWeather.wMain.humidity));
                    }
                    if (favoriteWeather.wMain.pressure != Float.MIN_VALUE) {
                        // The raw pressure is multiplied by this factor before display, so a
                        // reading of 1013 shows as 759.81.
                        double mmHg = 0.75006375541921;
                        double _pressure = favoriteWeather.wMain.pressure * mmHg;
                        String pressure = String.format("%.02f", _pressure);
                        tvPressure.setText(pressure);
                    }
                }
                if (favoriteWeather.wind != null && favoriteWeather.wind.speed != Integer.MIN_VALUE) {
                    // The direction text OWM_Utils derives from the wind degrees comes first, then
                    // one space and the raw speed.
                    String sWindDir = OWM_Utils.getWindDirection((Context) thisObj, favoriteWeather.wind.deg);
                    tvWindSpeed.setText(sWindDir + " " + String.valueOf(favoriteWeather.wind.speed));
                }
                if (favoriteWeather.clouds != null && favoriteWeather.clouds.all != Integer.MIN_VALUE) {
                    tvClouds.setText(String.valueOf(favoriteWeather.clouds.all));
                }
                if (favoriteWeather.rain != null) {
                    // The first positive figure wins in the order h1, h3, h24, today: with h1 at 0
                    // and h3 at 2.5 the text is "2.50". A rain object with no positive figure
                    // shows "0", while no rain object shows the not-available string.
                    String rain_volume = "0";
                    if (favoriteWeather.rain.h1 != Float.MIN_VALUE && favoriteWeather.rain.h1 > 0)
                        rain_volume = String.format("%.02f", favoriteWeather.rain.h1);
                    else if (favoriteWeather.rain.h3 != Float.MIN_VALUE && favoriteWeather.rain.h3 > 0)
                        rain_volume = String.format("%.02f", favoriteWeather.rain.h3);
                    else if (favoriteWeather.rain.h24 != Float.MIN_VALUE && favoriteWeather.rain.h24 > 0)
                        rain_volume = String.format("%.02f", favoriteWeather.rain.h24);
                    else if (favoriteWeather.rain.today != Float.MIN_VALUE && favoriteWeather.rain.today > 0)
                        rain_volume = String.format("%.02f", favoriteWeather.rain.today);
                    tvRain.setText(rain_volume);
                } else
                    tvRain.setText(getString(R.string.na_s));
                if (favoriteWeather.snow != null) {
                    // Only the h3 figure is used for snow, with the same "0" and not-available
                    // rules as rain.
                    String snow_volume = "0";
                    if (favoriteWeather.snow.h3 != Float.MIN_VALUE && favoriteWeather.snow.h3 > 0)
                        snow_volume = String.format("%.02f", favoriteWeather.snow.h3);
                    tvSnow.setText(snow_volume);
                } else
                    tvSnow.setText(getString(R.string.na_s));
                // Reached only with a weather record, so a store without one never fades in an
                // empty block.
                if (llWeather0.getVisibility() != View.VISIBLE)
                    Animatronic.showView_Alpha(llWeather0, 500, 0);
                llContainer.requestLayout();
                llContainer.measure(0, 0);
            }//if (favoriteWeather != null)
        }//else if (!_show)
    }

    /**
     * Fades the weather spinner in or out, skipping the animation when it is already in the target
     * state; the hide passes 600 to Animatronic where the show passes 0.
     */
    public void showWeatherProgress(boolean _show) {
        if (pbWeatherProgress == null)
            pbWeatherProgress = (ProgressBar) findViewById(R.id.pbWeatherProgress);
        if (!_show) {
            if (pbWeatherProgress.getVisibility() != View.INVISIBLE)
                Animatronic.hideView_Alpha(pbWeatherProgress, 500, 600, View.INVISIBLE);
        } else {
            if (pbWeatherProgress.getVisibility() != View.VISIBLE)
                Animatronic.showView_Alpha(pbWeatherProgress, 500, 0);
        }
    }

    /**
     * Shows or hides the weather refresh row and binds the refresh button on every call, replacing
     * any earlier listener. A click starts a new AsyncGetFavoriteWeather on the thread pool for
     * the favorite as it stands at click time, so repeated clicks can run several fetches side by
     * side.
     */
    public void showWeatherRefresh(boolean _show) {
        if (llWeatherRefresh == null)
            llWeatherRefresh = (LinearLayout) findViewById(R.id.llWeatherRefresh);
        if (ibRefreshWeather == null)
            ibRefreshWeather = (ImageButton) findViewById(R.id.ibRefreshWeather);
        // The click handler passes thisObj to the task, so it is filled here if still null.
        if (thisObj == null)
            thisObj = this;
        ibRefreshWeather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncGetFavoriteWeather(thisObj, favorite).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        if (!_show) {
            if (llWeatherRefresh.getVisibility() != View.INVISIBLE)
                Animatronic.hideView_Alpha(llWeatherRefresh, 500, 0, View.INVISIBLE);
        } else {
            if (llWeatherRefresh.getVisibility() != View.VISIBLE)
                Animatronic.showView_Alpha(llWeatherRefresh, 500, 0);
        }
    }

    /**
     * Same pattern as showWeatherProgress, applied to the forecast spinner.
     */
    public void showForecastProgress(boolean _show) {
        if (pbForecastProgress == null)
            pbForecastProgress = (ProgressBar) findViewById(R.id.pbForecastProgress);
        if (!_show) {
            if (pbForecastProgress.getVisibility() != View.INVISIBLE)
                Animatronic.hideView_Alpha(pbForecastProgress, 500, 600, View.INVISIBLE);
        } else {
            if (pbForecastProgress.getVisibility() != View.VISIBLE)
                Animatronic.showView_Alpha(pbForecastProgress, 500, 0);
        }
    }

    /**
     * Same pattern as showWeatherRefresh, applied to the forecast row; a click starts
     * AsyncGetForecastDaily for the current favorite.
     */
    public void showWeatherForecastRefresh(boolean _show) {
        if (llWeatherForecastRefresh == null)
            llWeatherForecastRefresh = (LinearLayout) findViewById(R.id.llWeatherForecastRefresh);
        if (ibRefreshWeatherForecast == null)
            ibRefreshWeatherForecast = (ImageButton) findViewById(R.id.ibRefreshWeatherForecast);
        if (thisObj == null)
            thisObj = this;
        ibRefreshWeatherForecast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thisObj != null) {
                    new AsyncGetForecastDaily(thisObj, favorite).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        if (!_show) {
            if (llWeatherForecastRefresh.getVisibility() != View.INVISIBLE)
                Animatronic.hideView_Alpha(llWeatherForecastRefresh, 500, 0, View.INVISIBLE);
        } else {
            if (llWeatherForecastRefresh.getVisibility() != View.VISIBLE)
                Animatronic.showView_Alpha(llWeatherForecastRefresh, 500, 0);
        }
    }

    /**
     * Finds and wires every view, sets the alarm controls to off and "0.0", then loads the
     * favorite for favoriteID. With a favorite it starts both fetches, fills description, address
     * and alarm controls from it and shows its history; with none the activity closes through
     * finishThis. onNewIntent runs it again for each new intent, so all listeners are registered
     * afresh every time.
     */
    protected void initFavoriteData() {
        // isActive(view) on this manager decides below whether a focus change means the user has
        // left a field.
        final InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        final Resources res = getResources();
        dl0 = (DecorLine) findViewById(R.id.dl0);
        dl0.init(getString(R.string.maxt_s), getString(R.string.mint_s),
                Color.parseColor("#00000000"),
                res.getColor(R.color.Grey600), res.getColor(R.color.Grey600),
                res.getColor(R.color.Grey400), res.getColor(R.color.Grey400),
                -1, 0, 0, 0, false, false);

        etDescription = (MyEditText) findViewById(R.id.etDescription);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        pbWeatherProgress = (ProgressBar) findViewById(R.id.pbWeatherProgress);
        llWeather0 = (LinearLayout) findViewById(R.id.llWeather0);   //container
        llWeather = (LinearLayout) findViewById(R.id.llWeather);
        ivWeather = (ImageView) findViewById(R.id.ivWeather);
        tvTemp = (TextView) findViewById(R.id.tvTemp);
        tvMax = (TextView) findViewById(R.id.tvMax);
        tvMin = (TextView) findViewById(R.id.tvMin);
        llHumidity = (LinearLayout) findViewById(R.id.llHumidity);
        tvHumidity = (TextView) findViewById(R.id.tvHumidity);
        llPressure = (LinearLayout) findViewById(R.id.llPressure);
        tvPressure = (TextView) findViewById(R.id.tvPressure);
        llWind = (LinearLayout) findViewById(R.id.llWind);
        tvWindSpeed = (TextView) findViewById(R.id.tvWindSpeed);
        llClouds = (LinearLayout) findViewById(R.id.llClouds);
        tvClouds = (TextView) findViewById(R.id.tvClouds);
        llRain = (LinearLayout) findViewById(R.id.llRain);
        tvRain = (TextView) findViewById(R.id.tvRain);
        llSnow = (LinearLayout) findViewById(R.id.llSnow);
        tvSnow = (TextView) findViewById(R.id.tvSnow);
        pbForecastProgress = (ProgressBar) findViewById(R.id.pbForecastProgress);

        myShedule = (MyShedule) findViewById(R.id.myShedule);
        tvSheduleCaption = (TextView) findViewById(R.id.tvSheduleCaption);

        btnEnableTempAlarm = (Button) findViewById(R.id.btnEnableTempAlarm);
        // Starts false here and is replaced by favorite.alertTemp once a favorite is loaded.
        btnEnableTempAlarm.setTag(false);
        btnEnableTempAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored state, true to false and back; the new value goes into
                // favorite.alertTemp when one is loaded and decides the button's text, background
                // and text colour.
                boolean enabled = (boolean) btnEnableTempAlarm.getTag() ? false : true;
                btnEnableTempAlarm.setTag(enabled);
                if (favorite != null)
                    favorite.alertTemp = enabled;
                if (enabled) {
                    btnEnableTempAlarm.setText(getString(R.string.on_s));
                    btnEnableTempAlarm.setBackgroundResource(R.drawable.check_button_on);
                    btnEnableTempAlarm.setTextColor(res.getColor(R.color.Grey400));
                } else {
                    btnEnableTempAlarm.setText(getString(R.string.off_s));
                    btnEnableTempAlarm.setBackgroundResource(R.drawable.check_button_off);
                    btnEnableTempAlarm.setTextColor(res.getColor(R.color.Grey600));
                }//else if (enabled)
                // These fields are assigned further down in this method; a click can only arrive
                // after the method has returned, so they are set by then.
                tvMaxTempCapt.setEnabled(enabled);
                tvMinTempCapt.setEnabled(enabled);
                etMaxTemp.setEnabled(enabled);
                etMinTemp.setEnabled(enabled);
                cbsMaxTemp.enabled(enabled);
                cbsMinTemp.enabled(enabled);
            }
        });
        tvMaxTempCapt = (TextView) findViewById(R.id.tvMaxTempCapt);
        tvMaxTempCapt.setEnabled(false);
        tvMinTempCapt = (TextView) findViewById(R.id.tvMinTempCapt);
        tvMinTempCapt.setEnabled(false);

        etMaxTemp = (MyEditText) findViewById(R.id.etMaxTemp);
        etMaxTemp.setEnabled(false);
        // Placeholder text until a loaded favorite's threshold is written in.
        etMaxTemp.setText("0.0");
        etMaxTemp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View _v, boolean hasFocus) {
                // hasFocus is not read: the value is committed whenever the input method is not
                // active on this field, and always when there is no InputMethodManager.
                if (keyboard == null || !keyboard.isActive(_v)) {
                    // Parsed with Functions.parseDouble and capped at 50 with no lower limit: "72"
                    // becomes 50.0 and "12.5" stays 12.5, and the field then shows the float as
                    // String.valueOf prints it.
                    favorite.maxTemp = (float) Functions.parseDouble(etMaxTemp.getText().toString());
                    if (favorite.maxTemp > 50)
                        favorite.maxTemp = 50;
                    etMaxTemp.setText(String.valueOf(favorite.maxTemp));

                    // Focus moves to the caption so the field gives up focus before the keyboard
                    // is hidden.
                    tvMaxTempCapt.requestFocus();
                    Functions.hideKeyBoard((Activity) thisObj, _v);
                    // The forecast redraw is posted to run 100 ms later rather than inside this
                    // focus callback.
                    _v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showForecast(true, favoriteID);
                        }
                    }, 100);
                }
            }
        });
        // The same commit as on focus loss, run when MyEditText reports that editing stopped.
        etMaxTemp.setOnStopEditingListener(new MyEditText.OnStopEditingListener() {
            @Override
            public void onStopEditing(View _v) {
                favorite.maxTemp = (float) Functions.parseDouble(etMaxTemp.getText().toString());
                if (favorite.maxTemp > 50)
                    favorite.maxTemp = 50;
                etMaxTemp.setText(String.valueOf(favorite.maxTemp));

                tvMaxTempCapt.requestFocus();
                Functions.hideKeyBoard((Activity) thisObj, _v);
                _v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showForecast(true, favoriteID);
                    }
                }, 100);
            }
        });
        etMaxTemp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView _v, int actionId, KeyEvent event) {
                // Only the Done action commits; returning false leaves the event unconsumed so the
                // editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    favorite.maxTemp = (float) Functions.parseDouble(etMaxTemp.getText().toString());
                    if (favorite.maxTemp > 50)
                        favorite.maxTemp = 50;
                    etMaxTemp.setText(String.valueOf(favorite.maxTemp));

                    tvMaxTempCapt.requestFocus();
                    Functions.hideKeyBoard((Activity) thisObj, _v);
                    _v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showForecast(true, favoriteID);
                        }
                    }, 100);
                }
                return false;
            }
        });

        etMinTemp = (MyEditText) findViewById(R.id.etMinTemp);
        etMinTemp.setEnabled(false);
        etMinTemp.setText("0.0");
        etMinTemp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View _v, boolean hasFocus) {
                if (keyboard == null || !keyboard.isActive(_v)) {
                    // The minimum is floored at -50 with no upper limit: "-64" becomes -50.0 and
                    // "-12" stays -12.0.
                    favorite.minTemp = (float) Functions.parseDouble(etMinTemp.getText().toString());
                    if (favorite.minTemp < -50)
                        favorite.minTemp = -50;
                    etMinTemp.setText(String.valueOf(favorite.minTemp));

                    tvMinTempCapt.requestFocus();
                    Functions.hideKeyBoard((Activity) thisObj, _v);
                    _v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showForecast(true, favoriteID);
                        }
                    }, 100);
                }
            }
        });
        // The same minimum commit, run on MyEditText's stop-editing signal.
        etMinTemp.setOnStopEditingListener(new MyEditText.OnStopEditingListener() {
            @Override
            public void onStopEditing(View _v) {
                favorite.minTemp = (float) Functions.parseDouble(etMinTemp.getText().toString());
                if (favorite.minTemp < -50)
                    favorite.minTemp = -50;
                etMinTemp.setText(String.valueOf(favorite.minTemp));

                tvMinTempCapt.requestFocus();
                Functions.hideKeyBoard((Activity) thisObj, _v);
                _v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showForecast(true, favoriteID);
                    }
                }, 100);
            }
        });
        etMinTemp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView _v, int actionId, KeyEvent event) {
                // Done commits the minimum as above, and the false return again lets default
                // handling continue.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    favorite.minTemp = (float) Functions.parseDouble(etMinTemp.getText().toString());
                    if (favorite.minTemp < -50)
                        favorite.minTemp = -50;
                    etMinTemp.setText(String.valueOf(favorite.minTemp));

                    tvMinTempCapt.requestFocus();
                    Functions.hideKeyBoard((Activity) thisObj, _v);
                    _v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showForecast(true, favoriteID);
                        }
                    }, 100);
                }
                return false;
            }
        });


        cbsMaxTemp = (MyComboSeekBar) findViewById(R.id.cbsMaxTemp);
        if (cbsMaxTemp != null) {
            cbsMaxTemp.enabled(false);
            cbsMaxTemp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (favorite != null) {
                        // Items run 0, 5, ..., 50, so position p sets p * 5: position 6 gives
                        // 30.0. The picker writes the text field and redraws the forecast but does
                        // not move focus or hide the keyboard.
                        favorite.maxTemp = position * 5;
                        if (etMaxTemp != null) {
                            etMaxTemp.setText(String.valueOf(favorite.maxTemp));
                            etMaxTemp.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showForecast(true, favoriteID);
                                }
                            }, 100);
                        }
                    }
                }
            });
            List<String> ints = new ArrayList<String>();
            // Eleven labels from 0 to 50 in steps of 5, matching the index mapping used in the
            // click handler and in the sync further down.
            for (int i = 0; i <= 50; i += 5)
                ints.add(String.valueOf(i));

            cbsMaxTemp.setAdapter(ints);
        }

        cbsMinTemp = (MyComboSeekBar) findViewById(R.id.cbsMinTemp);
        if (cbsMinTemp != null) {
            cbsMinTemp.enabled(false);
            cbsMinTemp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (favorite != null) {
                        // Items run -50 to 0, so position p sets p * 5 - 50: position 4 gives
                        // -30.0 and position 10 gives 0.0.
                        favorite.minTemp = position * 5 - 50;
                        if (etMinTemp != null) {
                            etMinTemp.setText(String.valueOf(favorite.minTemp));
                            etMinTemp.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showForecast(true, favoriteID);
                                }
                            }, 100);
                        }
                    }
                }
            });
            List<String> ints = new ArrayList<String>();
            for (int i = -50; i <= 0; i += 5)
                ints.add(String.valueOf(i));

            cbsMinTemp.setAdapter(ints);
            // Starts on the last item, "0", to match the "0.0" already placed in etMinTemp.
            cbsMinTemp.setSelection(cbsMinTemp.getCount() - 1);
        }

        ibDelete = (ImageButton) findViewById(R.id.ibDelete);
        ibEdit = (ImageButton) findViewById(R.id.ibEdit);
        // Cleared before the lookup so nothing from a previous intent survives when the new id
        // finds no favorite.
        favorite = null;
        favoriteWeather = null;
        if (favoriteID == null)
            return;

        favorite = Favorites.favoritesList.get(favoriteID);
        if (favorite != null) {
            // Both fetches go to the thread pool, so weather and forecast load in parallel instead
            // of queuing on AsyncTask's default serial executor.
            new AsyncGetFavoriteWeather(thisObj, favorite).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new AsyncGetForecastDaily(this, favorite).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // The description stays read-only until the edit button enables it; stored text is
            // shown, and an empty one leaves the field blank with the generic place hint.
            etDescription.setEnabled(false);
            if (favorite.description != null && favorite.description.length() > 0) {
                etDescription.setTextColor(res.getColor(R.color.Grey200));
                etDescription.setText(favorite.description);
            } else {
                etDescription.setText("");
                etDescription.setHintTextColor(res.getColor(R.color.Grey600));
                etDescription.setHint(getString(R.string.favorite_place_s));
            }
            etDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View _v, boolean hasFocus) {
                    // Commits the text to the favorite once the keyboard is no longer attached to
                    // the field, and locks the field again.
                    if (keyboard == null || !keyboard.isActive(_v)) {
                        favorite.description = etDescription.getText().toString();
                        etDescription.setEnabled(false);
                    }
                }
            });
            etDescription.setOnStopEditingListener(new MyEditText.OnStopEditingListener() {
                @Override
                public void onStopEditing(View _v) {
                    // The same commit as on focus loss, plus hiding the keyboard.
                    favorite.description = etDescription.getText().toString();
                    etDescription.setEnabled(false);
                    Functions.hideKeyBoard((Activity) thisObj, _v);
                }
            });
            etDescription.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        favorite.description = etDescription.getText().toString();
                        etDescription.setEnabled(false);
                    }
                    return false;
                }
            });

            // Asks before removing, naming the favorite in bold through Html.fromHtml by its
            // description, or by the generic place string when the description is empty.
            ibDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String favDescription;
                    if (favorite.description != null && favorite.description.length() > 0)
                        favDescription = favorite.description;
                    else
                        favDescription = getString(R.string.favorite_place_s);
                    AlertDialog.Builder builder = new AlertDialog.Builder((Activity) thisObj);
                    builder.setTitle(R.string.remove_favotite_title_s);
                    String message = getString(R.string.remove_favotite_message0_s) + " <b>\"" + favDescription +
                            "\"</b> " + getString(R.string.remove_favotite_message1_s);
                    builder.setMessage(Html.fromHtml(message));
                    builder.setCancelable(true);
                    builder.setNegativeButton(R.string.cancel_s,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setPositiveButton(R.string.remove_s,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes the favorite and its weather history, then clears
                                    // favorite so finishThis does not write the removed entry back
                                    // to the database.
                                    Favorites.removeFavorite((Activity) thisObj, favorite.id);
                                    Favorites.removeFavoriteHistory((Activity) thisObj, favorite.id);
                                    favorite = null;
                                    favoriteID = null;
                                    dialog.dismiss();
                                    finishThis();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
            ibEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (etDescription != null) {
                        // Toggles the field: enabling focuses it, opens the keyboard and places
                        // the cursor after the text, while disabling commits the text to the
                        // favorite.
                        etDescription.setEnabled(!etDescription.isEnabled());
                        if (etDescription.isEnabled()) {
                            etDescription.setFocusable(true);
                            //устанавливаем фокус на editText поле
                            if (etDescription.requestFocus()) {

                                //показываем клаву
                                keyboard.showSoftInput(etDescription, 0);

                                // The cursor goes to the end: a 12-character title gets selection
                                // 12.
                                String title = etDescription.getText().toString();
                                if (title != null)
                                    etDescription.setSelection(title.length());
                            }
                        } else {
                            favorite.description = etDescription.getText().toString();
                            etDescription.setEnabled(false);
                        }
                    }
                }
            });

            // Country and city are joined with "; " and either may be absent: "Norway" and
            // "Bergen" give "Norway; Bergen", a city alone gives just the city, and an empty
            // result hides the row.
            String address = "";
            if (favorite.country != null && favorite.country.length() > 0)
                address = favorite.country;
            if (favorite.city != null && favorite.city.length() > 0) {
                if (address.length() > 0)
                    address += "; ";
                address += favorite.city;
            }
            address = address.trim();
            if (address != null && address.length() > 0) {
                tvAddress.setVisibility(View.VISIBLE);
                tvAddress.setText(address);
            } else {
                tvAddress.setVisibility(View.GONE);
                tvAddress.setText("");
            }
            // The tag must match the stored flag, or the first click on the toggle would flip from
            // the wrong state.
            btnEnableTempAlarm.setTag(favorite.alertTemp);
            tvMaxTempCapt.setEnabled(favorite.alertTemp);
            tvMinTempCapt.setEnabled(favorite.alertTemp);
            etMaxTemp.setEnabled(favorite.alertTemp);
            etMaxTemp.setText(String.valueOf(favorite.maxTemp));
            etMinTemp.setEnabled(favorite.alertTemp);
            etMinTemp.setText(String.valueOf(favorite.minTemp));
            cbsMaxTemp.enabled(favorite.alertTemp);
            // The cast applies before the division, so maxTemp is truncated and then divided as an
            // int: 32.5 gives 32 / 5 = 6, item "30". Indexes past the end clamp to the last item,
            // so 70 gives 14 and selects "50"; negative indexes select "0".
            int cnt = cbsMaxTemp.getCount();
            int pos = (int) favorite.maxTemp / 5;
            if (pos >= 0 && pos < cnt)
                cbsMaxTemp.setSelection(pos);
            else if (pos < 0)
                cbsMaxTemp.setSelection(0);
            else
                cbsMaxTemp.setSelection(cnt - 1);

            cbsMinTemp.enabled(favorite.alertTemp);
            // cnt here is the last index, 10, and items rise from -50, so the index is cnt minus
            // the absolute value of pos: minTemp -12 gives -12 / 5 = -2 by truncating division,
            // index 8, item "-10". Anything below -54 selects "-50", and any positive pos selects
            // "0".
            cnt = cbsMinTemp.getCount() - 1;
            pos = (int) favorite.minTemp / 5;
            if (pos <= 0) {
                pos *= -1;
                if (pos >= 0 && pos <= cnt)
                    cbsMinTemp.setSelection(cnt - pos);
                else if (pos > cnt)
                    cbsMinTemp.setSelection(0);
            } else
                cbsMinTemp.setSelection(cnt);


            // The button's look follows the stored flag with the same styles the toggle applies.
            if (favorite.alertTemp) {
                btnEnableTempAlarm.setText(getString(R.string.on_s));
                btnEnableTempAlarm.setBackgroundResource(R.drawable.check_button_on);
                btnEnableTempAlarm.setTextColor(res.getColor(R.color.Grey400));
            } else {
                btnEnableTempAlarm.setText(getString(R.string.off_s));
                btnEnableTempAlarm.setBackgroundResource(R.drawable.check_button_off);
                btnEnableTempAlarm.setTextColor(res.getColor(R.color.Grey600));
            }//else if (enabled)


            // Looks the favorite up again by id and fills the schedule with its history rows.
            showHistory(favorite.id);

        } else {
            // No favorite for this id, so the activity closes; favorite is null here, so nothing
            // is saved.
            finishThis();
        }//else if (favorite != null)


    }

    /**
     * Reads the "FavoriteID" extra, falling back to an empty string when the intent, its extras or
     * the key are absent, and rebuilds the whole screen through initFavoriteData. onCreate calls
     * it with the launching intent, and Android calls it when a new intent reaches this running
     * instance; the previous favorite is then dropped without a call to finishThis.
     */
    @Override
    public void onNewIntent(Intent _intent) {
        super.onNewIntent(_intent);
        thisObj = this;
        favoriteID = "";
        if (_intent != null) {
            Bundle extras = _intent.getExtras();
            if (extras != null && extras.containsKey("FavoriteID"))
                favoriteID = extras.getString("FavoriteID", "");
            else
                favoriteID = "";
        }//if (_intent != null)
        initFavoriteData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //setContentView первый!!!
        setContentView(R.layout.favorite_activity);
        thisObj = this;

        // On API 21 and above the status bar is coloured: the translucent flag is cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added, which setStatusBarColor needs in order to take
        // effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.BackGround_dark));
        }

        // The launching intent takes the same path as later intents, so the favorite id is read in
        // one place.
        Intent intent = getIntent();
        onNewIntent(intent);
    }

    /**
     * This and the following lifecycle overrides only call the base class and add no behaviour of
     * their own.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * If the application reports no current activity, or one that is not Main, Main is started
     * first so leaving this screen lands there; then the favorite is saved and the activity
     * finished before the base back handling runs.
     */
    @Override
    public void onBackPressed() {
        GeoForecastApp GFApp = (GeoForecastApp) getApplicationContext();
        if (GFApp != null) {
            Activity currentActivity = GFApp.getCurrentActivity();
            if (currentActivity == null || !currentActivity.getClass().equals(Main.class)) {
                Intent intent = new Intent(this, Main.class);
                startActivity(intent);
            }
        }
        // Saves the favorite's edits, as every other way out does.
        finishThis();

        super.onBackPressed();
    }


    /**
     * Writes the current favorite, with its edited description, alarm flag and thresholds, through
     * Favorites.addFavorite_to_DB, then finishes. A null favorite, as after deletion or a failed
     * lookup, skips the write. System.gc() is only a request to the runtime.
     */
    public void finishThis() {
        if (favorite != null)
            Favorites.addFavorite_to_DB(this, favorite);
        System.gc();
        finish();
    }


}
