/*
 * Looks up addresses on a background thread, either by a search string or by a coordinate pair,
 * through GeoCoder, and hands the list to the adapter given at construction. A static isRunned
 * flag queues lookups: a new task polls until the previous one clears the flag in onPostExecute,
 * then sets it itself. Two adapter types are handled, each through its own setter; a collected or
 * other adapter gets nothing.
 */
package helper;

import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
*
* @description    Async worker that looks up addresses by search string or coordinates
*                   
*
*/

public class AsyncGetAdressLocation extends AsyncTask<Void, Void, Boolean> 
{
	// properties
	protected Context context       		= null;
	protected WeakReference<Object> objRef  = null;
	
	protected List<Address> placesList 		= null;
	protected String searchString 			= null;
	/**
	 * Double.MIN_VALUE is the smallest positive double, not a negative, so it passes the
	 * coordinate range checks; the context != null test in doInBackground is what stops a task
	 * whose constructor rejected its arguments.
	 */
	protected double lat 					= Double.MIN_VALUE;
	protected double lon 					= Double.MIN_VALUE;
	
	protected static boolean isRunned = false;
	
    //constructors
	public AsyncGetAdressLocation(Context _context, RecyclerView.Adapter _adapter, String _searchString) 
	{
		if (_context == null || _adapter == null || _searchString == null || _searchString.length() == 0)
			return;
		
		context         = _context;
		// by search string
		searchString 	= _searchString;
        lat             = Double.MIN_VALUE;
        lon             = Double.MIN_VALUE;
        
		objRef         	= new WeakReference<Object>(_adapter);
	}
	
	public AsyncGetAdressLocation(Context _context, RecyclerView.Adapter _adapter, double _lat, double _lon) 
	{
		// Latitude must lie in -90..90 and longitude in -180..180; for example a latitude of 91
		// leaves every field unset.
		if (_context == null || _adapter == null || _lat < -90f ||  _lat > 90f ||  _lon < -180f ||  _lon > 180f)
			return;
		
		context         = _context;
		// by coords
        searchString    = null;
		lat 			= _lat;
		lon 			= _lon;
        
		objRef         	= new WeakReference<Object>(_adapter);
	}
	
	//override methods
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean b) 
	{
		super.onPostExecute(b);
		
		if (b && objRef != null)
		{
			Object obj	= objRef.get();
	        // instanceof is false for null, so a collected adapter is skipped without error.
	        if (obj instanceof RVPlacesAdapter)
	        	((RVPlacesAdapter)obj).setPlacesList(placesList);
	        else
	        	if (obj instanceof RVDSearchResultsAdapter)
    	        	((RVDSearchResultsAdapter)obj).setAdressList(placesList);
		}
		
		if (objRef != null)
	        objRef.clear();
    	// free mem
    	System.gc();
    	// enable search for new process
    	isRunned = false;
	}

	@Override
	protected Boolean doInBackground(Void... unused) 
	{
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        
    	if (isRunned)
    	{
    		// wait for prev request end
    		try {
    			// Polls every 5 ms until the earlier task clears the flag on the UI thread; an
    			// interrupt ends the wait early and the lookup goes ahead.
    			while (isRunned) 
    				Thread.sleep(5);
    		} catch (InterruptedException e) {}

        }
    	isRunned = true;

    	if (searchString != null && searchString.length() > 0)
    	{
			placesList	= GeoCoder.getAdressLocation(context, searchString);
		}
    	else
    		if (context != null && lat >= -90f && lat <= 90f && lon >= -180f &&  lon <= 180f)
    		{
    			placesList	= GeoCoder.getAdressLocation(context, lat, lon);
    		}
    		else
    		{
	            // With neither a search string nor a usable context and coordinates, the result is
	            // a null list.
	            if (placesList != null)
	                placesList.clear();
	            placesList = null;
    		}
    	
        // Always true, so a live adapter always receives the result, even a null list.
        return true;
	}
}
