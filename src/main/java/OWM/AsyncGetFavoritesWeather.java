/*
 * Refreshes the current weather of every saved favourite from the OpenWeatherMap current weather
 * service, keeping either a growing history or a single latest reading per favourite. It follows
 * the same pattern as AsyncGetFavoritesForecast: a partial wake lock and weak caller reference
 * from the constructor, and a static run flag claimed in doInBackground and freed in
 * onPostExecute. doInBackground reuses a reading younger than AppConstant.HR3, or any cached
 * reading while offline; otherwise it tries each AppConstant.APPID key until a response has
 * "weather". With showPosOnMap it broadcasts "ShowOnMap" for each favourite. onPostExecute updates
 * the caller and the current-weather widgets, and with favForecastInit starts
 * AsyncGetFavoritesForecast.
 */
package OWM;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.torriren.geoforecast.FavoritesActivity;
import com.torriren.geoforecast.GEOService;
import com.torriren.geoforecast.Main;
import com.torriren.geoforecast.Widgets;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import helper.AppConstant;
import helper.Favorite;
import helper.Favorites;
import helper.Functions;
import helper.MyGoogleAnalytics;
import helper.NETUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AsyncGetFavoritesWeather extends AsyncTask<Void, Void, Boolean> {
    protected WeakReference<Object> objRef;
    /**
     * When true, onPostExecute starts a favourites forecast refresh after this one ends.
     */
    protected boolean favForecastInit;
    /**
     * When true, each favourite that is reused or newly stored is announced with a "ShowOnMap"
     * broadcast carrying its id.
     */
    protected boolean showPosOnMap;
    protected Tracker tracker;
    protected PowerManager.WakeLock wl = null;
    protected static volatile boolean isRunned = false;
    // set by the run that claimed isRunned; only that run clears it
    protected boolean runClaimed;
    protected Context context;
    protected String error;

    /**
     * All three constructors do the same setup and differ only in the two flags, which default to
     * false.
     */
    public AsyncGetFavoritesWeather(Object _obj) {
        super();
        if (_obj != null) {
            context = (Context) _obj;
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ReminderLightAlarm");
            wl.acquire();
            objRef = new WeakReference<>(_obj);
            favForecastInit = false;
            showPosOnMap = false;
        }
    }
    public AsyncGetFavoritesWeather(Object _obj, boolean _showPosOnMap) {
        super();
        if (_obj != null) {
            context = (Context) _obj;
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ReminderLightAlarm");
            wl.acquire();
            objRef = new WeakReference<>(_obj);
            favForecastInit = false;
            showPosOnMap = _showPosOnMap;
        }
    }
    public AsyncGetFavoritesWeather(Object _obj, boolean _showPosOnMap, boolean _favForecastInit) {
        super();
        if (_obj != null) {
            context = (Context) _obj;
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ReminderLightAlarm");
            wl.acquire();
            objRef = new WeakReference<>(_obj);
            showPosOnMap = _showPosOnMap;
            favForecastInit = _favForecastInit;
        }
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        error = "";
        if(objRef!=null) {
            Object obj = objRef.get();
            if(obj!=null) {
                // Progress is shown for both Main and FavoritesActivity; other callers get no call
                // here.
                if(obj.getClass().equals(Main.class))
                    ((Main)obj).showProgress(true);
                else if(obj.getClass().equals(FavoritesActivity.class))
                    ((FavoritesActivity)obj).showProgress(true);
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
                    else if(obj.getClass().equals(FavoritesActivity.class)) {
                        ((FavoritesActivity)obj).showProgress(false);
                        ((FavoritesActivity)obj).refreshList();
                    }
                }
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
                    else if(obj.getClass().equals(FavoritesActivity.class)) {
                        ((FavoritesActivity)obj).showProgress(false);
                        ((FavoritesActivity)obj).finishThis();
                    }
                }
                objRef.clear();
                objRef = null;
            }
        }
        // Only the run that claimed the flag clears it, so a run that timed out does not free a
        // flag held by another run.
        if (runClaimed) isRunned = false;
        System.gc();

        //чтобы обновить фоновые изменения
        Widgets.updateCurrentWeatherWidgets(context);
        // The forecast task is started after this run's flag is freed and before this wake lock is
        // released; it takes its own wake lock in its constructor.
        if(favForecastInit)
            new AsyncGetFavoritesForecast(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        if(wl!=null) wl.release();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        // A second run waits on the class monitor, then polls every AppConstant.ASYNC_TASK_SLEEP
        // ms. It returns false, without claiming the flag, if the flag is still set after the
        // fifth sleep.
        synchronized (AsyncGetFavoritesWeather.class) { // the wait and the claim, one run at a time
            int timer = 0;
            while(isRunned) try {
                Thread.sleep(AppConstant.ASYNC_TASK_SLEEP);
                if(++timer<5) continue;

                return false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(Favorites.favoritesWeatherList.size()==0)
                Favorites.initFavoritesWeather(context);

            isRunned = runClaimed = true;
        }


        for(String key: Favorites.favoritesList.keySet()) {
            Favorite fav = Favorites.favoritesList.get(key);
            if(fav==null) continue;
            if(fav.location!=null) {
                //ищем уже сохраненную погоду
                List<CurrentWeather> cwl = Favorites.favoritesWeatherList.get(fav.id);
                // The newest reading is the last entry of the favourite's list; an empty or
                // missing list always leads to a fetch.
                if(cwl!=null && cwl.size()>0) {
                    //обновляем погоду если старая или не существует
                    CurrentWeather favCW = cwl.get(cwl.size()-1);
                    // A reading fetched within AppConstant.HR3 ms is kept. While offline, any
                    // cached reading is kept regardless of age, so the run can continue with the
                    // next favourite.
                    if((favCW!=null && System.currentTimeMillis() - favCW.rcvTime<AppConstant.HR3) || !Functions.isOnline(context)) {
                        if(showPosOnMap) {
                            Intent intentUI;
                            intentUI = new Intent("ShowOnMap");
                            intentUI.putExtra("FavoriteID", fav.id);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intentUI);
                        }
                        // The pause runs even for reused readings, spacing the broadcasts by
                        // AppConstant.ASYNC_TASK_SLEEP ms.
                        try {Thread.sleep(AppConstant.ASYNC_TASK_SLEEP);} catch (InterruptedException e) {}

                        SimpleDateFormat sdf = new SimpleDateFormat("dd:MM:yyyy, HH:mm");
                        continue;
                    }
                }

                // A favourite with no usable cached reading while offline ends the whole run with
                // false. Later favourites are not visited and sortFavoritesHistory is not called.
                if(!Functions.isOnline(context)) return false;
                String appID = "", url = "";
                JSONObject json = null;
                String urlParams = "";

                // Keys are tried in order and the loop stops at the first response containing
                // "weather". After the loop, appID and json hold the last key tried and its
                // response.
                for(int i=0; i<AppConstant.APPID.length; i++) {
                    appID = "";
                    urlParams = "";
                    if (!Double.isNaN(fav.location.latitude) && !Double.isNaN(fav.location.longitude)) {
                        urlParams += "lat=" + String.valueOf(fav.location.latitude);
                        urlParams += "&lon=" + String.valueOf(fav.location.longitude);
                    }
                    urlParams += "&units=metric";
                    appID = AppConstant.APPID[i];
                    urlParams += "&APPID=" + appID;

                    try {Thread.sleep(AppConstant.ASYNC_TASK_NET_SLEEP);} catch (InterruptedException e) {}
                    url = "http://api.openweathermap.org/data/2.5/weather";
                    json = NETUtils.makeUrlConnectionRequestGET(url, urlParams);
                    if(json != null && json.has("weather"))
                        break;
                }
                if(json != null) {
                    // A reply without "weather" keeps its "message" as the error (a literal "null"
                    // becomes empty), reports FAIL, and moves on to the next favourite with no
                    // pause.
                    if (!json.has("weather")) {
                        if (json.has("message")) {
                            error = json.optString("message", "");
                            if (error.equals("null")) error = "";
                        }
                        if (tracker == null) tracker = MyGoogleAnalytics.getTracker(context);
                        if (tracker != null) {
                            tracker.setScreenName(appID + " FAIL");
                            tracker.send(new HitBuilders.AppViewBuilder().build());
                        }
                        continue;
                    } else {
                        if (tracker == null) tracker = MyGoogleAnalytics.getTracker(context);
                        if (tracker != null) {
                            tracker.setScreenName(appID + " SUCCSESS");
                            tracker.send(new HitBuilders.AppViewBuilder().build());
                        }
                    }

                    CurrentWeather favCW = new CurrentWeather();
                    favCW.fromJSON(json);
                    // The receive time is set here, so the freshness check above measures from
                    // this fetch.
                    favCW.rcvTime = System.currentTimeMillis();

                    // Only a reading whose wMain was filled in is stored or announced; otherwise
                    // the favourite keeps its previous readings.
                    if(favCW.wMain != null) {
                        // With history on, the reading is appended to the favourite's list and
                        // also saved through Favorites.saveHistory_DB.
                        if (fav.history) {
                            cwl = Favorites.favoritesWeatherList.get(fav.id);
                            if (cwl != null) {
                                cwl.add(favCW);
                                Favorites.favoritesWeatherList.replace(fav.id, cwl);
                            } else {
                                cwl = new ArrayList<>();
                                cwl.add(favCW);
                                Favorites.favoritesWeatherList.put(fav.id, cwl);
                            }

                            Favorites.saveHistory_DB(context, fav.id, favCW);
                        } else {
                            // With history off, the list is replaced by a new one holding only
                            // this reading.
                            Favorites.favoritesWeatherList.remove(fav.id);

                            cwl = new ArrayList<>();
                            cwl.add(favCW);
                            Favorites.favoritesWeatherList.put(fav.id, cwl);
                        }

                        if(showPosOnMap) {
                            Intent intentUI;
                            intentUI = new Intent("ShowOnMap");
                            intentUI.putExtra("FavoriteID", fav.id);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intentUI);
                        }

                        try {Thread.sleep(AppConstant.ASYNC_TASK_SLEEP);} catch (InterruptedException e) {}
                    }
                } else {
                    // With no response at all, the favourite is only reported as FAIL and keeps
                    // its previous readings.
                    if (tracker == null) tracker = MyGoogleAnalytics.getTracker(context);
                    if (tracker != null) {
                        tracker.setScreenName(appID + " FAIL");
                        tracker.send(new HitBuilders.AppViewBuilder().build());
                    }
                }
            }
        }

        // The history is sorted once, after all favourites, and only on runs that reach the end of
        // the loop.
        Favorites.sortFavoritesHistory(context);

        return true;
    }
}
