/*
 * Loads the favorites on a background thread through Favorites.initFavorites, then on success
 * starts AsyncGetFavoritesWeather on the thread pool to refresh their weather. A static isRunned
 * flag, shared by every instance, makes a task skip the load when another has set it;
 * onPostExecute clears it.
 */
package helper;

import OWM.AsyncGetFavoritesWeather;

import android.content.Context;
import android.os.AsyncTask;

/**
*
* @description    Async worker that loads the favorites
*                   
*
*/

public class AsyncFavoritesInit extends AsyncTask<Void, Void, Boolean> 
{
	// properties
	protected Context context = null;
	protected boolean refresh = false;
	
	protected static boolean isRunned = false;
	
    //constructors
	public AsyncFavoritesInit(Context _context, boolean _refresh) 
	{
		if (_context == null)
			return;
		
		context = _context;
		refresh	= _refresh;
	}
	
	//override methods
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean l) 
	{
		super.onPostExecute(l);
		
		// false means the load was skipped, so no weather refresh starts.
		if (l)
			// start refresh background loader
	        new AsyncGetFavoritesWeather(context, true, true)
	            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	
		// free mem
    	System.gc();
    	
    	isRunned = false;
	}

	@Override
	protected Boolean doInBackground(Void... params) 
	{
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        
        Boolean process = false;
    	if (!isRunned)
    	{
    		isRunned = true;
    		
    		Favorites.initFavorites(context, refresh);
            
            process = true;
    	}
        return process;
	}
}
