/*
 * Stores weather snapshots in a local SQLite database, one table per favourite, named by the
 * double-quoted favourite id, with each row flattening a CurrentWeather and its nested parts into
 * columns. addWeather creates the favourite's table on its first insert, using isTableExists and
 * then addTable, and then inserts the row. getLastWeather and getWeather first call
 * getWeatherRowsCount, then read rows back into new CurrentWeather objects, filling in missing
 * temperatures by the same rules used on write. The public data methods open a database handle and
 * close it again before returning, while isTableExists and addTable work on a handle the caller
 * already holds open. Upgrade and downgrade drop every favourite table, and onCreate creates none.
 */
package helper;

import OWM.Clouds;
import OWM.CurrentWeather;
import OWM.Rain;
import OWM.Snow;
import OWM.Sys;
import OWM.WMain;
import OWM.Weather;
import OWM.Wind;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class DB_WeatherHistory_Helper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "WeatherHistory.db";
    /**
     * A change to this number makes SQLiteOpenHelper call onUpgrade or onDowngrade on the next
     * open, and both of them drop every stored history table.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * These column names are shared by the create script, the ContentValues keys in addWeather and
     * the getColumnIndex lookups in both readers, so a rename must be made in all three places,
     * and tables that already exist keep their old column names.
     */
    private static final String CW_ID = "CurrentWeather_Id";
    private static final String CW_RCV_TIME = "CurrentWeather_RcvTime";
    private static final String CW_DT = "CurrentWeather_Dt";
    private static final String CW_NAME = "CurrentWeather_Name";
    private static final String CW_LAT = "CurrentWeather_Lat";
    private static final String CW_LON = "CurrentWeather_Lon";

    private static final String CW_SYS_COUNTRY = "CurrentWeather_Sys_Country";
    private static final String CW_SYS_SUNRISE = "CurrentWeather_Sys_SunRise";
    private static final String CW_SYS_SUNSET = "CurrentWeather_Sys_SunSet";
    private static final String CW_SYS_POPULATION = "CurrentWeather_Sys_Population";
    private static final String CW_SYS_POD = "CurrentWeather_Sys_Pod";

    private static final String CW_WMAIN_TEMP = "CurrentWeather_WMain_Temp";
    private static final String CW_WMAIN_TEMP_MIN = "CurrentWeather_WMain_Temp_Min";
    private static final String CW_WMAIN_TEMP_MAX = "CurrentWeather_WMain_Temp_Max";
    private static final String CW_WMAIN_PRESSURE = "CurrentWeather_WMain_Pressure";
    private static final String CW_WMAIN_HUMIDITY = "CurrentWeather_WMain_Humidity";
    private static final String CW_WMAIN_SEA_LEVEL = "CurrentWeather_WMain_Sea_Level";
    private static final String CW_WMAIN_GRND_LEVEL = "CurrentWeather_WMain_Grnd_Level";
    private static final String CW_WMAIN_TEMP_KF = "CurrentWeather_WMain_Temp_Kf";

    private static final String CW_WIND_SPEED = "CurrentWeather_Wind_Speed";
    private static final String CW_WIND_DEG = "CurrentWeather_Wind_Deg";
    private static final String CW_WIND_GUST = "CurrentWeather_Wind_Gust";

    private static final String CW_CLOUDS_ALL = "CurrentWeather_Clouds_All";
    private static final String CW_WEATHER_ICON = "CurrentWeather_Weather_Icon";
    private static final String CW_RAIN_H1 = "CurrentWeather_Rain_H1";
    private static final String CW_RAIN_H3 = "CurrentWeather_Rain_H3";
    private static final String CW_RAIN_H24 = "CurrentWeather_Rain_H24";
    private static final String CW_RAIN_TODAY = "CurrentWeather_Rain_Today";
    private static final String CW_SNOW_H3 = "CurrentWeather_Snow_H3";

    /**
     * addTable puts the double-quoted favourite id between SCRIPT0 and SCRIPT1, so an id with
     * spaces or a leading digit still works as a table name.
     */
    private static final String CREATE_FAV_HISTORY_SCRIPT0 = "create table "; // + quoted table name
    /**
     * The AUTOINCREMENT _id is never read back, and it makes SQLite keep the sqlite_sequence table
     * that the table-listing methods skip; CW_ID stores the weather object's own id.
     */
    private static final String CREATE_FAV_HISTORY_SCRIPT1 = " (_id integer primary key autoincrement, "
            + CW_ID + " integer, "
            + CW_RCV_TIME + " integer, "
            + CW_DT + " integer, "
            + CW_NAME + " text, "
            + CW_LAT + " real, "
            + CW_LON + " real, "

            + CW_SYS_COUNTRY + " text, "
            + CW_SYS_SUNRISE + " integer, "
            + CW_SYS_SUNSET + " integer, "
            + CW_SYS_POPULATION + " integer, "
            + CW_SYS_POD + " text, "

            + CW_WMAIN_TEMP + " real, "
            + CW_WMAIN_TEMP_MIN + " real, "
            + CW_WMAIN_TEMP_MAX + " real, "
            + CW_WMAIN_PRESSURE + " real, "
            + CW_WMAIN_HUMIDITY + " integer, "
            + CW_WMAIN_SEA_LEVEL + " real, "
            + CW_WMAIN_GRND_LEVEL + " real, "
            + CW_WMAIN_TEMP_KF + " real, "

            + CW_WIND_SPEED + " integer, "
            + CW_WIND_DEG + " integer, "
            + CW_WIND_GUST + " integer, "

            + CW_CLOUDS_ALL + " integer, "
            + CW_WEATHER_ICON + " text, "
            + CW_RAIN_H1 + " real, "
            + CW_RAIN_H3 + " real, "
            + CW_RAIN_H24 + " real, "
            + CW_RAIN_TODAY + " real, "
            + CW_SNOW_H3 + " real);";



    /**
     * Counts sqlite_master entries of type table with the given name, passing both values as bound
     * arguments so the name needs no quoting here. A null name, a null database or a closed
     * database gives false, and the handle is left open for the caller.
     */
    public boolean isTableExists(SQLiteDatabase db, String tableName) {
        boolean isExists = false;

        if (tableName != null && db != null && db.isOpen()) {
            int count = 0;
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] {"table", tableName});
            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    return false;
                }

                count = cursor.getInt(0);
                cursor.close();
            }
            // Table names are unique in the schema, so the count is 1 when the table exists and 0
            // when it does not.
            isExists = (count > 0);
        }
        return isExists;
    }

    /**
     * Returns the number of rows in the favourite's table by running SELECT * and taking the
     * cursor's row count, or 0 when the table is missing or the database is locked. It obtains its
     * own readable handle and closes it, which is why both readers call it before they open their
     * own handle.
     */
    public int getWeatherRowsCount(String tableName) {
        // Select All Query
        String countQuery = "SELECT * FROM \"" + tableName + "\"";
        int cnt = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // The existence check comes before the raw query, because selecting from a missing
            // table would throw.
            if (this.isTableExists(db, tableName)) {

                Cursor cursor = db.rawQuery(countQuery, null);
                if (cursor != null) {
                    cnt = cursor.getCount();
                    cursor.close();
                }
            }
            db.close();
        }
        catch (SQLiteDatabaseLockedException sqliteExcept) {
            sqliteExcept.printStackTrace();
        }
        return cnt;
    }

    /**
     * Steps through each table name in sqlite_master and keeps nothing from it; unlike the other
     * public methods, it closes only the cursor and not the database.
     */
    public void getWeatherTables() {
        SQLiteDatabase db = this.getReadableDatabase();
        final Cursor c = db.rawQuery ("SELECT name FROM sqlite_master WHERE type='table'", null);

        if (c.moveToFirst()) {
            while ( !c.isAfterLast() ) {
                c.moveToNext();
            }
        }
        c.close();
    }

    /**
     * No file is opened here; SQLiteOpenHelper creates or opens WeatherHistory.db on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DB_WeatherHistory_Helper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Also runs at the end of onUpgrade and onDowngrade, so after any version change the database
     * holds no favourite tables until addWeather creates them again.
     */
    @Override
    public void onCreate(SQLiteDatabase sqliteDB) {
        // Tables are created per favourite on demand in addTable
    }

    /**
     * Collects the name of every table except the two system-kept ones, then empties and drops
     * each of them, so all stored history is lost on upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        List<String> tables = new ArrayList<String>();

        Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Column 1 of sqlite_master is the name column, since its columns are type, name,
            // tbl_name, rootpage and sql.
            String table = cursor.getString(1);
            // android_metadata is kept by Android, and sqlite_sequence is SQLite's bookkeeping for
            // the AUTOINCREMENT _id, so both are left in place.
            if (!table.equals("android_metadata") && !table.equals("sqlite_sequence")) {
                tables.add(table);
            }
            cursor.moveToNext();
        }
        cursor.close();

        // All names are gathered and the cursor is closed before any DROP runs, so sqlite_master
        // is not being read while the schema changes.
        for (String table : tables) {
            db.execSQL("DELETE FROM \"" + table + "\"");
            db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
        }
        onCreate(db);
    }

    /**
     * Same as onUpgrade: it drops every favourite table. Without this override, SQLiteOpenHelper
     * would throw when the stored version is higher than DATABASE_VERSION.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<String> tables = new ArrayList<String>();

        Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            String table = cursor.getString(1);
            if (!table.equals("android_metadata") && !table.equals("sqlite_sequence")) {
                tables.add(table);
            }
            cursor.moveToNext();
        }
        cursor.close();

        for (String table : tables) {
            db.execSQL("DELETE FROM \"" + table + "\"");
            db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
        }
        onCreate(db);
    }

    /**
     * Drops every favourite table through a writable handle and then closes it; unlike onUpgrade,
     * it drops each table without deleting its rows first.
     */
    public void clearBase() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            List<String> tables = new ArrayList<String>();
            Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String table = cursor.getString(1);
                if (!table.equals("android_metadata") && !table.equals("sqlite_sequence")) {
                    tables.add(table);
                }
                cursor.moveToNext();
            }
            cursor.close();
            for (String table : tables) {
                db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
            }
            db.close();
        }
        catch (SQLiteDatabaseLockedException sqliteExcept) {
            sqliteExcept.printStackTrace();
        }
    }

    /**
     * Creates the favourite's table on a handle the caller already holds open, and leaves that
     * handle open. There is no existence check, so callers test isTableExists first, since CREATE
     * TABLE on a name already in use fails. A null or closed handle makes this do nothing.
     */
    protected void addTable(SQLiteDatabase db, String _favID) {

        if (db != null && db.isOpen()) {
            try {
                db.execSQL(CREATE_FAV_HISTORY_SCRIPT0 + "\"" + _favID + "\"" + CREATE_FAV_HISTORY_SCRIPT1);
            } catch (SQLiteDatabaseLockedException sqliteExcept) {
                sqliteExcept.printStackTrace();
            }
        }
    }

    /**
     * A null or empty id does nothing; otherwise the whole table is removed, so the next
     * addWeather for this favourite recreates it empty.
     */
    public void clearHistory(String _favID) {
        if (_favID != null && _favID.length() > 0) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();

                if (this.isTableExists(db, _favID)) {
                    db.execSQL("delete from \"" + _favID + "\"");
                    db.execSQL("DROP TABLE IF EXISTS \"" + _favID + "\"");
                }
                db.close();
            } catch (SQLiteDatabaseLockedException sqliteExcept) {
                sqliteExcept.printStackTrace();
            }
        }
    }

    /**
     * A row is built only when both coord and wMain are present; otherwise nothing is stored and
     * no database is opened. Missing sys, wind, clouds, weather list, rain or snow parts leave
     * their columns unset in the row.
     */
    public void addWeather(String _favID, CurrentWeather _cw) {
        ContentValues newValues = new ContentValues();

        if (_cw.coord != null && _cw.wMain != null) {
            newValues.put(CW_ID, _cw.id);
            newValues.put(CW_RCV_TIME, _cw.rcvTime);
            newValues.put(CW_DT, _cw.dt);
            newValues.put(CW_NAME, _cw.name);
            newValues.put(CW_LAT, _cw.coord.latitude);
            newValues.put(CW_LON, _cw.coord.longitude);

            if (_cw.sys != null) {
                newValues.put(CW_SYS_COUNTRY, _cw.sys.country);
                newValues.put(CW_SYS_SUNRISE, _cw.sys.sunrise);
                newValues.put(CW_SYS_SUNSET, _cw.sys.sunset);
                newValues.put(CW_SYS_POPULATION, _cw.sys.population);
                newValues.put(CW_SYS_POD, _cw.sys.pod);
            }

            // Double.MIN_VALUE serves as the "not set" marker here; it is the smallest positive
            // double, not the most negative one. The fixes below are written into the caller's
            // wMain object itself, not into a copy.
            if (_cw.wMain.temp == Double.MIN_VALUE) {
                _cw.wMain.temp = 0;
            }

            // Example: temp 12.0 with min and max both unset gives min 11.5 and max 12.5, a
            // one-degree band around temp; an unset temp is first taken as 0.
            if (_cw.wMain.temp_min == Double.MIN_VALUE) {
                _cw.wMain.temp_min = _cw.wMain.temp - 0.5;
            }

            if (_cw.wMain.temp_max == Double.MIN_VALUE) {
                _cw.wMain.temp_max = _cw.wMain.temp + 0.5;
            }

            // When min equals max, for example both 10.0, min is lowered to 9.5 so the stored
            // range is never zero wide; this check runs after the two fills above.
            if (_cw.wMain.temp_max == _cw.wMain.temp_min) {
                _cw.wMain.temp_min = _cw.wMain.temp_min - 0.5;
            }

            newValues.put(CW_WMAIN_TEMP, _cw.wMain.temp);
            newValues.put(CW_WMAIN_TEMP_MIN, _cw.wMain.temp_min);
            newValues.put(CW_WMAIN_TEMP_MAX, _cw.wMain.temp_max);
            newValues.put(CW_WMAIN_PRESSURE, _cw.wMain.pressure);
            newValues.put(CW_WMAIN_HUMIDITY, _cw.wMain.humidity);
            newValues.put(CW_WMAIN_SEA_LEVEL, _cw.wMain.sea_level);
            newValues.put(CW_WMAIN_GRND_LEVEL, _cw.wMain.grnd_level);
            newValues.put(CW_WMAIN_TEMP_KF, _cw.wMain.temp_kf);

            if (_cw.wind != null) {
                newValues.put(CW_WIND_SPEED, _cw.wind.speed);
                newValues.put(CW_WIND_DEG, _cw.wind.deg);
                newValues.put(CW_WIND_GUST, _cw.wind.gust);
            }

            if (_cw.clouds != null) {
                newValues.put(CW_CLOUDS_ALL, _cw.clouds.all);
            }

            // Only the icon of the last Weather entry is kept, and the readers rebuild a
            // one-element list from it.
            if (_cw.weatherList != null && _cw.weatherList.size() > 0) {
                newValues.put(CW_WEATHER_ICON, _cw.weatherList.get(_cw.weatherList.size() - 1).icon);
            }

            if (_cw.rain != null) {
                newValues.put(CW_RAIN_H1, _cw.rain.h1);
                newValues.put(CW_RAIN_H3, _cw.rain.h3);
                newValues.put(CW_RAIN_H24, _cw.rain.h24);
                newValues.put(CW_RAIN_TODAY, _cw.rain.today);
            }

            if (_cw.snow != null) {
                newValues.put(CW_SNOW_H3, _cw.snow.h3);
            }

            // The table is created on the first insert for a favourite, so callers need no
            // separate setup step.
            try {
                SQLiteDatabase db = this.getWritableDatabase();

                if (db != null) {
                    if (!this.isTableExists(db, _favID)) {
                        this.addTable(db, _favID);
                    }
                    // The name is passed already quoted, to match the quoted name that addTable
                    // gave the table.
                    db.insert("\"" + _favID + "\"", null, newValues);
                    db.close();
                }
            } catch (SQLiteDatabaseLockedException sqliteExcept) {
                String err = getClass().getName();
                Log.e("111", err + " " + sqliteExcept.toString());
            }
            newValues.clear();
        }
    }

    /**
     * Returns the row with the greatest CW_DT, or null when the table is empty or missing, the
     * database is locked, or that row is marked invalid. SQLite fills the bare * columns from the
     * row that reached MAX, so the result is that whole row.
     */
    public CurrentWeather getLastWeather(String _favID) {
        CurrentWeather cw = null;

        // Select Last Query
        String countQuery = "SELECT *, MAX(\"" + CW_DT + "\") FROM \"" + _favID + "\"";

        // The row count is taken first, and that call opens and closes its own handle before this
        // method opens another.
        if (this.getWeatherRowsCount(_favID) > 0) {
            try {
                SQLiteDatabase db = this.getReadableDatabase();
                if (db != null) {
                    if (!this.isTableExists(db, _favID)) {
                        this.addTable(db, _favID);
                    }

                    Cursor cursor = db.rawQuery(countQuery, null);
                    // An aggregate query with no GROUP BY always returns exactly one row, so the
                    // count check passes whenever the query runs.
                    if (cursor != null && cursor.getCount() == 1) {
                        if (cursor.moveToFirst()) {
                            cw = new CurrentWeather();

                            cw.id = cursor.getInt(cursor.getColumnIndex(CW_ID));
                            cw.rcvTime = cursor.getLong(cursor.getColumnIndex(CW_RCV_TIME));
                            cw.dt = cursor.getLong(cursor.getColumnIndex(CW_DT));
                            cw.name = cursor.getString(cursor.getColumnIndex(CW_NAME));
                            double lat = cursor.getDouble(cursor.getColumnIndex(CW_LAT));
                            double lon = cursor.getDouble(cursor.getColumnIndex(CW_LON));
                            cw.coord = new LatLng(lat, lon);

                            // Sys, WMain, Wind, Clouds, Rain and Snow are always created on read,
                            // even where addWeather left those columns unset.
                            cw.sys = new Sys();
                            cw.sys.country = cursor.getString(cursor.getColumnIndex(CW_SYS_COUNTRY));
                            cw.sys.sunrise = cursor.getLong(cursor.getColumnIndex(CW_SYS_SUNRISE));
                            cw.sys.sunset = cursor.getLong(cursor.getColumnIndex(CW_SYS_SUNSET));
                            cw.sys.population = cursor.getLong(cursor.getColumnIndex(CW_SYS_POPULATION));
                            cw.sys.pod = cursor.getString(cursor.getColumnIndex(CW_SYS_POD));

                            cw.wMain = new WMain();
                            cw.wMain.temp = cursor.getDouble(cursor.getColumnIndex(CW_WMAIN_TEMP));
                            cw.wMain.temp_min = cursor.getDouble(cursor.getColumnIndex(CW_WMAIN_TEMP_MIN));
                            cw.wMain.temp_max = cursor.getDouble(cursor.getColumnIndex(CW_WMAIN_TEMP_MAX));
                            cw.wMain.pressure = cursor.getFloat(cursor.getColumnIndex(CW_WMAIN_PRESSURE));
                            cw.wMain.humidity = cursor.getInt(cursor.getColumnIndex(CW_WMAIN_HUMIDITY));
                            cw.wMain.sea_level = cursor.getFloat(cursor.getColumnIndex(CW_WMAIN_SEA_LEVEL));
                            cw.wMain.grnd_level = cursor.getFloat(cursor.getColumnIndex(CW_WMAIN_GRND_LEVEL));
                            cw.wMain.temp_kf = cursor.getDouble(cursor.getColumnIndex(CW_WMAIN_TEMP_KF));

                            // Same marker rules as in addWeather, so a returned object always has
                            // min below max, e.g. stored min 10.0 and max 10.0 come back as 9.5
                            // and 10.0.
                            if (cw.wMain.temp == Double.MIN_VALUE) {
                                cw.wMain.temp = 0;
                            }

                            if (cw.wMain.temp_min == Double.MIN_VALUE) {
                                cw.wMain.temp_min = cw.wMain.temp - 0.5;
                            }

                            if (cw.wMain.temp_max == Double.MIN_VALUE) {
                                cw.wMain.temp_max = cw.wMain.temp + 0.5;
                            }

                            if (cw.wMain.temp_max == cw.wMain.temp_min) {
                                cw.wMain.temp_min = cw.wMain.temp_min - 0.5;
                            }

                            cw.wind = new Wind();
                            cw.wind.speed = cursor.getInt(cursor.getColumnIndex(CW_WIND_SPEED));
                            cw.wind.deg = cursor.getInt(cursor.getColumnIndex(CW_WIND_DEG));
                            cw.wind.gust = cursor.getInt(cursor.getColumnIndex(CW_WIND_GUST));

                            cw.clouds = new Clouds();
                            cw.clouds.all = cursor.getInt(cursor.getColumnIndex(CW_CLOUDS_ALL));

                            // The list gets a single Weather that holds only the stored icon.
                            cw.weatherList = new ArrayList<>();

                            Weather w = new Weather();
                            w.icon = cursor.getString(cursor.getColumnIndex(CW_WEATHER_ICON));
                            cw.weatherList.add(w);

                            cw.rain = new Rain();
                            cw.rain.h1 = cursor.getInt(cursor.getColumnIndex(CW_RAIN_H1));
                            cw.rain.h3 = cursor.getInt(cursor.getColumnIndex(CW_RAIN_H3));
                            cw.rain.h24 = cursor.getInt(cursor.getColumnIndex(CW_RAIN_H24));
                            cw.rain.today = cursor.getInt(cursor.getColumnIndex(CW_RAIN_TODAY));

                            cw.snow = new Snow();
                            cw.snow.h3 = cursor.getInt(cursor.getColumnIndex(CW_SNOW_H3));
                        }

                        // An rcvTime of Long.MIN_VALUE marks an invalid row: every row with that
                        // receive time is deleted, and the method closes the cursor and database
                        // and returns null, so the caller sees no data.
                        if (cw.rcvTime == Long.MIN_VALUE) {
                            // remove err row
                            db.execSQL("DELETE FROM \"" + _favID + "\" WHERE "
                                    + CW_RCV_TIME + " = \"" + Long.MIN_VALUE + "\"");
                            cursor.close();
                            db.close();
                            return null;
                        }
                        cursor.close();
                    }
                    db.close();
                }
            } catch (SQLiteDatabaseLockedException sqliteExcept) {
                sqliteExcept.printStackTrace();
            }
        }
        return cw;
    }

    /**
     * Reads every row of the favourite and returns them in ascending CW_DT order, or null when
     * there are no rows, the table is missing or the database is locked.
     */
    public List<CurrentWeather> getWeather(String _favID) {
        TreeMap<Long, CurrentWeather> tm = null;
        // Select All Query
        String countQuery = "SELECT * FROM \"" + _favID + "\"";

        if (this.getWeatherRowsCount(_favID) > 0) {
            try {
                SQLiteDatabase db = this.getReadableDatabase();
                if (db != null) {
                    if (!this.isTableExists(db, _favID)) {
                        this.addTable(db, _favID);
                    }

                    Cursor cursor = db.rawQuery(countQuery, null);
                    if (cursor != null) {
                        // The TreeMap is keyed by dt, so it both sorts the rows and merges rows
                        // that share a timestamp.
                        tm = new TreeMap<>();
                        if (cursor.moveToFirst()) {
                            do {
                                CurrentWeather cw = new CurrentWeather();

                                cw.id = cursor.getInt(cursor.getColumnIndex(CW_ID));
                                cw.rcvTime = cursor.getLong(cursor.getColumnIndex(CW_RCV_TIME));
                                cw.dt = cursor.getLong(cursor.getColumnIndex(CW_DT));
                                cw.name = cursor.getString(cursor.getColumnIndex(CW_NAME));

                                double lat = cursor.getDouble(cursor.getColumnIndex(CW_LAT));
                                double lon = cursor.getDouble(cursor.getColumnIndex(CW_LON));
                                cw.coord = new LatLng(lat, lon);

                                cw.sys = new Sys();
                                cw.sys.country = cursor.getString(cursor.getColumnIndex(CW_SYS_COUNTRY));
                                cw.sys.sunrise = cursor.getLong(cursor.getColumnIndex(CW_SYS_SUNRISE));
                                cw.sys.sunset = cursor.getLong(cursor.getColumnIndex(CW_SYS_SUNSET));
                                cw.sys.population = cursor.getLong(cursor.getColumnIndex(CW_SYS_POPULATION));
                                cw.sys.pod = cursor.getString(cursor.getColumnIndex(CW_SYS_POD));

                                cw.wMain = new WMain();
                                cw.wMain.temp = cursor.getDouble(cursor.getColumnIndex(CW_WMAIN_TEMP));
                                cw.wMain.temp_min = cursor.getDouble(cursor.getColumnIndex(CW_WMAIN_TEMP_MIN));
                                cw.wMain.temp_max = cursor.getDouble(cursor.getColumnIndex(CW_WMAIN_TEMP_MAX));
                                cw.wMain.pressure = cursor.getFloat(cursor.getColumnIndex(CW_WMAIN_PRESSURE));
                                cw.wMain.humidity = cursor.getInt(cursor.getColumnIndex(CW_WMAIN_HUMIDITY));
                                cw.wMain.sea_level = cursor.getFloat(cursor.getColumnIndex(CW_WMAIN_SEA_LEVEL));
                                cw.wMain.grnd_level = cursor.getFloat(cursor.getColumnIndex(CW_WMAIN_GRND_LEVEL));
                                cw.wMain.temp_kf = cursor.getDouble(cursor.getColumnIndex(CW_WMAIN_TEMP_KF));

                                // The same temperature marker rules as getLastWeather are applied
                                // to each row.
                                if (cw.wMain.temp == Double.MIN_VALUE) {
                                    cw.wMain.temp = 0;
                                }

                                if (cw.wMain.temp_min == Double.MIN_VALUE) {
                                    cw.wMain.temp_min = cw.wMain.temp - 0.5;
                                }

                                if (cw.wMain.temp_max == Double.MIN_VALUE) {
                                    cw.wMain.temp_max = cw.wMain.temp + 0.5;
                                }

                                if (cw.wMain.temp_max == cw.wMain.temp_min) {
                                    cw.wMain.temp_min = cw.wMain.temp_min - 0.5;
                                }

                                cw.wind = new Wind();
                                cw.wind.speed = cursor.getInt(cursor.getColumnIndex(CW_WIND_SPEED));
                                cw.wind.deg = cursor.getInt(cursor.getColumnIndex(CW_WIND_DEG));
                                cw.wind.gust = cursor.getInt(cursor.getColumnIndex(CW_WIND_GUST));

                                cw.clouds = new Clouds();
                                cw.clouds.all = cursor.getInt(cursor.getColumnIndex(CW_CLOUDS_ALL));

                                cw.weatherList = new ArrayList<>();

                                Weather w = new Weather();
                                w.icon = cursor.getString(cursor.getColumnIndex(CW_WEATHER_ICON));
                                cw.weatherList.add(w);

                                cw.rain = new Rain();
                                cw.rain.h1 = cursor.getInt(cursor.getColumnIndex(CW_RAIN_H1));
                                cw.rain.h3 = cursor.getInt(cursor.getColumnIndex(CW_RAIN_H3));
                                cw.rain.h24 = cursor.getInt(cursor.getColumnIndex(CW_RAIN_H24));
                                cw.rain.today = cursor.getInt(cursor.getColumnIndex(CW_RAIN_TODAY));

                                cw.snow = new Snow();
                                cw.snow.h3 = cursor.getInt(cursor.getColumnIndex(CW_SNOW_H3));
                                // Example: rows read with dt 300, 100 and 300 give a two-item
                                // list, dt 100 then dt 300, and the second dt-300 row replaces the
                                // first.
                                tm.put(cw.dt, cw);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                    db.close();
                }
            } catch (SQLiteDatabaseLockedException sqliteExcept) {
                sqliteExcept.printStackTrace();
            }
        }
        // A null result means no rows were read, which callers must tell apart from a list.
        List<CurrentWeather> wl = null;
        if (tm != null) {
            wl = new ArrayList<>(tm.values());
        }
        return wl;
    }
}
