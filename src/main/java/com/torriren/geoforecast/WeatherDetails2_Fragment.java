/*
 * Shows five forecast rows, each with a date, a weather icon and a day temperature, taken from a
 * Weather_Daily forecast list. refresh stores the forecast in wd, hides all five icons, then fills
 * each row from one list entry. onAttach, onActivityCreated and onResume call refresh again with
 * the stored wd, so a forecast given before the view existed is drawn once it is. onCreateView
 * looks up all row views and the Context used for string resources.
 */
package com.torriren.geoforecast;

import AnimationUtils.Animatronic;

import OWM.ForecastDaily;
import OWM.OWM_Utils;
import OWM.Weather;
import OWM.Weather_Daily;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherDetails2_Fragment extends Fragment {
    Context thisContext;

    /**
     * Row containers are used only as presence checks. A row whose container was not found in the
     * layout is left unfilled.
     */
    protected LinearLayout  llDay0, llDay1, llDay2, llDay3, llDay4;

    protected ImageView ivDay0, ivDay1, ivDay2, ivDay3, ivDay4;

    protected TextView tvDay0Date, tvDay0Temp,
                        tvDay1Date, tvDay1Temp,
                        tvDay2Date, tvDay2Temp,
                        tvDay3Date, tvDay3Temp,
                        tvDay4Date, tvDay4Temp;

    /**
     * Holds the last forecast passed to refresh, so the lifecycle callbacks can draw it again.
     */
    protected Weather_Daily wd;


    /**
     * Uses reflection to clear the support Fragment's private child fragment manager on detach. A
     * missing or inaccessible field ends in a RuntimeException.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }


    @Override
    public void onAttach(Context _context) {
        super.onAttach(_context);
        // Before any forecast has been given, wd is null and this call returns without doing
        // anything.
        refresh(wd);
    }



    /**
     * Returns at once for a null forecast or while the fragment is not added. Otherwise it finds
     * any row views still missing, hides the icons, stores the forecast and fills the rows.
     */
    public void refresh(Weather_Daily _wd) {
        if (isAdded() && _wd != null) {
            View v = getView(); if (v != null) {
                // Views already set by onCreateView are kept; a lookup happens only for a field
                // that is still null.
                if (tvDay0Date == null) tvDay0Date = (TextView) v.findViewById(R.id.tvDay0Date);
                if (ivDay0 == null) ivDay0 = (ImageView) v.findViewById(R.id.ivDay0);
                if (tvDay0Temp == null) tvDay0Temp = (TextView) v.findViewById(R.id.tvDay0Temp);

                if (tvDay1Date == null) tvDay1Date = (TextView) v.findViewById(R.id.tvDay1Date);
                if (ivDay1 == null) ivDay1 = (ImageView) v.findViewById(R.id.ivDay1);
                if (tvDay1Temp == null) tvDay1Temp = (TextView) v.findViewById(R.id.tvDay1Temp);

                if (tvDay2Date == null) tvDay2Date = (TextView) v.findViewById(R.id.tvDay2Date);
                if (ivDay2 == null) ivDay2 = (ImageView) v.findViewById(R.id.ivDay2);
                if (tvDay2Temp == null) tvDay2Temp = (TextView) v.findViewById(R.id.tvDay2Temp);

                if (tvDay3Date == null) tvDay3Date = (TextView) v.findViewById(R.id.tvDay3Date);
                if (ivDay3 == null) ivDay3 = (ImageView) v.findViewById(R.id.ivDay3);
                if (tvDay3Temp == null) tvDay3Temp = (TextView) v.findViewById(R.id.tvDay3Temp);

                if (tvDay4Date == null) tvDay4Date = (TextView) v.findViewById(R.id.tvDay4Date);
                if (ivDay4 == null) ivDay4 = (ImageView) v.findViewById(R.id.ivDay4);
                if (tvDay4Temp == null) tvDay4Temp = (TextView) v.findViewById(R.id.tvDay4Temp);
            }

            // All icons are hidden before any row is filled. An icon becomes visible again only
            // through the showView_Alpha call for a row that has a weather entry; rows without one
            // keep a hidden icon.
            ivDay0.setVisibility(View.INVISIBLE);
            ivDay1.setVisibility(View.INVISIBLE);
            ivDay2.setVisibility(View.INVISIBLE);
            ivDay3.setVisibility(View.INVISIBLE);
            ivDay4.setVisibility(View.INVISIBLE);

            // Stored before the size check, so a short list still replaces the saved forecast.
            wd = _wd;

            // Rows are filled only when the list holds at least six entries. Element 0 is never
            // shown; rows 0 to 4 take elements 1 to 5.
            if (wd.forecastWeatherList != null && wd.forecastWeatherList.size() > 5) {
                // Dates are shown as a two-digit day, a dot and a two-digit month, in the device's
                // default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM");
                Date d;

                // Day 0
                if (llDay0 != null && 1 < wd.forecastWeatherList.size()) {
                    // Row 0 takes list index 1. Each row below takes the next index, up to index 5
                    // for row 4.
                    ForecastDaily fd = wd.forecastWeatherList.get(1);
                    if (fd != null) {
                        // dt is taken as seconds and multiplied by 1000 for Date's milliseconds. A
                        // dt equal to Long.MIN_VALUE marks no time, so the date text is left as it
                        // was.
                        if (fd.dt != Long.MIN_VALUE) {
                            d = new Date(fd.dt * 1000);
                            tvDay0Date.setText(sdf.format(d));
                        }

                        if (fd.weatherList != null && fd.weatherList.size() > 0) {
                            // Only the first weather entry of the day picks the icon. A missing or
                            // empty list leaves the icon hidden.
                            Weather w = fd.weatherList.get(0);
                            if (w != null) {
                                // OWM_Utils maps the entry's icon code to a drawable resource id.
                                ivDay0.setImageResource(OWM_Utils.getWeatherConditions_OWM(w.icon));
                                // Every row passes 500 as the second argument. The third argument
                                // grows by 100 per row, from 100 for row 0 to 500 for row 4.
                                Animatronic.showView_Alpha(ivDay0, 500, 100);
                            }
                        }

                        // The cast truncates toward zero, so 21.8 shows as 21 and -3.7 shows as
                        // -3, each followed by the celsius_s string.
                        if (fd.temp != null) tvDay0Temp.setText(String.valueOf((int) fd.temp.day) + thisContext.getString(R.string.celsius_s));
                    }
                }// if(llDay0 != null)


                // Day 1
                if (llDay1 != null && 2 < wd.forecastWeatherList.size()) {
                    // Row 1 reads list index 2 and passes 200 as the third showView_Alpha
                    // argument.
                    ForecastDaily fd = wd.forecastWeatherList.get(2);
                    if (fd != null) {
                        if (fd.dt != Long.MIN_VALUE) {
                            d = new Date(fd.dt * 1000);
                            tvDay1Date.setText(sdf.format(d));
                        }

                        if (fd.weatherList != null && fd.weatherList.size() > 0) {
                            Weather w = fd.weatherList.get(0);
                            if (w != null) {
                                ivDay1.setImageResource(OWM_Utils.getWeatherConditions_OWM(w.icon));
                                Animatronic.showView_Alpha(ivDay1, 500, 200);
                            }
                        }

                        if (fd.temp != null) tvDay1Temp.setText(String.valueOf((int) fd.temp.day) + thisContext.getString(R.string.celsius_s));
                    }
                }// if(llDay1 != null)


                // Day 2
                if (llDay2 != null && 3 < wd.forecastWeatherList.size()) {
                    // Row 2 reads list index 3, with 300 as the third showView_Alpha argument.
                    ForecastDaily fd = wd.forecastWeatherList.get(3);
                    if (fd != null) {
                        if (fd.dt != Long.MIN_VALUE) {
                            d = new Date(fd.dt * 1000);
                            tvDay2Date.setText(sdf.format(d));
                        }

                        if (fd.weatherList != null && fd.weatherList.size() > 0) {
                            Weather w = fd.weatherList.get(0);
                            if (w != null) {
                                ivDay2.setImageResource(OWM_Utils.getWeatherConditions_OWM(w.icon));
                                Animatronic.showView_Alpha(ivDay2, 500, 300);
                            }
                        }

                        if (fd.temp != null) tvDay2Temp.setText(String.valueOf((int) fd.temp.day) + thisContext.getString(R.string.celsius_s));
                    }
                }// if(llDay2 != null)


                // Day 3
                if (llDay3 != null && 4 < wd.forecastWeatherList.size()) {
                    // Row 3 reads list index 4, with 400 as the third showView_Alpha argument.
                    ForecastDaily fd = wd.forecastWeatherList.get(4);
                    if (fd != null) {
                        if (fd.dt != Long.MIN_VALUE) {
                            d = new Date(fd.dt * 1000);
                            tvDay3Date.setText(sdf.format(d));
                        }

                        if (fd.weatherList != null && fd.weatherList.size() > 0) {
                            Weather w = fd.weatherList.get(0);
                            if (w != null) {
                                ivDay3.setImageResource(OWM_Utils.getWeatherConditions_OWM(w.icon));
                                Animatronic.showView_Alpha(ivDay3, 500, 400);
                            }
                        }

                        if (fd.temp != null) tvDay3Temp.setText(String.valueOf((int) fd.temp.day) + thisContext.getString(R.string.celsius_s));
                    }
                }// if(llDay3 != null)


                // Day 4
                if (llDay4 != null && 5 < wd.forecastWeatherList.size()) {
                    // Row 4 reads list index 5, the last index this method reads; entries after it
                    // are ignored.
                    ForecastDaily fd = wd.forecastWeatherList.get(5);
                    if (fd != null) {
                        if (fd.dt != Long.MIN_VALUE) {
                            d = new Date(fd.dt * 1000);
                            tvDay4Date.setText(sdf.format(d));
                        }

                        if (fd.weatherList != null && fd.weatherList.size() > 0) {
                            Weather w = fd.weatherList.get(0);
                            if (w != null) {
                                ivDay4.setImageResource(OWM_Utils.getWeatherConditions_OWM(w.icon));
                                Animatronic.showView_Alpha(ivDay4, 500, 500);
                            }
                        }

                        if (fd.temp != null) tvDay4Temp.setText(String.valueOf((int) fd.temp.day) + thisContext.getString(R.string.celsius_s));
                    }
                }// if(llDay4 != null)
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout without attaching it to the container, stores its Context for string
        // lookups, and caches all twenty row views.
        View wd2_Fragment = inflater.inflate(R.layout.weather_details_2_fragment, container, false);
        thisContext = wd2_Fragment.getContext();

        llDay0 = (LinearLayout) wd2_Fragment.findViewById(R.id.llDay0);
        tvDay0Date = (TextView) wd2_Fragment.findViewById(R.id.tvDay0Date);
        ivDay0 = (ImageView) wd2_Fragment.findViewById(R.id.ivDay0);
        tvDay0Temp = (TextView) wd2_Fragment.findViewById(R.id.tvDay0Temp);

        llDay1 = (LinearLayout) wd2_Fragment.findViewById(R.id.llDay1);;
        tvDay1Date = (TextView) wd2_Fragment.findViewById(R.id.tvDay1Date);
        ivDay1 = (ImageView) wd2_Fragment.findViewById(R.id.ivDay1);
        tvDay1Temp = (TextView) wd2_Fragment.findViewById(R.id.tvDay1Temp);

        llDay2 = (LinearLayout) wd2_Fragment.findViewById(R.id.llDay2);
        tvDay2Date = (TextView) wd2_Fragment.findViewById(R.id.tvDay2Date);
        ivDay2 = (ImageView) wd2_Fragment.findViewById(R.id.ivDay2);
        tvDay2Temp = (TextView) wd2_Fragment.findViewById(R.id.tvDay2Temp);

        llDay3 = (LinearLayout) wd2_Fragment.findViewById(R.id.llDay3);
        tvDay3Date = (TextView) wd2_Fragment.findViewById(R.id.tvDay3Date);
        ivDay3 = (ImageView) wd2_Fragment.findViewById(R.id.ivDay3);
        tvDay3Temp = (TextView) wd2_Fragment.findViewById(R.id.tvDay3Temp);

        llDay4 = (LinearLayout) wd2_Fragment.findViewById(R.id.llDay4);
        tvDay4Date = (TextView) wd2_Fragment.findViewById(R.id.tvDay4Date);
        ivDay4 = (ImageView) wd2_Fragment.findViewById(R.id.ivDay4);
        tvDay4Temp = (TextView) wd2_Fragment.findViewById(R.id.tvDay4Temp);

        return wd2_Fragment;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replays a forecast that arrived before the view was created.
        if (wd != null) refresh(wd);
    }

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
        // Redraws the stored forecast each time the fragment resumes, which also runs the icon
        // hiding and showing steps again.
        if (wd != null) refresh(wd);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        System.gc();
    }


}
