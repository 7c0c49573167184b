/*
 * Shows pressure, humidity, wind and cloud cover from a CurrentWeather in four text views. refresh
 * stores the object in cw and writes the values. onAttach, onActivityCreated and onResume call
 * refresh again with the stored cw, so data handed in before the view existed appears once the
 * view is built.
 */
package com.torriren.geoforecast;

import OWM.CurrentWeather;
import OWM.OWM_Utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

public class WeatherDetails1_Fragment extends Fragment {
    /**
     * Set from the inflated view in onCreateView; refresh reads string resources through it.
     */
    Context thisContext;

    protected TextView tvPressure, tvHumidity, tvWindSpeed, tvClouds;
    protected CurrentWeather cw;


    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Uses reflection to clear the support Fragment's private child fragment manager field
            // when the fragment is detached. If the field does not exist or cannot be set, the
            // checked exception is rethrown as a RuntimeException.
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
        // On the first attach cw is still null, so this call does nothing.
        refresh(cw);
    }



    /**
     * Does nothing for a null argument or while the fragment is not added.
     */
    public void refresh(CurrentWeather _cw) {
        if (isAdded() && _cw != null) {
            View v = getView(); if (v != null) {

                // Views already found by onCreateView are reused; each one is looked up only if
                // its field is still null.
                if (tvPressure == null) tvPressure = (TextView) v.findViewById(R.id.tvPressure);
                if (tvHumidity == null) tvHumidity = (TextView) v.findViewById(R.id.tvHumidity);
                if (tvWindSpeed == null) tvWindSpeed = (TextView) v.findViewById(R.id.tvWindSpeed);
                if (tvClouds == null) tvClouds = (TextView) v.findViewById(R.id.tvClouds);
            }

            // Kept so that the lifecycle callbacks can redraw the same data later.
            cw = _cw;

            if (cw.wMain != null) {
                // A value equal to its MIN_VALUE sentinel is skipped, so its view keeps its
                // previous text.
                if (cw.wMain.humidity != Integer.MIN_VALUE)
                    tvHumidity.setText(String.valueOf(cw.wMain.humidity) + "%");

                // The pressure is scaled by the factor and printed with two decimals in the
                // default locale. For example, 1013 gives 759.81, followed by a space and the
                // mmhg_s string.
                if (cw.wMain.pressure != Float.MIN_VALUE)
                    tvPressure.setText(String.format("%.02f", ((double)cw.wMain.pressure * 0.75006375541921)) + " " + thisContext.getString(R.string.mmhg_s));

            }

            // The direction text comes from OWM_Utils for wind.deg. A speed of 4 gives that text,
            // then " 4 m/s".
            if (cw.wind != null && cw.wind.speed != Integer.MIN_VALUE)
                tvWindSpeed.setText(OWM_Utils.getWindDirection(thisContext, cw.wind.deg) + " " + cw.wind.speed + " m/s");

            // A cloud value of 75 is shown as "75%".
            if (cw.clouds != null && cw.clouds.all != Integer.MIN_VALUE)
                tvClouds.setText(String.valueOf(cw.clouds.all) + "%");

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View wd1_Fragment = inflater.inflate(R.layout.weather_details_1_fragment, container, false);
        thisContext = wd1_Fragment.getContext();
        tvPressure = (TextView) wd1_Fragment.findViewById(R.id.tvPressure);
        tvHumidity = (TextView) wd1_Fragment.findViewById(R.id.tvHumidity);
        tvWindSpeed = (TextView) wd1_Fragment.findViewById(R.id.tvWindSpeed);
        tvClouds = (TextView) wd1_Fragment.findViewById(R.id.tvClouds);
        return wd1_Fragment;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (cw != null) refresh(cw);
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
        if (cw != null) refresh(cw);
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
