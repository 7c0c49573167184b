/*
 * Receives boot and self-scheduled alarm broadcasts and turns them into weather refresh work. Each
 * alarm action is handled by first re-arming the same alarm through its SetServiceAlarm_* method,
 * so each alarm forms a chain of one-shot alarms that keeps going as long as it fires. The
 * 30-minute action reloads favorites and, when the widget is marked active, asks GEOService to
 * locate and redraw widgets. The 3-hour action reloads favorites and fetches their weather and
 * forecast. On boot, GEOService is started with GPS_Init, and its onCreate arms all three chains.
 */
package com.torriren.geoforecast;

import OWM.AsyncGetFavoritesForecast;
import OWM.AsyncGetFavoritesWeather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import helper.Favorites;

import java.util.Calendar;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    /**
     * Action string and request code that identify the 12-hour alarm; cancelling and re-arming
     * must use the same pair to reach the same PendingIntent.
     */
    public final static String SERVICE_ALARM_12HR = "GeoForecastServiceAlarm12HR";
    public final static int SERVICE_ALARM_12HR_ID = 753159;

    /**
     * The three alarms use different actions and request codes, so setting one never replaces
     * another.
     */
    public final static String CURRENT_WEATHER_ALARM_3HR = "CurrentWeatherAlarm3HR";
    public final static int CURRENT_WEATHER_ALARM_3HR_ID = 648294;

    /**
     * Pair for the alarm that SetServiceAlarm_1HR schedules 30 minutes ahead.
     */
    public final static String CURRENT_WEATHER_ALARM_1HR = "CurrentWeatherAlarm1HR";
    public final static int CURRENT_WEATHER_ALARM_1HR_ID = 112332;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms set through AlarmManager are cleared when the device reboots, so starting
        // GEOService here lets its onCreate arm all three chains again.
        if(intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Intent notifService = new Intent(context, GEOService.class);
            notifService.setAction("GPS_Init");
            // onStartCommand forwards this flag to AsyncFavoritesInit; its default there is false.
            notifService.putExtra("refresh",true);
            context.startService(notifService);
        }else if (intent.getAction().equals(SERVICE_ALARM_12HR)) {
            // The 12-hour action does nothing but re-arm itself.
            SetServiceAlarm_12HR(context);
            System.gc();
        } else if(intent.getAction().equals(CURRENT_WEATHER_ALARM_1HR)){
            // Re-arming before the work keeps the chain alive even if a later step throws.
            SetServiceAlarm_1HR(context);

            Favorites.initFavorites(context, false);

            // The flag is kept in shared preferences by CurrentWeather_widget; with no widget
            // placed, no location request is made.
            if(CurrentWeather_widget.isWidgetActive(context)){
                Intent widgetsIntent = new Intent(context, GEOService.class);
                widgetsIntent.setAction("GPS_UpdateWidgets");
                context.startService(widgetsIntent);
            }

            System.gc();
        }else if(intent.getAction().equals(CURRENT_WEATHER_ALARM_3HR)){
            SetServiceAlarm_3HR(context);

            Favorites.initFavorites(context, false);

            // Both tasks use the thread pool executor instead of AsyncTask's default serial one,
            // so the weather and forecast downloads can overlap.
            new AsyncGetFavoritesWeather(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new AsyncGetFavoritesForecast(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            System.gc();
        }
    }

    //*****************************************************************************
    public static void SetServiceAlarm(Context context)
    //*****************************************************************************
    {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmManagerBroadcastReceiver.class);
        i.setAction(SERVICE_ALARM_12HR);
        PendingIntent pi = PendingIntent.getBroadcast(context, SERVICE_ALARM_12HR_ID, i, 0);

        // 3 * 60 * 60 * 1000 = 10,800,000 ms, so this alarm fires three hours after the call.
        long hr12Mills = 3 * 60 * 60 * 1000L;

        // Cancelling through a PendingIntent with the same request code and action removes any
        // alarm still pending before the new one is set.
        am.cancel(pi);
        pi = PendingIntent.getBroadcast(context, SERVICE_ALARM_12HR_ID, i, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.roll(Calendar.MINUTE, 1);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // KitKat and older use set; newer versions use setExact, which is not subject to the
        // delivery batching that set allows from KitKat on.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + hr12Mills, pi);
        else
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + hr12Mills, pi);
    }

    //*****************************************************************************
    public static void SetServiceAlarm_12HR(Context context)
    //*****************************************************************************
    {
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent.setAction(SERVICE_ALARM_12HR);
        PendingIntent sender = PendingIntent.getBroadcast(context, SERVICE_ALARM_12HR_ID, intent, 0);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent fetched with flags 0 matches the existing one by request code and
        // action, so this cancel clears the pending 12-hour alarm.
        am.cancel(sender);
        // Schedule the alarm!
        Intent intent2 = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent2.setAction(SERVICE_ALARM_12HR);
        PendingIntent pi = PendingIntent.getBroadcast(context, SERVICE_ALARM_12HR_ID, intent2, PendingIntent.FLAG_CANCEL_CURRENT);

        // 12 * 60 * 60 * 1000 = 43,200,000 ms, twelve hours from now.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 12 * 60* 60 * 1000L, pi);
    }

    //*****************************************************************************
    public static void SetServiceAlarm_1HR(Context context)
    //*****************************************************************************
    {
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent.setAction(CURRENT_WEATHER_ALARM_1HR);
        PendingIntent sender = PendingIntent.getBroadcast(context, CURRENT_WEATHER_ALARM_1HR_ID, intent, 0);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The 30-minute alarm re-arms itself each time it fires, so cancelling first keeps a
        // single pending copy.
        am.cancel(sender);
        
        // Schedule the alarm!
        Intent intent2 = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent2.setAction(CURRENT_WEATHER_ALARM_1HR);
        PendingIntent pi = PendingIntent.getBroadcast(context, CURRENT_WEATHER_ALARM_1HR_ID, intent2, PendingIntent.FLAG_CANCEL_CURRENT);

        //30 minutes after
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30 * 60 * 1000L, pi);
    }

    //*****************************************************************************
    public static void SetServiceAlarm_3HR(Context context)
    //*****************************************************************************
    {
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent.setAction(CURRENT_WEATHER_ALARM_3HR);
        PendingIntent sender = PendingIntent.getBroadcast(context, CURRENT_WEATHER_ALARM_3HR_ID, intent, 0);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        // Schedule the alarm!
        Intent intent2 = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent2.setAction(CURRENT_WEATHER_ALARM_3HR);
        PendingIntent pi = PendingIntent.getBroadcast(context, CURRENT_WEATHER_ALARM_3HR_ID, intent2, PendingIntent.FLAG_CANCEL_CURRENT);

        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3 * 60 * 60 * 1000L, pi);
    }

}
