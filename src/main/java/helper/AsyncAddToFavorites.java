/*
 * Adds a map point to the favorites on a background thread and reports the new Favorite back to
 * the caller. The background step builds a Favorite from the coordinate and, if it has no address
 * and the device is online, reverse-geocodes country, city and an address string. It then adds the
 * favorite to the shared in-memory Favorites map and the favorites database, and seeds its weather
 * history when a current weather object exists. On the UI thread the result reaches the caller
 * through a weak reference, and only a Main instance gets progress hidden and the favorite shown.
 */
package helper;

import OWM.CurrentWeather;

import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;

import com.torriren.geoforecast.Main;
import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
*
* @description    Async worker that adds a location to the favorites
*                   
*
*/

public class AsyncAddToFavorites extends AsyncTask<Void, Void, Favorite> 
{
	// properties
	protected Context context       = null;
    protected LatLng location       = null;
	/**
	 * Weak, so a running task does not keep the caller alive; a collected caller simply receives
	 * nothing.
	 */
	protected WeakReference<Object> objRef = null;
	
    //constructors
	public AsyncAddToFavorites(Context _context, Object _obj, LatLng _location) 
	{
		// With any null argument every field stays null: doInBackground then skips all work and
		// returns null, and onPostExecute finds no reference to notify.
		if (_context == null || _obj == null || _location == null)
			return;
		
		context         = _context;
        location        = _location;
        objRef          = new WeakReference<Object>(_obj);
	}
	
	//override methods
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Favorite l) 
	{
		if (objRef != null)
		{
			Object obj	= objRef.get();
			if (obj != null)
	        {
	            // Exact class equality, so a subclass of Main would not be notified.
	            if (obj.getClass().equals(Main.class))
	            {
	            	// hide progress dots
	            	((Main)obj).showProgress(false);
                    ((Main)obj).showFavorite(l);
	            }
	        }
	        // Cleared after delivery so the task holds no link to the caller once it finishes.
	        objRef.clear();
		}
		
    	// free mem
    	System.gc();
    	
		super.onPostExecute(l);
	}

	@Override
	protected Favorite doInBackground(Void... params) 
	{
        // Lowered priority keeps geocoding and database writes from competing with the UI thread.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        
        Favorite fav = null;
        if (context != null && location != null)
        {
            fav     = new Favorite(location);

            // Geocoding runs only when the new Favorite has no address; an address it already
            // carries is kept.
            if (fav.address == null || fav.address.length() == 0)
            {
            	// if we need get address from location
	            if (fav.location != null && Functions.isOnline(context))
	            {
	            	Address addr	= GeoCoder.getAdress(context, fav.location);
	            	if (addr != null)
	            	{
	                    // Each assignment sits inside its own test, so the first non-empty value
	                    // wins: with no country name but a locality of "Paris", country becomes
	                    // "Paris"; if all three are empty it ends as "".
	                    if ((fav.country = addr.getCountryName()) == null || fav.country.length() == 0)
	                    	if ((fav.country = addr.getLocality()) == null || fav.country.length() == 0)
	                    	if ((fav.country = addr.getSubLocality()) == null || fav.country.length() == 0)
	            				fav.country = "";
	                    // Same pattern for city, trying six fields from admin area down to
	                    // sub-thoroughfare before falling back to "".
	                    if ((fav.city = addr.getAdminArea()) == null || fav.city.length() == 0)
	                        if ((fav.city = addr.getSubAdminArea()) == null || fav.city.length() == 0)
	                        if ((fav.city = addr.getLocality()) == null || fav.city.length() == 0)
	                        if ((fav.city = addr.getSubLocality()) == null || fav.city.length() == 0)
	                        if ((fav.city = addr.getThoroughfare()) == null || fav.city.length() == 0)
	                        if ((fav.city = addr.getSubThoroughfare()) == null || fav.city.length() == 0)
	                            fav.city = "";
	            	}
	            	
	            	// Reached even when the geocoder returned null, so addr may be null here.
	            	fav.address     = GeoCoder.getJsonObjAddress(addr);
	            }
	            else
	            {
	            	// Offline or without a location, the three text fields become empty strings
	            	// rather than staying null.
	            	fav.city        = "";
        	    	fav.country     = "";
        	    	fav.address     = "";
	            }
            }

            // store location
            Favorites.favoritesList.put(fav.id, fav);
            // write to Base
            DB_Favorites_Helper FDb_helper = new DB_Favorites_Helper(context);
            FDb_helper.addFavorite(fav);
            FDb_helper.close();
            // write to Base
            if (DataStructures.currentWeather_forScreenshot != null)
            {
	            DB_WeatherHistory_Helper WHDb_helper = new DB_WeatherHistory_Helper(context);
	            List<CurrentWeather> cwl   = new ArrayList<CurrentWeather>();
	            // A new CurrentWeather built from the JSON of the weather the panel shows becomes the
	            // favorite's first history entry, both in memory and in the history database.
	            CurrentWeather cw       = new CurrentWeather(DataStructures.currentWeather_forScreenshot.toJSON());
	            cwl.add(cw);
	            // put replaces any history list already stored under the same id.
	            Favorites.favoritesWeatherList.put(fav.id, cwl);
	            WHDb_helper.addWeather(fav.id, cw);
	            WHDb_helper.close();
            }
        }
        // null when the constructor rejected its arguments.
        return fav;
	}
}
