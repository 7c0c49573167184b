/*
 * Stores favorite places and their per-place weather thresholds and alert flags in one local
 * SQLite table, and converts between table rows and Favorite objects. Each public method opens its
 * own database handle from SQLiteOpenHelper, does its work, and closes that handle before
 * returning. addFavorite, getFavorites and onCreate check sqlite_master first and create the table
 * only if it is absent, so the creation script is never run against an existing table. Favorites
 * are matched by the Favorite_Id column, not by the auto-increment _id key, which none of these
 * methods read. A locked-database exception is printed and swallowed, so callers just get no
 * change, 0 or null.
 */
package helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class DB_Favorites_Helper extends SQLiteOpenHelper {

    /**
     * Public so callers can pass it to getRowsCount; every other method here uses it internally.
     */
    public static final String DATABASE_FAVORITES_TABLE = "FavoritesTable";
    private static final String DATABASE_NAME = "Favorites.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Key for update, delete and upsert lookups; it holds the Favorite id and is distinct from the
     * _id primary key in the creation script.
     */
    private static final String FAVORITE_ID_COLUMN = "Favorite_Id";         //колонка с идентификатором
    private static final String FAVORITE_LAT_COLUMN = "Favorite_Lat";     //широта
    private static final String FAVORITE_LON_COLUMN = "Favorite_Lon";     //долгота
    private static final String FAVORITE_DESCRIPTION_COLUMN = "Favorite_Description";      //название места
    private static final String FAVORITE_COUNTRY_COLUMN = "Favorite_Country";      //страна
    private static final String FAVORITE_CITY_COLUMN = "Favorite_City";      //город
    private static final String FAVORITE_ADDRESS_COLUMN = "Favorite_Address";      //адрес
    private static final String FAVORITE_MIN_TEMP_COLUMN = "Favorite_MinTemp";          //MIN температура воздуха
    private static final String FAVORITE_MAX_TEMP_COLUMN = "Favorite_MaxTemp";          //MAX температура воздуха
    private static final String FAVORITE_MIN_RAIN_COLUMN = "Favorite_MinRain";      //MIN количество осадков
    private static final String FAVORITE_MAX_RAIN_COLUMN = "Favorite_MaxRain";      //MAX количество осадков
    private static final String FAVORITE_MIN_SNOW_COLUMN = "Favorite_MinSnow";  //MIN объем осадков снегом
    private static final String FAVORITE_MAX_SNOW_COLUMN = "Favorite_MaxSnow";  //MAX объем осадков снегом
    private static final String FAVORITE_MIN_WIND_COLUMN = "Favorite_MinWind";    //MIN скорость ветра
    private static final String FAVORITE_MAX_WIND_COLUMN = "Favorite_MaxWind";    //MAX скорость ветра
    private static final String FAVORITE_MIN_PRESSURE_COLUMN = "Favorite_MinPressure";  //MIN атмосферное давление
    private static final String FAVORITE_MAX_PRESSURE_COLUMN = "Favorite_MaxPressure";  //MAX атмосферное давление
    private static final String FAVORITE_MIN_HUMIDITY_COLUMN = "Favorite_MinHumidity";          //MIN влажность воздуха
    private static final String FAVORITE_MAX_HUMIDITY_COLUMN = "Favorite_MaxHumidity";          //MAX влажность воздуха
    private static final String FAVORITE_MIN_CLOUDS_COLUMN = "Favorite_MinClouds";    //MIN облака
    private static final String FAVORITE_MAX_CLOUDS_COLUMN = "Favorite_MaxClouds";    //MAX облака
    private static final String FAVORITE_ALERT_TEMP_COLUMN = "Favorite_AlertTemp";    //оповещение при достижении температуры
    private static final String FAVORITE_ALERT_RAIN_COLUMN = "Favorite_AlertRain";    //оповещение при достижении осадков
     private static final String FAVORITE_ALERT_SNOW_COLUMN = "Favorite_AlertSnow";  //оповещение при достижении объема осадков снегом
     private static final String FAVORITE_ALERT_WIND_COLUMN = "Favorite_AlertWind";    //оповещение при достижении скорости ветра
     private static final String FAVORITE_ALERT_PRESSURE_COLUMN = "Favorite_AlertPressure";  //оповещение при достижении атмосферного давления
     private static final String FAVORITE_ALERT_HUMIDITY_COLUMN = "Favorite_AlertHumidity";          //оповещение при достижении влажности воздуха
     private static final String FAVORITE_ALERT_CLOUDS_COLUMN = "Favorite_AlertClouds";    //оповещение при достижении облачности
     /**
      * The history flag and the seven alert flags are stored as integers and read back as true for
      * any nonzero value.
      */
     private static final String FAVORITE_HISTORY_COLUMN = "Favorite_History";    //место из истории
     private static final String FAVORITE_DT_COLUMN = "Favorite_dt";    //время



    /** Скрипт для создания таблицы */
    private static final String DATABASE_FAVORITES_CREATE_SCRIPT = "create table "
            + DATABASE_FAVORITES_TABLE + " (_id integer primary key autoincrement, "
            + FAVORITE_ID_COLUMN + " integer, "
            + FAVORITE_LAT_COLUMN + " real, "
            + FAVORITE_LON_COLUMN + " real, "
            + FAVORITE_DESCRIPTION_COLUMN + " text, "
            + FAVORITE_COUNTRY_COLUMN + " text, "
            + FAVORITE_CITY_COLUMN + " text, "
            + FAVORITE_ADDRESS_COLUMN + " text, "
            + FAVORITE_MIN_TEMP_COLUMN + " real, "
            + FAVORITE_MAX_TEMP_COLUMN + " real, "
            + FAVORITE_MIN_RAIN_COLUMN + " real, "
            + FAVORITE_MAX_RAIN_COLUMN + " real, "
            + FAVORITE_MIN_SNOW_COLUMN + " real, "
            + FAVORITE_MAX_SNOW_COLUMN + " real, "
            + FAVORITE_MIN_WIND_COLUMN + " real, "
            + FAVORITE_MAX_WIND_COLUMN + " real, "
            + FAVORITE_MIN_PRESSURE_COLUMN + " real, "
            + FAVORITE_MAX_PRESSURE_COLUMN + " real, "
            + FAVORITE_MIN_HUMIDITY_COLUMN + " integer, "
            + FAVORITE_MAX_HUMIDITY_COLUMN + " integer, "
            + FAVORITE_MIN_CLOUDS_COLUMN + " integer, "
            + FAVORITE_MAX_CLOUDS_COLUMN + " integer, "
            + FAVORITE_ALERT_TEMP_COLUMN + " integer, "
            + FAVORITE_ALERT_RAIN_COLUMN + " integer, "
            + FAVORITE_ALERT_SNOW_COLUMN + " integer, "
             + FAVORITE_ALERT_WIND_COLUMN + " integer, "
             + FAVORITE_ALERT_PRESSURE_COLUMN + " integer, "
             + FAVORITE_ALERT_HUMIDITY_COLUMN + " integer, "
             + FAVORITE_ALERT_CLOUDS_COLUMN + " integer, "
             + FAVORITE_HISTORY_COLUMN + " integer, "
             + FAVORITE_DT_COLUMN + " integer);";

    /**
     * Queries sqlite_master for a table entry with the given name, binding both values as
     * arguments; example: a count of 1 for "FavoritesTable" returns true. A null name, a null
     * database or a closed database returns false without querying.
     */
    public boolean isTableExists(SQLiteDatabase db, String tableName){

        if(tableName == null || db == null || !db.isOpen()){
            return false;
        }

        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] { "table", tableName });

        if(cursor!=null) {
            if(cursor.moveToFirst()){
                int count = cursor.getInt(0);
                cursor.close();
                return count > 0 ;
            }
            // Reached only when the cursor has no first row, so false is returned here.
            return false;
        }

        return false;
    }

    /** Функция получения количества строк */
    public int getRowsCount(String tableName){
        // The name is concatenated into the SQL, so it must be a real table name; the count comes
        // from the cursor's row count rather than from a COUNT(*) query.
        String countQuery = "SELECT * FROM " + tableName;

        int cnt = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(countQuery, null);

            if(cursor!=null) {
                cnt = cursor.getCount();
                cursor.close();
            }
            // The handle is closed here, so a caller must not keep using a database it obtained
            // earlier from this helper.
            db.close();

        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        }
        // Stays 0 if the database is locked or the query gives no cursor, so 0 does not always
        // mean an empty table.
        return cnt;
    }

     public DB_Favorites_Helper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * Создание новой таблицы
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // The existence check lets this run safely when onUpgrade or onDowngrade calls it right
        // after a DROP, and also when the table is already present.
        if(!isTableExists(db,DATABASE_FAVORITES_TABLE))
            db.execSQL(DATABASE_FAVORITES_CREATE_SCRIPT);

    }

        /**
        * Обновление
        */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {

        //Удаляем предыдущую таблицу при апгрейде
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_FAVORITES_TABLE);
        //Создаём новый экземпляр таблицы
        onCreate(db);
    }

    /**
     * Uses the same drop-and-recreate path as onUpgrade, so any version change in either direction
     * discards all saved favorites. Without this override, SQLiteOpenHelper's default behavior
     * throws on a downgrade.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_FAVORITES_TABLE);
        onCreate(db);
    }

    /**
     * Empties the favorites by deleting all rows, dropping the table, and then recreating it from
     * the current script. The end result is an empty table with the current schema.
     */
    public void clearBase(){

        try {
            SQLiteDatabase sdb = getWritableDatabase();

            sdb.execSQL("delete from " + DATABASE_FAVORITES_TABLE);
            sdb.execSQL("DROP TABLE IF EXISTS " + DATABASE_FAVORITES_TABLE);

            if(!isTableExists(sdb,DATABASE_FAVORITES_TABLE))
                sdb.execSQL(DATABASE_FAVORITES_CREATE_SCRIPT);

            sdb.close();

        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves one favorite as an upsert keyed by its id. Missing text fields are normalized, and the
     * passed object is modified in place as a side effect.
     */
    public void addFavorite(Favorite _fav) {

        ContentValues newValues = new ContentValues();

        newValues.put(FAVORITE_ID_COLUMN, _fav.id);
        // When location is null, no latitude or longitude is put, so an insert leaves those
        // columns NULL and an update leaves their old values untouched.
        if (_fav.location != null) {
            newValues.put(FAVORITE_LAT_COLUMN, _fav.location.latitude);
            newValues.put(FAVORITE_LON_COLUMN, _fav.location.longitude);
        }

        // Null, empty and the literal text "null" all become ""; example: a city of "null" is both
        // stored and written back to _fav.city as "". The same rule applies to country, city and
        // address below.
        if (_fav.description == null || _fav.description.length() == 0|| _fav.description.equals("null"))
            _fav.description = "";
        newValues.put(FAVORITE_DESCRIPTION_COLUMN, _fav.description);

        if (_fav.country == null || _fav.country.length() == 0 || _fav.country.equals("null"))
            _fav.country = "";
        newValues.put(FAVORITE_COUNTRY_COLUMN, _fav.country);

        if (_fav.city == null  || _fav.city.length() == 0|| _fav.city.equals("null"))
            _fav.city = "";
        newValues.put(FAVORITE_CITY_COLUMN, _fav.city);

        if (_fav.address == null  || _fav.address.length() == 0|| _fav.address.equals("null"))
            _fav.address = "";
        newValues.put(FAVORITE_ADDRESS_COLUMN, _fav.address);

        newValues.put(FAVORITE_MIN_TEMP_COLUMN, _fav.minTemp);
        newValues.put(FAVORITE_MAX_TEMP_COLUMN, _fav.maxTemp);
        newValues.put(FAVORITE_MIN_RAIN_COLUMN, _fav.minRain);
        newValues.put(FAVORITE_MAX_RAIN_COLUMN, _fav.maxRain);
        newValues.put(FAVORITE_MIN_SNOW_COLUMN, _fav.minSnow);
        newValues.put(FAVORITE_MAX_SNOW_COLUMN, _fav.maxSnow);
        newValues.put(FAVORITE_MIN_WIND_COLUMN, _fav.minWind);
        newValues.put(FAVORITE_MAX_WIND_COLUMN, _fav.maxWind);
        newValues.put(FAVORITE_MIN_PRESSURE_COLUMN, _fav.minPressure);
        newValues.put(FAVORITE_MAX_PRESSURE_COLUMN, _fav.maxPressure);
        newValues.put(FAVORITE_MIN_HUMIDITY_COLUMN, _fav.minHumidity);
        newValues.put(FAVORITE_MAX_HUMIDITY_COLUMN, _fav.maxHumidity);
        newValues.put(FAVORITE_MIN_CLOUDS_COLUMN, _fav.minClouds);
        newValues.put(FAVORITE_MAX_CLOUDS_COLUMN, _fav.maxClouds);
        // ContentValues stores these booleans as 1 or 0, and getFavorites turns them back into
        // booleans with a "!= 0" check.
        newValues.put(FAVORITE_ALERT_TEMP_COLUMN, _fav.alertTemp);
        newValues.put(FAVORITE_ALERT_RAIN_COLUMN, _fav.alertRain);
        newValues.put(FAVORITE_ALERT_SNOW_COLUMN, _fav.alertSnow);
        newValues.put(FAVORITE_ALERT_WIND_COLUMN, _fav.alertWind);
        newValues.put(FAVORITE_ALERT_PRESSURE_COLUMN, _fav.alertPressure);
        newValues.put(FAVORITE_ALERT_HUMIDITY_COLUMN, _fav.alertHumidity);
        newValues.put(FAVORITE_ALERT_CLOUDS_COLUMN, _fav.alertClouds);
        newValues.put(FAVORITE_HISTORY_COLUMN, _fav.history);
        newValues.put(FAVORITE_DT_COLUMN, _fav.dt);

        String updateCase = FAVORITE_ID_COLUMN + "=?";
        // The id is turned into a string so it can be bound as a where-argument; removeFavorite
        // expects the same string form.
        String[] updateArgs = new String[] { String.valueOf(_fav.id) };

        try {
            SQLiteDatabase favoriteSdb = getWritableDatabase();

            if (favoriteSdb != null) {
                //Создаём таблицу, если её нет
                if(!isTableExists(favoriteSdb,DATABASE_FAVORITES_TABLE))
                    favoriteSdb.execSQL(DATABASE_FAVORITES_CREATE_SCRIPT);

                //Обновляем запись, а если её нет - добавляем новую
                long affectedRows = favoriteSdb.update(DATABASE_FAVORITES_TABLE,
                        newValues, updateCase, updateArgs);

                // An update that matched no rows means this id is new, so the row is inserted
                // instead. Example: the first save of id 42 inserts a row, and a second save of id
                // 42 overwrites that row. Duplicate rows for one id can only arise if rows were
                // inserted some other way.
                if (affectedRows == 0) {
                    favoriteSdb.insert(DATABASE_FAVORITES_TABLE, null, newValues);
                }

                favoriteSdb.close();
            }

        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        }

        // Clears the local value set; it is not reused after this point.
        newValues.clear();
    }

    /**
     * Deletes every row whose Favorite_Id matches the given id, with the id bound as an argument.
     * An id with no matching row changes nothing.
     */
    public void removeFavorite(String _favID) {

        try {
            SQLiteDatabase sdb = getWritableDatabase();
            sdb.execSQL("DELETE FROM " + DATABASE_FAVORITES_TABLE + " WHERE " +
                    FAVORITE_ID_COLUMN + " = ?", new Object[] { _favID });
            sdb.close();

        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every row into a new Favorite, in the order the query returns them. Returns null if
     * the database is locked, but an empty list when the table has no rows.
     */
    public List<Favorite> getFavorites() {

        List<Favorite> fl = null;
        String countQuery = "SELECT * FROM " + DATABASE_FAVORITES_TABLE;

        try {
            SQLiteDatabase favoritesDB = getReadableDatabase();

            if (favoritesDB != null) {
                //Создаём таблицу, если её нет
                if(!isTableExists(favoritesDB,DATABASE_FAVORITES_TABLE))
                    favoritesDB.execSQL(DATABASE_FAVORITES_CREATE_SCRIPT);

                //Выполняем запрос
                Cursor cursor = favoritesDB.rawQuery(countQuery, null);

                if(cursor!=null) {
                    fl = new ArrayList<>();

                    //Возвращаем data
                    if (cursor.moveToFirst()) {
                        do {
                            Favorite fav = new Favorite();
                            // Columns are looked up by name, so reordering the creation script
                            // would not break this mapping; the id is read back as a string.
                            fav.id = cursor.getString(cursor.getColumnIndex(FAVORITE_ID_COLUMN));
                            // A LatLng is always built here, even for rows saved without a
                            // location.
                            fav.location = new LatLng(cursor.getDouble(cursor.getColumnIndex(FAVORITE_LAT_COLUMN)),
                                    cursor.getDouble(cursor.getColumnIndex(FAVORITE_LON_COLUMN)));
                            fav.description = cursor.getString(cursor.getColumnIndex(FAVORITE_DESCRIPTION_COLUMN));
                            fav.country = cursor.getString(cursor.getColumnIndex(FAVORITE_COUNTRY_COLUMN));
                            fav.city = cursor.getString(cursor.getColumnIndex(FAVORITE_CITY_COLUMN));
                            fav.address = cursor.getString(cursor.getColumnIndex(FAVORITE_ADDRESS_COLUMN));
                            fav.minTemp = cursor.getFloat(cursor.getColumnIndex(FAVORITE_MIN_TEMP_COLUMN));
                            fav.maxTemp = cursor.getFloat(cursor.getColumnIndex(FAVORITE_MAX_TEMP_COLUMN));
                            fav.minRain = cursor.getFloat(cursor.getColumnIndex(FAVORITE_MIN_RAIN_COLUMN));
                            fav.maxRain = cursor.getFloat(cursor.getColumnIndex(FAVORITE_MAX_RAIN_COLUMN));
                            fav.minSnow = cursor.getFloat(cursor.getColumnIndex(FAVORITE_MIN_SNOW_COLUMN));
                            fav.maxSnow = cursor.getFloat(cursor.getColumnIndex(FAVORITE_MAX_SNOW_COLUMN));
                            fav.minWind = cursor.getFloat(cursor.getColumnIndex(FAVORITE_MIN_WIND_COLUMN));
                            fav.maxWind = cursor.getFloat(cursor.getColumnIndex(FAVORITE_MAX_WIND_COLUMN));
                            fav.minPressure = cursor.getFloat(cursor.getColumnIndex(FAVORITE_MIN_PRESSURE_COLUMN));
                            fav.maxPressure = cursor.getFloat(cursor.getColumnIndex(FAVORITE_MAX_PRESSURE_COLUMN));
                            fav.minHumidity = cursor.getInt(cursor.getColumnIndex(FAVORITE_MIN_HUMIDITY_COLUMN));
                            fav.maxHumidity = cursor.getInt(cursor.getColumnIndex(FAVORITE_MAX_HUMIDITY_COLUMN));
                            fav.minClouds = cursor.getInt(cursor.getColumnIndex(FAVORITE_MIN_CLOUDS_COLUMN));
                            fav.maxClouds = cursor.getInt(cursor.getColumnIndex(FAVORITE_MAX_CLOUDS_COLUMN));
                            // Any nonzero stored value counts as true, matching the 1 or 0 that
                            // addFavorite writes.
                            fav.alertTemp = cursor.getInt(cursor.getColumnIndex(FAVORITE_ALERT_TEMP_COLUMN)) != 0;
                            fav.alertRain = cursor.getInt(cursor.getColumnIndex(FAVORITE_ALERT_RAIN_COLUMN)) != 0;
                            fav.alertSnow = cursor.getInt(cursor.getColumnIndex(FAVORITE_ALERT_SNOW_COLUMN)) != 0;
                            fav.alertWind = cursor.getInt(cursor.getColumnIndex(FAVORITE_ALERT_WIND_COLUMN)) != 0;
                            fav.alertPressure = cursor.getInt(cursor.getColumnIndex(FAVORITE_ALERT_PRESSURE_COLUMN)) != 0;
                            fav.alertHumidity = cursor.getInt(cursor.getColumnIndex(FAVORITE_ALERT_HUMIDITY_COLUMN)) != 0;
                            fav.alertClouds = cursor.getInt(cursor.getColumnIndex(FAVORITE_ALERT_CLOUDS_COLUMN)) != 0;
                            fav.history = cursor.getInt(cursor.getColumnIndex(FAVORITE_HISTORY_COLUMN)) != 0;
                            fav.dt = cursor.getInt(cursor.getColumnIndex(FAVORITE_DT_COLUMN));

                            fl.add(fav);

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                favoritesDB.close();
            }
        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        }

        return fl;

    }
}
