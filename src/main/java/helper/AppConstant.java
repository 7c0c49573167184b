/*
 * Holds the program's fixed values in one class: OpenWeatherMap app-ID slots and request path
 * pieces, station search limits, storage file names, shared-preference keys, intent action and
 * extra names, time spans in milliseconds, GPS command strings and state codes, free-version caps,
 * and background sleep periods. Every member is a static final field, so other classes read them
 * directly and nothing here holds changing state.
 */
package helper;

/**
*
* Program constants
*/

public class AppConstant 
{
	/**
	 * Four app-ID slots; STATIONSID further down repeats the second slot's text as its own
	 * literal, so editing one does not update the other.
	 */
	public static final String[] APPID = { "YOUR_OWM_APP_ID_1",
                                           "YOUR_OWM_APP_ID_2",
                                           "YOUR_OWM_APP_ID_3",
                                           "YOUR_OWM_APP_ID_4" };

	/**
	 * Ends with a slash, so a relative endpoint constant can follow it directly, for example
	 * MAIN_URL + FORECAST_DAILY gives .../data/2.5/forecast/daily.
	 */
	public static final String MAIN_URL 		= "http://api.openweathermap.org/data/2.5/";
	public static final String CURRENT_WEATHER 	= "weather";
	public static final String FORECAST_5D3H 	= "forecast";
	public static final String FORECAST_DAILY 	= "forecast/daily";

	public static final String STATIONSID 		= "YOUR_OWM_APP_ID_2";
	public static final String STATIONS_FIND	= "station/find";

	/**
	 * The full station count and the free-version count of 3 are separate caps;
	 * FREE_STATIONS_COUNT is far smaller than this 500.
	 */
	public static final int ALL_STATIONS_COUNT 	= 500; 

	// free version limitation
	public static final int FREE_STATIONS_COUNT 	= 3;

	public static final String ACTION_SHOW          = "show";
    public static final String ACTION_HIDE          = "hide";
    
    // app constants
	public static final String DIR_SD               = "GeoForecast";
	/**
	 * Two file names and a directory name used together with DIR_SD for the app's stored data.
	 */
	public static final String CURRENT_WEATHER_F 	= "CW_History.dat";
    public static final String FAVORITES_F          = "Favorites.dat";
    public static final String DATA                 = "Data";     

    //sPrefs config
    public static final String MAIN_WEATHER_VISIBLE = "GeoForecast_WeatherVisible";
    /**
     * Keys for flags kept in the shared preferences named by SHARED_PREF_NAME; a key changed here
     * no longer reads values saved under the old one.
     */
    public static final String FAVORITES_VISIBLE    = "FavoritesVisible";
    public static final String WSTATIONS_VISIBLE    = "WStationsVisible";
    public static final String FILTER_ALERTS        = "FilterAlerts";
    
    public static final String ACTION_CLEAR         = "clear";
    public static final String REFRESH              = "refresh";
    public static final String ACTION_SEARCH        = "search";
    public static final String STATE_SEARCH         = "StateSearch";
    public static final String STATE_SEARCH_COORD   = "StateSearchCoord";
    
	public static final String LAT                  = "GPS_Latitude";
    public static final String LON                  = "GPS_Longitude";
    
    public static final float ZOOM_DIVIDER          = 1.5f; 
	
    /**
     * The products are computed in int before widening to long; the largest, HR24 = 1440 * 60 *
     * 1000 = 86,400,000, stays below the int limit of 2,147,483,647, so none overflows.
     */
    public final static long MIN30           = 30  * 60 * 1000; // milliseconds in 30min
    public final static long HR1            = 60  * 60 * 1000; // milliseconds in 1h
    public final static long HR2            = 120 * 60 * 1000; // milliseconds in 2h
    public final static long HR3            = 180 * 60 * 1000; // milliseconds in 3h
    public final static long HR12           = 720 * 60 * 1000; // milliseconds in 12h
    public final static long HR24           = 1440* 60 * 1000; // milliseconds in 24h
    
    // system
    public final static String SHARED_PREF_NAME	= "GeoForecast_PREFS";
    
    public final static String SHOW_PLACE               = "show_place";
    public final static String SHOW_PLACES              = "show_places";
    
    /**
     * Command strings for GPS work; the matching numeric states follow under GPS state.
     */
    public final static String GPS_INIT                 = "GPS_Init";
    public final static String GPS_USE_SAT              = "GPS_UseSat";
    public final static String GPS_GET_SELF_POS         = "GPS_GetSelfPos";
    public final static String GPS_GET_TRACK            = "GPS_GetTrack";
    public final static String GPS_STOP                 = "GPS_STOP";
    public final static String GPS_UPDATE_WIDGETS       = "GPS_UpdateWidgets";
    
    /**
     * Two accuracy thresholds: the strict 5.0f and the relaxed 30.0f.
     */
    public final static float REQ_ACCURACY              = 5.0f;
    public final static float REQ_ACCURACY_LOW          = 30.0f;
    
    // GPS state
    
    public final static int GPS_STATE_INIT          = 0;
    public final static int GPS_STATE_SELF_POS      = 1;
    public final static int GPS_STATE_SAT           = 2;
    public final static int GPS_STATE_ALL           = 3;
    public final static int GPS_STATE_STOPPED       = 4;
    public final static int GPS_STATE_UPDATE_WIDGETS       = 5;
    /**
     * Codes from 100 up sit apart from the 0 to 5 operating states, so a stop or failure reason
     * never equals a running state.
     */
    public final static int GPS_DISABLED            = 100;
    public final static int GPS_NORMALLY_STOPPED    = 101;
    public final static int GPS_NOT_WORKING         = 102;
    
    //Public constants
    public static final String DONT_SHOW_GPS_WARN		    = "Dont_Show_GPS_Warning";
    public static final String SHOW_MAP_HELP                = "Show_Map_Help";
    public static final String SHOW_MAP_WEATHER_HELP        = "Show_Map_Weather_Help";
    public static final String MY_LOCATION                  = "MyLocation";
    public static final String POINT_ON_MAP                 = "PointOnMap"; 
    public static final String SHOW_ON_MAP                  = "ShowOnMap";
    public final static String MAP_BACKGROUND               = "MapBackground";
    public final static String UPDATE_MAP                   = "UpdateMap";
    public final static String WIDGET_ID                    = "WidgetID";
    public final static String WIDGET_SOURCE_GPS            = "WidgetSourceGPS";
    public final static String FAVORITE_ID                  = "FavoriteID";
    public final static String FAVORITE_REMOVED             = "FavoriteRemoved";
    public final static String GEO_SEARCH_STATE             = "GeoSearchState";
    public final static String GEO_SEARCH_STRING            = "GeoSearchString";
    public final static String MIDDLE_WIDGET_ACTIVE         = "Middle_Widget_Active";
    public final static String WIDGET_SOURCE                = "_WidgetSource";
    
    public final static String INFO                         = "info";
    
    // requests
    public static final int GEO_SEARCH_ACTIVITY             = 1;
    
    // free version limitation
	public static final int FREE_FAVORITES_COUNT 	        = 2;

	// sleep periods
    public final static long ASYNC_TASK_SLEEP               = 500;
    /**
     * Network sleep is half the general async sleep: 250 against 500.
     */
    public final static long ASYNC_TASK_NET_SLEEP           = 250;
}
