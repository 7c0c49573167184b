/*
 * Refreshes the daily forecast of every saved favourite from the OpenWeatherMap daily forecast
 * service and raises temperature alerts from it. The constructor takes a partial wake lock and a
 * weak reference to its caller. onPreExecute empties the alert list and shows progress in Main;
 * onPostExecute hides the progress, or for GEOService broadcasts "UpdateMap", then frees the
 * static run flag and the wake lock. In between, doInBackground waits for any other run and fills
 * Favorites.favoritesForecastList when it is empty. For each favourite it reuses a forecast
 * younger than AppConstant.HR3 or fetches one by trying each AppConstant.APPID key, stores it, and
 * passes it to checkAlerts.
 */
package OWM;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.torriren.geoforecast.GEOService;
import com.torriren.geoforecast.Main;
import com.torriren.geoforecast.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import helper.AppConstant;
import helper.DB_Favorites_Forecast_Helper;
import helper.Favorite;
import helper.Favorites;
import helper.MyGoogleAnalytics;
import helper.NETUtils;
import helper.Notificator;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncGetFavoritesForecast extends AsyncTask<Void, Void, Boolean> {
    /**
     * Weak, so a finished caller can still be collected while the task runs; it is read in the
     * callbacks, then cleared and nulled in onPostExecute.
     */
    protected WeakReference<Object> objRef;
    protected Tracker tracker;
    /**
     * Keeps the CPU running through the network work; it is released as the last step of
     * onPostExecute and stays null when no caller is given.
     */
    protected PowerManager.WakeLock wl = null;
    /**
     * Shared by every instance of this class and true while one run owns the refresh; volatile so
     * that a clear made on the UI thread is seen by a waiting background thread.
     */
    protected static volatile boolean isRunned = false;
    // set by the run that claimed isRunned; only that run clears it
    protected boolean runClaimed;
    protected Context context;
    protected String error;

    public AsyncGetFavoritesForecast(Object _obj) {
        super();
        if(_obj!=null) {
            // The caller must be a Context or the cast throws; the callbacks react only when it is
            // exactly Main or GEOService.
            context = (Context) _obj;
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ReminderLightAlarm");
            wl.acquire();

            objRef = new WeakReference<>(_obj);
        }
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Starts each run with an empty Notificator.notifList, so it holds only the alerts that
        // checkAlerts adds during this run.
        Notificator.notifList.clear();
        error = "";
        if(objRef!=null) {
            Object obj = objRef.get();
            if(obj!=null) {
                // The check uses equals on the class, so a subclass of Main would get no progress
                // call.
                if(obj.getClass().equals(Main.class))
                    ((Main)obj).showProgress(true);
            }
        }
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);

        if(success) {
            if(objRef!=null) {
                Object obj = objRef.get();
                if(obj!=null) {
                    if(obj.getClass().equals(Main.class))
                        ((Main) obj).showProgress(false);
                    else if(obj.getClass().equals(GEOService.class)) {
                        //обновим курсор на карте
                        Intent intentUI;
                        intentUI = new Intent("UpdateMap");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intentUI);
                    }
                }
                // Both branches drop the reference once it is used, so the finished task keeps no
                // link to its caller.
                objRef.clear();
                objRef = null;
            }
        }
        else {
            if(objRef!=null) {
                Object obj = objRef.get();
                if(obj!=null) {
                    if(obj.getClass().equals(Main.class))
                        ((Main)obj).showProgress(false);
                }
                objRef.clear();
                objRef = null;
            }
        }
        // A run that timed out in doInBackground never set runClaimed, so it leaves alone the flag
        // owned by the run it was waiting on. For example, run A claims the flag and run B gives
        // up: B's onPostExecute does not clear A's flag, and A's does.
        if (runClaimed) isRunned = false;
        System.gc();

        if(wl!=null) wl.release();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        // Because the block is synchronized on the class, a second run first waits on the monitor
        // and then polls isRunned every AppConstant.ASYNC_TASK_SLEEP ms. If the flag is still set
        // after the fifth sleep, the run returns false without claiming it.
        synchronized (AsyncGetFavoritesForecast.class) { // the wait and the claim, one run at a time
            int timer = 0;
            while(isRunned) try {
                Thread.sleep(AppConstant.ASYNC_TASK_SLEEP);
                if(++timer<5) continue;

                return false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(Favorites.favoritesForecastList.size()==0)
                Favorites.initFavoritesForecast(context);

            // The flag is claimed inside the same lock as the check, so two runs cannot both see
            // it clear and both proceed.
            isRunned = runClaimed = true;
        }


        Resources res = context.getResources();
        // Favourites whose value is null or that have no location are skipped without any request.
        for(String key: Favorites.favoritesList.keySet()) {
            Favorite fav = Favorites.favoritesList.get(key);
            if(fav==null) continue;
            if(fav.location!=null) {
                //ищем уже сохраненный прогноз
                Weather_Daily instance = Favorites.favoritesForecastList.get(fav.id);
                if(instance!=null) {
                    //обновляем прогноз если старый или не существует
                    long millies = System.currentTimeMillis() - instance.rcvTime;
                    // A cached forecast with at least one day, fetched for example 2 h ago, is
                    // kept, and alerts are still checked against it.
                    if(instance.forecastWeatherList!=null && instance.forecastWeatherList.size()>0 && millies<AppConstant.HR3) {
                        Log.e("111", "AsyncGetFavoritesForecast SKIP " + fav.id);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd:MM:yyyy, HH:mm");
                        Log.e("111", "rcvTime "+sdf.format(new Date(instance.rcvTime)));
                        checkAlerts(fav, instance);
                        continue;
                    }
                }

                // These are declared outside the key loop, so after it ends they hold the last key
                // tried and its response, which the reporting below uses.
                String appID = "", url = "";
                JSONObject json = null;
                String urlParams = "";

                // Tries the keys in order until a response has "city". For example, with three
                // keys where the first gets a reply without "city" and the second succeeds, the
                // loop stops at i = 1 and the third key is not used.
                for(int i=0; i<AppConstant.APPID.length; i++) {
                    appID = "";
                    urlParams = "";
                    // When either coordinate is NaN, lat and lon are left out and the query begins
                    // with "&units".
                    if (!Double.isNaN(fav.location.latitude) && !Double.isNaN(fav.location.longitude)) {
                        urlParams += "lat=" + String.valueOf(fav.location.latitude);
                        urlParams += "&lon=" + String.valueOf(fav.location.longitude);
                    }
                    urlParams += "&units=metric";
                    urlParams += "&cnt=16";
                    appID = AppConstant.APPID[i];
                    urlParams += "&APPID=" + appID;

                    // Pauses before every request, including the first, so requests are spaced by
                    // AppConstant.ASYNC_TASK_NET_SLEEP ms.
                    try {Thread.sleep(AppConstant.ASYNC_TASK_NET_SLEEP);} catch (InterruptedException e) {}

                    url = "http://api.openweathermap.org/data/2.5/forecast/daily";
                    json = NETUtils.makeUrlConnectionRequestGET(url, urlParams);

                    if(json != null && json.has("city"))
                        break;
                }
                if(json != null) {
                    // A reply without "city" keeps its "message" as the error, reports FAIL,
                    // pauses, and skips this favourite without storing it or checking alerts.
                    if (!json.has("city")) {
                        if (json.has("message")) {
                            error = json.optString("message", "");
                            // optString gives the text "null" when the message is a JSON null;
                            // that is turned into an empty error.
                            if (error.equals("null")) error = "";
                        }
                        if (tracker == null) tracker = MyGoogleAnalytics.getTracker(context);
                        if (tracker != null) {
                            tracker.setScreenName(appID + " " + "FAIL");
                            tracker.send(new HitBuilders.AppViewBuilder().build());
                        }
                        try {Thread.sleep(AppConstant.ASYNC_TASK_SLEEP);} catch (InterruptedException e) {}
                        continue;
                    } else {
                        if (tracker == null) tracker = MyGoogleAnalytics.getTracker(context);
                        if (tracker != null) {
                            tracker.setScreenName(appID + " " + "SUCCSESS");
                            tracker.send(new HitBuilders.AppViewBuilder().build());
                        }
                    }

                    Weather_Daily wd = new Weather_Daily();
                    wd.fromJSON(json);
                    if (wd != null) {
                        try {
                            // Adds the fetch time to the JSON before it is stored, so the saved
                            // text carries it; if this throws, the JSON is stored without it.
                            json.accumulate("rcvTime", System.currentTimeMillis());
                        } catch (JSONException e) {}
                        DB_Favorites_Forecast_Helper FFDb_helper = new DB_Favorites_Forecast_Helper(context);
                        FFDb_helper.addFavoriteForecast(fav, json.toString());
                        FFDb_helper.close();
                    }
                    // Updating the shared map lets a later run within AppConstant.HR3 take the
                    // reuse branch above.
                    if(Favorites.favoritesForecastList.containsKey(fav.id))
                        Favorites.favoritesForecastList.replace(fav.id, wd);
                    else Favorites.favoritesForecastList.put(fav.id, wd);

                    checkAlerts(fav, wd);

                    try {Thread.sleep(AppConstant.ASYNC_TASK_SLEEP);} catch (InterruptedException e) {}
                } else {
                    // With no response at all, this favourite is only reported as FAIL; nothing is
                    // stored and no alert is checked.
                    if (tracker == null) tracker = MyGoogleAnalytics.getTracker(context);
                    if (tracker != null) {
                        tracker.setScreenName(appID + " " + "FAIL");
                        tracker.send(new HitBuilders.AppViewBuilder().build());
                    }
                }
            }
        }
        // This returns true even when every favourite failed, so onPostExecute takes the success
        // branch whenever the run got past the wait.
        return true;
    }

    /**
     * Scans the daily entries in order, picks one part of the day by the current hour, and posts
     * at most one alert per call. The first entry in the next 24 hours whose value is strictly
     * above maxTemp or strictly below minTemp triggers the alert and ends the call. A value equal
     * to a limit does not alert.
     */
    protected void checkAlerts(Favorite fav, Weather_Daily instance) {
        if(instance.forecastWeatherList == null) return;
        Resources res = context.getResources();
        Calendar calendar = Calendar.getInstance();
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTimeInMillis(System.currentTimeMillis());
        //сравниваем с заданными условиями на ближайшие сутки
        String celsius = res.getString(R.string.celsius_s);
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM");
        for (ForecastDaily fd : instance.forecastWeatherList) {
            calendar.setTimeInMillis(fd.dt * 1000l);
            // This is the hour of the current time, not of the entry, so all entries in one call
            // are compared on the same part of the day.
            int hour = todayCal.get(Calendar.HOUR_OF_DAY);
            // dt is in seconds and is scaled to milliseconds. Any entry up to 86,400,000 ms ahead
            // qualifies, including entries already past.
            if(fd.dt * 1000l <= System.currentTimeMillis() + (24*60*60*1000)) {
                // && binds tighter than ||, so this covers hour 23 and hours 0 to 5; those use the
                // morning value.
                if(hour >= 23 || hour>=0 && hour < 6) {
                    if (fav.alertTemp) {
                        if (fd.temp.morn > fav.maxTemp) {
                            Notificator.addTempNotify(context, fav, fd.dt * 1000L, fd.temp.morn + " " + celsius);
                            return;
                        } else if(fd.temp.morn < fav.minTemp) {
                            Notificator.addTempNotify(context, fav, fd.dt * 1000L, fd.temp.morn + " " + celsius);
                            return;
                        }
                    }
                } else if(hour>=6 && hour < 11) {
                    if (fav.alertTemp) {
                        // For example, at 08:00 with fd.temp.day 31 and maxTemp 30, the day value
                        // is posted for this entry and the method returns.
                        if (fd.temp.day > fav.maxTemp) {
                            Notificator.addTempNotify(context, fav, fd.dt * 1000L, fd.temp.day + " " + celsius);
                            return;
                        } else if(fd.temp.day < fav.minTemp) {
                            Notificator.addTempNotify(context, fav, fd.dt * 1000L, fd.temp.day + " " + celsius);
                            return;
                        }
                    }
                } else if(hour>= 11 && hour < 18) {
                    if (fav.alertTemp) {
                        if (fd.temp.eve > fav.maxTemp) {
                            Notificator.addTempNotify(context, fav, fd.dt * 1000L, fd.temp.eve + " " + celsius);
                            return;
                        } else if(fd.temp.eve < fav.minTemp) {
                            Notificator.addTempNotify(context, fav, fd.dt * 1000L, fd.temp.eve + " " + celsius);
                            return;
                        }
                    }
                } else if(hour>=18 && hour<23) {
                    if (fav.alertTemp) {
                        if (fd.temp.night > fav.maxTemp) {
                            Notificator.addTempNotify(context, fav, fd.dt * 1000L, fd.temp.night + " " + celsius);
                            return;
                        } else if(fd.temp.night < fav.minTemp) {
                            Notificator.addTempNotify(context, fav, fd.dt * 1000L, fd.temp.night + " " + celsius);
                            return;
                        }
                    }
                }
            }
        }
    }
}
