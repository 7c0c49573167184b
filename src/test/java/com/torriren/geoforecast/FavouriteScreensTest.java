/*
 * Drives the favourite screen, the favourites list and the history screen under Robolectric
 * against World's local weather server. Each test starts from a reset world with one favourite
 * named Warm at 10, 20. addReading writes readings straight into the weather-history database
 * before a screen opens, so the screen finds them when it loads. open builds FavoriteActivity with
 * the favourite's id as its FavoriteID extra. Assertions read activity fields, the shared
 * Favorites maps and fresh database helpers, so each test checks both what is shown and what is
 * stored, and pointRow turns a drawn chart bitmap into a pixel row for comparing plotted
 * temperatures.
 */
package com.torriren.geoforecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import OWM.CurrentWeather;
import OWM.WMain;

import helper.DB_Favorites_Helper;
import helper.DB_WeatherHistory_Helper;
import helper.Favorite;
import helper.Favorites;
import helper.Functions;
import helper.MyNotify;
import helper.Notificator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A favourite's screen, the favourites list and the history screen. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteScreensTest {
    /**
     * The favourite every test starts with, made anew in start; its id is the key the tests use in
     * the shared Favorites maps and the history table.
     */
    Favorite fav;

    @Before
    public void start() throws Exception {
        // Runs before every test in a fixed order: the server is started, the world is reset, then
        // the one favourite is added.
        World.startServer();
        World.reset();
        fav = World.favourite(10.0, 20.0, "Warm");
    }

    /**
     * setup takes the screen through create, start and resume, so its first load has run when this
     * returns.
     */
    private FavoriteActivity open(Favorite f) {
        return Robolectric.buildActivity(FavoriteActivity.class,
                new Intent(World.app(), FavoriteActivity.class).putExtra("FavoriteID", f.id)).setup().get();
    }

    /**
     * Stores one reading for the given favourite id at 10, 20, with only a temperature, a position
     * and the two time fields set; the helper is closed after the single insert, and readings
     * stored before open are what the screen's list and chart load.
     */
    private static void addReading(String id, double temp, long dt) {
        CurrentWeather cw = new CurrentWeather();
        cw.wMain = new WMain();
        cw.wMain.temp = temp;
        cw.coord = new com.google.android.gms.maps.model.LatLng(10.0, 20.0);
        cw.dt = dt;
        cw.rcvTime = dt * 1000;
        DB_WeatherHistory_Helper db = new DB_WeatherHistory_Helper(World.app());
        db.addWeather(id, cw);
        db.close();
    }

    @Test
    public void favouriteScreenShowsServersWeatherAndSixteenDayForecast() {
        // The first stored reading's receive time is set to zero before the screen opens; the test
        // then expects the server's weather, not only what was stored.
        Favorites.favoritesWeatherList.get(fav.id).get(0).rcvTime = 0;
        FavoriteActivity screen = open(fav);
        // The forecast and the humidity arrive after setup returns, so the test waits until the
        // adapter holds 16 days and the humidity has text.
        World.waitFor(() -> screen.rvForecast != null && screen.rvForecast.getAdapter() != null
                && screen.rvForecast.getAdapter().getItemCount() == 16 && screen.tvHumidity.getText().length() > 0);
        assertTrue(screen.tvTemp.getText().toString().endsWith("°C"));
        assertTrue(screen.rvForecast.getChildCount() > 0);
        // The forecast is kept in the shared Favorites map under the favourite's id as well as in
        // the adapter.
        assertEquals(16, Favorites.favoritesForecastList.get(fav.id).forecastWeatherList.size());
    }

    @Test
    public void alertSettingsChangeFavouriteMarkForecastDaysAndAreSaved() {
        FavoriteActivity screen = open(fav);
        World.waitFor(() -> screen.rvForecast != null && screen.rvForecast.getChildCount() > 0);
        // The click changes the very favourite object the test holds, setting alertTemp, and it
        // enables the max-temperature control.
        screen.btnEnableTempAlarm.performClick();
        assertTrue(fav.alertTemp);
        assertTrue(screen.cbsMaxTemp.isEnabled());
        // After two right-arrow presses, the max temperature reads 10 both on the favourite and in
        // its text field as 10.0.
        screen.cbsMaxTemp.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        screen.cbsMaxTemp.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(10f, fav.maxTemp, 0);
        assertEquals("10.0", screen.etMaxTemp.getText().toString());
        // The forecast rows redraw after the change, so the test idles before it looks for the
        // alert mark on the first day.
        World.idle(200);
        View day = screen.rvForecast.getChildAt(0);
        assertEquals(View.VISIBLE, day.findViewById(R.id.ivTempAlert).getVisibility());

        // Back is what writes the change; a fresh database helper then returns the favourite with
        // alertTemp on and 10 stored.
        screen.onBackPressed();
        Favorite stored = new DB_Favorites_Helper(screen).getFavorites().get(0);
        assertTrue(stored.alertTemp);
        assertEquals(10f, stored.maxTemp, 0);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w800dp") // the three chart items side by side
    public void historyChartsTheStoredReadingsInFavouriteAndHistoryScreens() {
        // Three readings an hour apart, ending now, at 11, 13 and 12 degrees, so the first point
        // is the lowest and the middle one the highest.
        long now = System.currentTimeMillis() / 1000;
        addReading(fav.id, 11, now - 7200);
        addReading(fav.id, 13, now - 3600);
        addReading(fav.id, 12, now);
        FavoriteActivity screen = open(fav);
        // The favourite screen loads all three stored readings into cwList.
        assertEquals(3, screen.cwList.size());

        // HistoryActivity is opened on its own; clicking its first favourite row fills rvShedule
        // with one chart item per reading.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        android.support.v7.widget.RecyclerView rows = history.findViewById(R.id.rvDFavorites);
        World.idle(100);
        rows.getChildAt(0).performClick();
        assertEquals(3, history.rvShedule.getAdapter().getItemCount());
        World.idle(100);
        // Each chart item's bitmap is scanned down column 150, and a smaller row means a higher
        // point on screen.
        int[] pointRow = new int[3];
        for (int i = 0; i < 3; i++) {
            MySchedule.MyRVSheduleHolder item = (MySchedule.MyRVSheduleHolder) history.rvShedule.findViewHolderForAdapterPosition(i);
            pointRow[i] = pointRow(((android.graphics.drawable.BitmapDrawable) item.ivContent.getDrawable()).getBitmap());
        }
        // 11 degrees lowest, then 12, then 13
        assertTrue(pointRow[0] > pointRow[2] && pointRow[2] > pointRow[1]);
        // on the scale of these readings (10 to 20 degrees, rounded out to 0 to 20): 13 px a degree
        // of the 340 px chart less its 15 px and 50 dp margins, zero at row 300
        assertEquals(300 - 11 * 13, pointRow[0], 1);
        // On that scale the expected rows are 300 - 143 = 157 for 11 degrees and 300 - 169 = 131
        // for 13, each to within one pixel.
        assertEquals(300 - 13 * 13, pointRow[1], 1);
    }

    @Test
    public void favouriteChartKeepsALoneLastDayAndDrawsInAViewTooLowForItsScale() throws Exception {
        // The 50 readings start at 01:00 two days back, 900 seconds apart, so the last is at 01:00
        // plus 44100 s, that is 13:15, and all of them fall on the same day.
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, -2);
        day.set(java.util.Calendar.HOUR_OF_DAY, 1);
        for (int i = 0; i < 50; i++) // more than 50 readings are charted as daily means
            addReading(fav.id, 10, day.getTimeInMillis() / 1000 + i * 900);
        // This 51st reading puts the count over 50, and it is alone on today, so today's mean is
        // exactly 14.
        addReading(fav.id, 14, System.currentTimeMillis() / 1000);
        FavoriteActivity screen = open(fav);
        // dataList is private to MySchedule.MyShedule, so it is read through reflection; its two
        // entries are the two days, and the second holds the lone 14.
        java.lang.reflect.Field days = MySchedule.MyShedule.class.getDeclaredField("dataList");
        days.setAccessible(true);
        java.util.List<?> charted = (java.util.List<?>) days.get(screen.myShedule);
        assertEquals(2, charted.size());
        assertEquals(14, ((CurrentWeather) charted.get(1)).wMain.temp, 0);

        // The chart is laid out only 30 px high, then drawn on a daemon thread joined for ten
        // seconds, so a draw that never ends fails the test instead of hanging it and cannot keep
        // the JVM alive.
        screen.myShedule.layout(0, 0, 400, 30);
        android.graphics.Canvas low = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 30, android.graphics.Bitmap.Config.ARGB_8888));
        Thread drawing = new Thread(() -> screen.myShedule.draw(low));
        drawing.setDaemon(true);
        drawing.start();
        drawing.join(10000);
        assertFalse("the low chart is drawn and done", drawing.isAlive());
    }

    /** The middle row of the chart's point at x 150 (the chart's solid colour), -1 when none is drawn. */
    private static int pointRow(android.graphics.Bitmap chart) {
        // first and last bound the run of matching pixels in column 150, and their mean is the
        // point's centre: rows 150 to 164 give (150 + 164) / 2 = 157.
        int first = -1, last = -1;
        for (int y = 0; y < chart.getHeight(); y++)
            if (chart.getPixel(150, y) == android.graphics.Color.parseColor("#616161")) {
                if (first < 0) first = y;
                last = y;
            }
        return first < 0 ? -1 : (first + last) / 2;
    }

    @Test
    public void deleteAfterConfirmingRemovesFavouriteEverywhere() {
        // A stored reading and a widget whose source preference, keyed by its id plus
        // _WidgetSource, names this favourite, so the deletion has history and a widget to clear.
        addReading(fav.id, 11, System.currentTimeMillis() / 1000);
        int widget = shadowOf(AppWidgetManager.getInstance(World.app())).createWidget(CurrentWeather_widget.class, R.layout.current_weather_widget);
        Functions.putStringInPrefs(World.app(), widget + "_WidgetSource", fav.id);
        FavoriteActivity screen = open(fav);
        screen.findViewById(R.id.ibDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets queued work run before the checks on the maps, the database and the
        // widget.
        World.idle(100);
        assertTrue(screen.isFinishing());
        assertFalse(Favorites.favoritesList.containsKey(fav.id));
        assertEquals(0, new DB_Favorites_Helper(screen).getFavorites().size());
        assertEquals(0, new DB_WeatherHistory_Helper(screen).getWeatherRowsCount(fav.id));
        // Once its source favourite is deleted, the widget shows its settings panel.
        View shown = shadowOf(AppWidgetManager.getInstance(World.app())).getViewFor(widget);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.flWidgetSettings).getVisibility());
    }

    @Test
    public void favouritesListFromStationsScreenAndFilteredFromAlert() {
        // Three favourites in all, counting Warm from start; Bare's stored weather is removed so
        // that a row without weather is listed too.
        Favorite cold = World.favourite(60.0, 20.0, "Cold");
        Favorite bare = World.favourite(30.0, 20.0, "Bare");
        Favorites.favoritesWeatherList.remove(bare.id); // no weather stored for it yet
        WeatherStationsSearchActivity stations = Robolectric.buildActivity(WeatherStationsSearchActivity.class).setup().get();
        // The stations screen's favourites button starts the list, and the started intent is
        // replayed into a new FavoritesActivity.
        stations.ibFavorites.performClick();
        Intent all = shadowOf(stations).getNextStartedActivity();
        FavoritesActivity list = Robolectric.buildActivity(FavoritesActivity.class, all).setup().get();
        for (int i = 0; i < list.rvFavorites.getChildCount(); i++) { // each row is its own favourite's, weather or not
            helper.RVFavoriteHolder row = (helper.RVFavoriteHolder) list.rvFavorites.getChildViewHolder(list.rvFavorites.getChildAt(i));
            assertEquals(Favorites.favoritesList.get(row.favoriteID).description, row.etDescription.getText().toString());
        }
        World.idle(100);
        // All three favourites are listed, Bare included.
        assertEquals(3, list.rvFavorites.getAdapter().getItemCount());

        helper.RVFavoriteHolder first = (helper.RVFavoriteHolder) list.rvFavorites.getChildViewHolder(list.rvFavorites.getChildAt(0));
        // Edit, the new text and the Done action rename the first row; back then writes it,
        // checked by scanning the stored favourites for that id with the new name.
        first.ibEdit.performClick();
        first.etDescription.setText("Renamed");
        first.etDescription.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        list.onBackPressed(); // saves, as the other ways out do
        boolean saved = false;
        for (Favorite f : new DB_Favorites_Helper(list).getFavorites()) saved |= f.id.equals(first.favoriteID) && "Renamed".equals(f.description);
        assertTrue(saved);

        // Only Cold has a notification, so the list opened with FilterAlerts true shows the alerts
        // caption and just that one favourite.
        Notificator.notifList.put(cold.id, new MyNotify("Cold", 0, "-5 °C"));
        FavoritesActivity alerts = Robolectric.buildActivity(FavoritesActivity.class,
                new Intent(World.app(), FavoritesActivity.class).putExtra("FilterAlerts", true)).setup().get();
        assertEquals(World.app().getString(R.string.favorites_with_alerts_s), ((TextView) alerts.findViewById(R.id.tvFavoritesCaption)).getText().toString());
        assertEquals(1, alerts.rvFavorites.getAdapter().getItemCount());
    }
}
