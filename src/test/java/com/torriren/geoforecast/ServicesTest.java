package com.torriren.geoforecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import helper.Favorite;
import helper.Favorites;
import helper.Functions;
import helper.Notificator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** What works without a screen of its own: alerts, the location service, the widget, alarms and boot. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Runs before each test so that favourites, notifications and running flags left by the last
     * test don't carry over; startServer reuses the one server it created first.
     */
    @Before
    public void start() throws Exception {
        World.startServer();
        World.reset();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) World.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Delivers a live GPS fix through the shadow LocationManager to every listener registered for
     * GPS, stamped with the current time and 5 m accuracy.
     */
    private static void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) World.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /**
     * Finds a text view in the views the shadow AppWidgetManager last built for that widget id.
     */
    private static TextView widgetText(int widget, int id) {
        return shadowOf(AppWidgetManager.getInstance(World.app())).getViewFor(widget).findViewById(id);
    }

    @Test
    public void threeHourAlarmRaisesNotificationForFavouriteOutsideItsLimits() {
        Favorite hot = World.favourite(5.0, 10.0, "Beach");
        hot.alertTemp = true;
        // With alertTemp on and a maximum of 0, a forecast temperature above zero falls outside
        // Beach's limits.
        hot.maxTemp = 0;
        // Calm keeps alertTemp off, so notifList must hold only Beach's entry, as the size check
        // of 1 requires.
        World.favourite(5.5, 10.5, "Calm").minTemp = -50;
        // The broadcast the three-hour alarm delivers; the forecasts are fetched off the main
        // thread, so the posted notification is polled for.
        World.app().sendBroadcast(new Intent(World.app(), AlarmManagerBroadcastReceiver.class).setAction("CurrentWeatherAlarm3HR"));
        World.waitFor(() -> shadowOf(notifications()).getAllNotifications().size() > 0);
        assertEquals(1, Notificator.notifList.size());
        // the text gives the temperature compared for the hour's slot: 23-5 morn, 6-10 day, 11-17 eve, 18-22 night
        OWM.Temp t = Favorites.favoritesForecastList.get(hot.id).forecastWeatherList.get(0).temp;
        int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        // Worked example: at 14:00 hour is 14, which is neither at least 23 nor below 6, nor below
        // 11, but is below 18, so t.eve is compared.
        float compared = hour >= 23 || hour < 6 ? t.morn : hour < 11 ? t.day : hour < 18 ? t.eve : t.night;
        assertEquals(compared + " °C", Notificator.notifList.get(hot.id).content);
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);
        // getSavedIntent gives the intent wrapped in the notification's PendingIntent, so its
        // target and extras can be checked.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(FavoriteActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(hot.id, tap.getStringExtra("FavoriteID"));
        assertEquals(16, Favorites.favoritesForecastList.get(hot.id).forecastWeatherList.size());

        Notificator.addTempNotify1(World.app(), hot, "40 °C"); // the inbox form of the same summary
        // Every posted notification, the summary included, must open FavoriteActivity when tapped.
        for (Notification each : shadowOf(notifications()).getAllNotifications())
            assertEquals(FavoriteActivity.class.getName(), shadowOf(each.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void locationServiceHandsFixToRegisteredScreen() {
        // The last known location is Paris, but the live fix is Rome, so a latitude of 41.9 proves
        // the listener got the live update.
        World.deviceAt(48.85, 2.35);
        List<Integer> states = new ArrayList<>();
        List<Location> fixes = new ArrayList<>();
        GEOService.setLocationChangeListener(new GEOService.LocationChangeListener() {
            @Override public void onLocationChanged(Location location, int gpsState) { fixes.add(location); states.add(gpsState); }
            @Override public void onGpsStopped(int gpsState, String message) { }
        });
        // startCommand(0, 1) passes no flags and start id 1, as the system would on a first start.
        Robolectric.buildService(GEOService.class, new Intent("GPS_GetSelfPos")).create().startCommand(0, 1);
        fix(41.9, 12.5);
        // Lets the callbacks the fix posted to the main looper run before the checks.
        World.idle(100);
        assertEquals(1, fixes.size());
        assertEquals(1, (int) states.get(0));
        assertEquals(41.9, fixes.get(0).getLatitude(), 1e-9);
    }

    @Test
    public void widgetShowsChosenFavouriteOrWithNoneChosenWeatherAtGpsFix() {
        World.deviceAt(48.85, 2.35);
        Favorite fav = World.favourite(48.0, 2.0, "Home");
        // Bare is stored but has no weather, so the settings list must still show a row for a
        // favourite without a reading.
        Favorites.favoritesWeatherList.remove(World.favourite(49.0, 3.0, "Bare").id); // no weather stored yet
        AppWidgetManager awm = AppWidgetManager.getInstance(World.app());
        int favWidget = shadowOf(awm).createWidget(CurrentWeather_widget.class, R.layout.current_weather_widget);
        // The second widget is never given a source, so the GPS update fills it.
        int gpsWidget = shadowOf(awm).createWidget(CurrentWeather_widget.class, R.layout.current_weather_widget);

        WidgetSettingsDialog settings = Robolectric.buildActivity(WidgetSettingsDialog.class,
                new Intent(World.app(), WidgetSettingsDialog.class).putExtra("WidgetID", favWidget)).setup().get();
        World.idle(100);
        View home = null;
        for (int i = 0; i < settings.rvFavorites.getChildCount(); i++) { // each row is its own favourite's, weather or not
            helper.RVWSFavoriteHolder row = (helper.RVWSFavoriteHolder) settings.rvFavorites.getChildViewHolder(settings.rvFavorites.getChildAt(i));
            assertEquals(Favorites.favoritesList.get(row.favoriteID).description, row.tvDescription.getText().toString());
            if (row.favoriteID.equals(fav.id)) home = row.itemView;
        }
        // Both favourites are listed, Home with its weather and Bare without.
        assertEquals(2, settings.rvFavorites.getChildCount());
        home.findViewById(R.id.cbFavorite).performClick();
        // Ticking Home's row stores its id under the key "<widgetId>_WidgetSource" and redraws
        // that widget.
        assertEquals(fav.id, Functions.getStringFromPrefs(World.app(), favWidget + "_WidgetSource", ""));
        assertEquals("Home", widgetText(favWidget, R.id.tvDescription).getText().toString());
        // 15.0 is the reading World.favourite stores; String.format uses the default locale, as
        // the widget's text is expected to.
        assertEquals(String.format("%.1f", 15.0) + " °C", widgetText(favWidget, R.id.tvTemp).getText().toString());

        Robolectric.buildService(GEOService.class, new Intent("GPS_UpdateWidgets")).create().startCommand(0, 1);
        // The fix is sent again on each poll, so the service has fixes to choose from until the
        // GPS widget shows the point.
        World.waitFor(() -> { // the service keeps the best of its fixes over 5 s
            fix(41.9, 12.5);
            return widgetText(gpsWidget, R.id.tvDescription).getText().toString().equals("Point 41.90,12.50");
        });
        assertTrue(widgetText(gpsWidget, R.id.tvTemp).getText().toString().endsWith("°C"));
        // The GPS widget hides its settings frame.
        assertEquals(View.GONE, shadowOf(awm).getViewFor(gpsWidget).findViewById(R.id.flWidgetSettings).getVisibility());
        // The GPS update must leave the widget bound to Home as it was.
        assertEquals("Home", widgetText(favWidget, R.id.tvDescription).getText().toString());
    }

    /** Holds its alarm thread when it asks for the AlarmManager, after its check of the context. */
    public static class HeldAlarmsService extends GEOService {
        /**
         * arrived opens when the alarm thread reaches the AlarmManager; go is opened by the test
         * to let that thread continue.
         */
        static final CountDownLatch arrived = new CountDownLatch(1), go = new CountDownLatch(1);

        @Override
        public Object getSystemService(String name) {
            // Only calls made off the main looper are held, so the service's own main-thread calls
            // for the AlarmManager pass straight through.
            if (ALARM_SERVICE.equals(name) && Looper.myLooper() != Looper.getMainLooper()) {
                arrived.countDown();
                try {
                    go.await();
                } catch (InterruptedException e) {
                    // An interrupt fails the test instead of letting the thread go on unheld.
                    throw new AssertionError(e);
                }
            }
            return super.getSystemService(name);
        }
    }

    @Test
    public void firstFixWhileAlarmsAreArmedLeavesAllThreeArmed() throws Exception {
        World.deviceAt(40.42, -3.70);
        // create() alone has to start the alarm thread, because arrived is awaited before any
        // start command is sent.
        ServiceController<HeldAlarmsService> service = Robolectric.buildService(HeldAlarmsService.class, new Intent("GPS_Init")).create();
        assertTrue(HeldAlarmsService.arrived.await(20, java.util.concurrent.TimeUnit.SECONDS));
        service.startCommand(0, 1);
        fix(40.42, -3.70); // the fix stops the GPS, which drops the service's context
        World.idle(100);
        // Releases the held thread only after the fix has dropped the service's context.
        HeldAlarmsService.go.countDown();
        AlarmManager am = (AlarmManager) World.app().getSystemService(Context.ALARM_SERVICE);
        // All three alarms must still be scheduled, even though the context was dropped while the
        // thread was held.
        World.waitFor(() -> shadowOf(am).getScheduledAlarms().size() == 3);
    }

    @Test
    public void bootStartsServiceWhichArmsAlarmsAndHourAlarmUpdatesWidgetsWhileOneIsPlaced() {
        World.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        World.idle(100);
        // getNextStartedService removes the intent it returns, so a later call sees only services
        // started after it.
        Intent started = shadowOf(World.app()).getNextStartedService();
        assertEquals(GEOService.class.getName(), started.getComponent().getClassName());
        assertEquals("GPS_Init", started.getAction());

        // Runs the service with the intent the boot receiver sent, which then arms the alarms.
        Robolectric.buildService(GEOService.class, started).create().startCommand(0, 1);
        AlarmManager am = (AlarmManager) World.app().getSystemService(Context.ALARM_SERVICE);
        World.waitFor(() -> shadowOf(am).getScheduledAlarms().size() == 3);

        int[] placed = shadowOf(AppWidgetManager.getInstance(World.app())).createWidgets(CurrentWeather_widget.class, R.layout.current_weather_widget, 2);
        // the home screen removes one of the two
        shadowOf(AppWidgetManager.getInstance(World.app())).getAppWidgetProviderFor(placed[0]).onReceive(World.app(),
                new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, placed[0]));
        // The hourly alarm fires while one of the two widgets is still placed.
        World.app().sendBroadcast(new Intent(World.app(), AlarmManagerBroadcastReceiver.class).setAction("CurrentWeatherAlarm1HR"));
        World.idle(100);
        Intent widgets = shadowOf(World.app()).getNextStartedService();
        assertNotNull(widgets);
        assertEquals("GPS_UpdateWidgets", widgets.getAction());
        // The hourly alarm leaves the count at three, so no duplicate alarm was added.
        assertEquals(3, shadowOf(am).getScheduledAlarms().size());
    }
}
