/*
 * Row holder for one geocoded search result: it finds the address and coordinate text views of the
 * inflated row and listens for taps on the whole row. The adapter sets coord on each bind. A tap
 * with a set coord, made inside the Main activity, starts AsyncGetWeatherByTap for that point on
 * the thread pool.
 */
package helper;

import OWM.AsyncGetWeatherByTap;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torriren.geoforecast.Main;
import com.torriren.geoforecast.R;
import com.google.android.gms.maps.model.LatLng;

/**
 * item holder for item list of Adapter.
 * Shows address and coordinates of a search result; tap loads weather for that place.
 *
 */
public class RVDSearchResultHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	public LinearLayout llContainer=null;
	public TextView tvAddress=null;
	public TextView tvCoord=null;	;

	/**
	 * Set by the adapter on each bind and null until then; while it is null, taps do nothing.
	 */
	public LatLng coord = null;
	
	public RVDSearchResultHolder(View _v) {
        super(_v);
        if(_v!=null) {
        	_v.setOnClickListener(this);
        	
			llContainer = (LinearLayout)_v.findViewById(R.id.llContainer);
			tvAddress = (TextView)_v.findViewById(R.id.tvAddress);
			tvCoord = (TextView)_v.findViewById(R.id.tvCoord);
        }
    }

	@Override
	public void onClick(View v) {
		Context mainContext = v.getContext();
		if(mainContext != null && coord != null)
		{
			if (mainContext instanceof Main) {
				new AsyncGetWeatherByTap(mainContext, coord, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

}
