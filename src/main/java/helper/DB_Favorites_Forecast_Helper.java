/*
 * Stores one forecast per favorite as JSON text in a single SQLite table in its own database file,
 * keyed by the favorite's id. addFavoriteForecast writes by updating the row for that id and
 * inserting only if no row changed; getFavoriteForecast reads the rows for an id and parses the
 * JSON into a Weather_Daily; removeFavoriteForecast deletes by id; clearBase empties and recreates
 * the table. The data methods open their own database handle and close it before returning, and a
 * locked-database exception is printed and leaves the method's default result. Before use, add and
 * get create the table if it is missing, and any schema version change in either direction drops
 * the table and recreates it, discarding stored forecasts.
 */
package helper;

import OWM.Weather_Daily;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import org.json.JSONException;
import org.json.JSONObject;

public class DB_Favorites_Forecast_Helper extends SQLiteOpenHelper 
{
	public static final String DATABASE_FAVORITES_FORECAST_TABLE    = "FavoritesForecastTable";
	private static final String DATABASE_NAME             			= "Favorites_Forecast.db";
    private static final int DATABASE_VERSION 						= 1; 
	
    private static final String FAVORITE_ID_COLUMN 		= "Favorite_Id";
    /**
     * Holds the forecast as JSON text, as written by addFavoriteForecast and parsed by
     * getFavoriteForecast.
     */
    private static final String FAVORITE_FORECAST_COLUMN= "Favorite_Forecast";
    
	/**
	 * The favorite id column has no unique constraint, so one row per favorite rests on
	 * addFavoriteForecast updating before it inserts.
	 */
	private static final String DATABASE_FAVORITES_CREATE_SCRIPT =
		    "create table " + DATABASE_FAVORITES_FORECAST_TABLE + " (" + BaseColumns._ID
		        + " integer primary key autoincrement, " 
		        + FAVORITE_ID_COLUMN + " integer, "             
		        + FAVORITE_FORECAST_COLUMN + " text);"; //JSONObject
	
    /**
     * Counts matching sqlite_master entries with bound arguments; false for a null name or a null
     * or closed database, and it leaves the database open for the caller.
     */
    public boolean isTableExists(SQLiteDatabase db, String tableName) 
    {
    	boolean bResult = false;
    	
    	if (tableName == null || db == null || !db.isOpen()) 
    	{
    		bResult = false;
    	} 
    	else 
    	{
            Cursor cursor = db.rawQuery(
            		"SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?"
            		, new String[] {"table", tableName});
            if (cursor != null) 
            {
                if (cursor.moveToFirst()) 
                {
                    int count = cursor.getInt(0);
                    bResult = count > 0;
                }
                cursor.close();
            }
        }
        return bResult;
    }
    
	/**
	 * Counts by selecting all rows and reading the cursor's size; the table name is joined into
	 * the SQL text, so it must be a known table name. Returns 0 for an empty table and also after
	 * a lock exception.
	 */
	public int getRowsCount(String tab_name)
	{
        int cnt = 0;
        String countQuery = "SELECT * FROM " + tab_name;
        // cursor variable
        try 
        {
	        SQLiteDatabase sdb = this.getReadableDatabase();
	        
	        Cursor cursor =  sdb.rawQuery(countQuery, null);
	        if(cursor != null)
	        {
	            cnt = cursor.getCount();
	            cursor.close();
	        }
	        sdb.close();
        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        }
        
        return cnt;
	}
    
    public DB_Favorites_Forecast_Helper(Context context) 
    { 
        // Version 1; a different stored version triggers onUpgrade or onDowngrade, both of which
        // drop the table.
        super(context, DATABASE_NAME, null, DATABASE_VERSION); 
    } 

    @Override 
    public void onCreate(SQLiteDatabase db) 
    { 
        // if database is NEW
    	if(!isTableExists(db, DATABASE_FAVORITES_FORECAST_TABLE))
    		db.execSQL(DATABASE_FAVORITES_CREATE_SCRIPT);
    } 

