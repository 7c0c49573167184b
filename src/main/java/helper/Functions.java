/*
 * Static helpers whose only shared state is the app's private preferences file, opened by
 * AppConstant.SHARED_PREF_NAME in every preference getter and setter. The three public marker
 * builders differ only in plate colour, lines and badge, and all draw through the private marker
 * routine. That routine sizes its bitmap from the screen density, the icon and the widest text
 * line. drawCurrentWeatherOnBitmap reuses it to stamp the weather panel onto a map snapshot,
 * reading the screenshot copies in DataStructures, which must be filled before it runs.
 */
package helper;

import OWM.CurrentWeather;
import OWM.ForecastDaily;
import OWM.OWM_Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torriren.geoforecast.R;

import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Shared helpers: preferences, device state, keyboard, units, the map marker bitmaps and the
 * weather drawn on a shared map snapshot.
 */
public class Functions {

    /**
     * The preferences are looked up again on every call, in the app-private mode.
     */
    private static SharedPreferences prefs(Context _c) {
        return _c.getSharedPreferences(AppConstant.SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getIntFromPrefs(Context _c, String _key, int _default) {
        return prefs(_c).getInt(_key, _default);
    }

    public static void putIntInPrefs(Context _c, String _key, int _value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value; all three setters work this way.
        prefs(_c).edit().putInt(_key, _value).apply();
    }

    public static boolean getBooleanFromPrefs(Context _c, String _key, boolean _default) {
        return prefs(_c).getBoolean(_key, _default);
    }

    public static void putBooleanInPrefs(Context _c, String _key, boolean _value) {
        prefs(_c).edit().putBoolean(_key, _value).apply();
    }

    public static String getStringFromPrefs(Context _c, String _key, String _default) {
        return prefs(_c).getString(_key, _default);
    }

    public static void putStringInPrefs(Context _c, String _key, String _value) {
        prefs(_c).edit().putString(_key, _value).apply();
    }

    /**
     * A null context counts as offline, so a task built without an owner fails its connectivity
     * check.
     */
    public static boolean isOnline(Context _c) {
        if (_c == null) return false;
        // getActiveNetworkInfo gives null when there is no active network, which also counts as
        // offline.
        NetworkInfo ni = ((ConnectivityManager) _c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    public static boolean isGpsEnabled(Context _c) {
        return ((LocationManager) _c.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkGpsEnabled(Context _c) {
        return ((LocationManager) _c.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Only NameNotFoundException is treated as "not installed"; flags 0 asks for no extra package
     * details.
     */
    public static boolean isPackageInstalled(String _packageName, PackageManager _pm) {
        try {
            _pm.getPackageInfo(_packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void hideKeyBoard(Activity _a, View _v) {
        // Null inputs do nothing. The keyboard is hidden through the view's window token.
        if (_a == null || _v == null) return;
        ((InputMethodManager) _a.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(_v.getWindowToken(), 0);
    }

    public static void showKeyBoard(Activity _a, View _v) {
        if (_a == null || _v == null) return;
        ((InputMethodManager) _a.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(_v, InputMethodManager.SHOW_IMPLICIT);
    }

    public static DisplayMetrics getScreenSize_PX(Context _c) {
        return _c == null ? null : _c.getResources().getDisplayMetrics();
    }

    /**
     * The result is not rounded: 8 dp at density 2.0 gives 16.0 px.
     */
    public static float convertDpToPixel(float _dp, Context _c) {
        return _dp * _c.getResources().getDisplayMetrics().density;
    }

    /** A number typed by the user, with a comma or a dot; 0 when the text holds none. */
    public static double parseDouble(String _s) {
        try {
            // " 2,75 " is trimmed and its comma turned into a dot, giving 2.75. A null _s raises
            // NullPointerException, which is caught with NumberFormatException as a
            // RuntimeException and gives 0.
            return Double.parseDouble(_s.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static double roundTwoDecimals(double _d) {
        // 3.14159 becomes 314.159, rounds to 314 as a long, and divided by 100.0 gives 3.14.
        return Math.round(_d * 100) / 100.0;
    }

    public static void writeData(Context _c, String _fileName, JSONObject _data) {
        try {
            // Replaces any existing file of that name in the app's private files; an IOException
            // is only printed.
            FileOutputStream out = _c.openFileOutput(_fileName, Context.MODE_PRIVATE);
            out.write(_data.toString().getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A rounded plate in _bgColor with the icon on the left, the lines of text on the right and the badge on the top right. */
    private static Bitmap marker(Context _c, int _bgColor, Bitmap _icon, Bitmap _badge, String... _lines) {
        // At density 2.0 the icon is 64 px square, the padding 8 px and the text 24 px.
        float d = _c.getResources().getDisplayMetrics().density;
        int iconSize = Math.round(32 * d), pad = Math.round(4 * d);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setTextSize(12 * d);
        float textW = 0;
        for (String l : _lines) textW = Math.max(textW, text.measureText(l));
        // The width is icon plus widest line plus three pads (left, between, right). The height is
        // the taller of the icon and 14 dp per line, plus two pads. At density 2.0, with two lines
        // whose widest is 100 px: w = 64 + 100 + 24 = 188 and h = max(64, 56) + 16 = 80.
        int w = Math.round(iconSize + textW + 3 * pad), h = Math.max(iconSize, Math.round(_lines.length * 14 * d)) + 2 * pad;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setColor(_bgColor);
        canvas.drawRoundRect(new RectF(0, 0, w, h), 6 * d, 6 * d, bg);
        if (_icon != null)
            canvas.drawBitmap(Bitmap.createScaledBitmap(_icon, iconSize, iconSize, true), pad, (h - iconSize) / 2f, null);
        // The block of lines, 14 dp each, is centred vertically, and the first baseline sits 12 dp
        // (the text size) below its top. With h = 80 and two lines at density 2.0: (80 - 56) / 2 +
        // 24 = 36.
        float y = (h - _lines.length * 14 * d) / 2 + 12 * d;
        for (String l : _lines) {
            canvas.drawText(l, iconSize + 2 * pad, y, text);
            y += 14 * d;
        }
        // The badge keeps its own size, sits flush in the top right corner, and is drawn last,
        // over the plate and text.
        if (_badge != null) canvas.drawBitmap(_badge, w - _badge.getWidth(), 0, null);
        return bmp;
    }

    public static Bitmap FavoritesMarker(Context _c, Bitmap _icon, String _temp, Bitmap _alert) {
        // A single line (the temperature) with an optional alert badge, on a partly transparent
        // plate.
        return marker(_c, 0xCC0D47A1, _icon, _alert, _temp);
    }

    public static Bitmap MyLocationMarker(Context _c, Bitmap _icon, String _temp, String _pressure) {
        // Two lines, temperature over pressure, with no badge.
        return marker(_c, 0xCC1B5E20, _icon, null, _temp, _pressure);
    }

    public static Bitmap PointsMarker(Context _c, Bitmap _icon, String _temp, String _pressure) {
        // Same shape as MyLocationMarker; only the plate colour differs.
        return marker(_c, 0xCC424242, _icon, null, _temp, _pressure);
    }

    /** The weather of the panel (DataStructures' screenshot copies) drawn on the top left of a copy of the map snapshot. */
    public static Bitmap drawCurrentWeatherOnBitmap(Context _c, Bitmap _bmp) {
        CurrentWeather cw = DataStructures.currentWeather_forScreenshot;
        // On any missing input the same bitmap object is returned, not a copy.
        if (_c == null || _bmp == null || cw == null || cw.wMain == null) return _bmp;
        // With no weather entry the icon code is "", which still goes to getWeatherConditions_OWM.
        String icon = cw.weatherList != null && cw.weatherList.size() > 0 ? cw.weatherList.get(0).icon : "";
        // Formatted with one decimal in the default locale: 21.46 becomes "21.5", or "21,5" where
        // the comma is the decimal mark.
        String temp = String.format("%.1f", cw.wMain.temp) + _c.getString(R.string.celsius_s);
        String line2 = cw.name;
        // The second line defaults to the place name and is replaced by the first forecast day's
        // rounded maximum and minimum when that day has temperatures.
        if (DataStructures.weatherDaily_forScreenshot != null && DataStructures.weatherDaily_forScreenshot.forecastWeatherList != null
                && DataStructures.weatherDaily_forScreenshot.forecastWeatherList.size() > 0) {
            ForecastDaily fd = DataStructures.weatherDaily_forScreenshot.forecastWeatherList.get(0);
            if (fd.temp != null)
                line2 = _c.getString(R.string.maxt_s) + " " + Math.round(fd.temp.max) + " " + _c.getString(R.string.mint_s) + " " + Math.round(fd.temp.min);
        }
        // A mutable ARGB_8888 copy is drawn on, so the snapshot is left unchanged even if it was
        // immutable.
        Bitmap result = _bmp.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap plate = marker(_c, 0xCC000000, BitmapFactory.decodeResource(_c.getResources(), OWM_Utils.getWeatherConditions_OWM(icon)), null, temp, line2);
        // The plate goes in the top left corner at its natural size.
        new Canvas(result).drawBitmap(plate, 0, 0, null);
        return result;
    }
}
