package com.torriren.geoforecast;

import android.app.Activity;
import android.app.Application;

/**
 * The application: knows which of its screens is in front.
 */
public class GeoForecastApp extends Application {

    private Activity currentActivity;

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity _activity) {
        currentActivity = _activity;
    }
}