    @Override 
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    { 
        // Dropping discards every stored forecast; onCreate then builds the empty table again.
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_FAVORITES_FORECAST_TABLE);
        onCreate(db); 
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_FAVORITES_FORECAST_TABLE);
        onCreate(db);
    }
    
    public void clearBase()
    {
        try 
        {
       		SQLiteDatabase sdb	= this.getWritableDatabase();
       		// Deletes, drops and recreates, leaving an empty table with the same schema.
       		sdb.execSQL("delete from " + DATABASE_FAVORITES_FORECAST_TABLE);
       		sdb.execSQL("DROP TABLE IF EXISTS " + DATABASE_FAVORITES_FORECAST_TABLE);
       		if(!isTableExists(sdb, DATABASE_FAVORITES_FORECAST_TABLE))
       			sdb.execSQL(DATABASE_FAVORITES_CREATE_SCRIPT);
       		sdb.close();
            
        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        }
    	
    }
    
    public void addFavoriteForecast(Favorite _fav, String _forecast)
	{
        // A null favorite or an empty forecast returns without touching the database.
        if (_fav == null || _forecast == null || _forecast.length() == 0)
            return;
        
        ContentValues newValues = new ContentValues();
        // Assign values for each row.
        newValues.put(FAVORITE_ID_COLUMN, _fav.id);
        if (_forecast != null)
            newValues.put(FAVORITE_FORECAST_COLUMN, _forecast);
        
        // Insert the row.
        String updateCase = FAVORITE_ID_COLUMN + "=?";
        try 
        {
       		SQLiteDatabase favoriteSdb	= this.getWritableDatabase();
            if (favoriteSdb != null)
            {
            	// if database is NEW
            	if(!isTableExists(favoriteSdb, DATABASE_FAVORITES_FORECAST_TABLE))
            		favoriteSdb.execSQL(DATABASE_FAVORITES_CREATE_SCRIPT);

                // insert or update
                if (0 == favoriteSdb.update(DATABASE_FAVORITES_FORECAST_TABLE, 
                    newValues,
                    updateCase,
                    new String[] {String.valueOf(_fav.id)}))
                        favoriteSdb.insert(DATABASE_FAVORITES_FORECAST_TABLE, null, newValues);
                
                favoriteSdb.close();
            }
            
        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        }
        
        // Empties the values once the write attempt is over.
        newValues.clear();
	}
    
    //
    // remove favorite forecast
    //
    public void removeFavoriteForecast(String _favID)
    {
        try 
        {
       		SQLiteDatabase sdb	= this.getWritableDatabase();

            String countQuery = "DELETE FROM " + DATABASE_FAVORITES_FORECAST_TABLE + " WHERE " + FAVORITE_ID_COLUMN + " = ?";
            // A null id becomes the text "null" through String.valueOf and deletes nothing.
            sdb.execSQL(countQuery, new Object[] {String.valueOf(_favID)});
            
            sdb.close();
            
        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        }
    }
    //
    // get favorite forecast favorite
    //
    public Weather_Daily getFavoriteForecast(String _favID)
    {
        Weather_Daily wd = null;
        String countQuery = "SELECT * FROM " + DATABASE_FAVORITES_FORECAST_TABLE + " WHERE " + FAVORITE_ID_COLUMN + " = ?";
        try 
        {
                SQLiteDatabase favoritesDB = this.getReadableDatabase();
                if (favoritesDB != null)
                {
                	// if database is NEW
                	if(!isTableExists(favoritesDB, DATABASE_FAVORITES_FORECAST_TABLE))
                		favoritesDB.execSQL(DATABASE_FAVORITES_CREATE_SCRIPT);
                    
                	Cursor cursor =  favoritesDB.rawQuery(countQuery, new String[] {String.valueOf(_favID)});
                	if(cursor != null && cursor.moveToFirst())
                    {
                        // Each parsed row overwrites wd, so the last row decides: a valid row
                        // followed by one with bad JSON leaves null.
                        do
                        {
                        	try
                        	{
                            	String forecastJSONString = cursor.getString(cursor.getColumnIndex(FAVORITE_FORECAST_COLUMN));
                            	// read forecast props from read JSON string
                        		try
                        		{
                                    JSONObject jObj     = new JSONObject(forecastJSONString);
                                    wd                  = new Weather_Daily();
                                    wd.fromJSON(jObj);
                        		}
                                catch (JSONException e) {
                                    wd = null;
                                }
                        	} 
                            catch (SQLiteDatabaseLockedException e) 
                            {
                            	e.printStackTrace();
                            	cursor.close();
                            	favoritesDB.close();
                            	return wd;
                            }
                            
                        }while (cursor.moveToNext());
                    }
                	if(cursor != null)
                	{
                        cursor.close();
                	}
                	
                    favoritesDB.close();
                }
                
            
        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        }
        
        // null when no row exists for the id, the last row's JSON fails to parse, or the database
        // was locked.
        return wd;
    }
}
