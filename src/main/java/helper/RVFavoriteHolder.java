/*
 * Row holder for one saved favorite place: the constructor looks up every view of the inflated
 * row, the editable description, address, alert icon, the weather block and the delete and edit
 * buttons, so RVFavoritesAdapter can fill them and attach listeners on each bind. The adapter also
 * sets favoriteID when binding. A tap on the row opens FavoriteActivity with that ID under the
 * "FavoriteID" extra, and does nothing while the ID is empty.
 */
package helper;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torriren.geoforecast.FavoriteActivity;
import com.torriren.geoforecast.R;

/**
 * item holder for item list of Adapter.
 * Shows description, address and current weather of a favorite place; tap opens the favorite.
 *
 */
public class RVFavoriteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	/**
	 * Starts empty and is set by the adapter when a favorite is bound; an empty ID makes the row
	 * ignore taps.
	 */
	public String favoriteID = "";
	/**
	 * Taken from the clicked view on each tap and used to build and start the intent.
	 */
	public Context mainContext = null;
    public LinearLayout llContainer=null;
	/**
	 * A MyEditText, so the adapter can attach a stop-editing listener besides the usual editor
	 * callbacks.
	 */
	public MyEditText etDescription=null;
	public TextView tvAddress=null;
	public ImageView ivTempAlert=null;
	public LinearLayout llWeather = null;
	public ImageView ivWeather = null;
	public TextView tvTemp=null;
	public TextView tvMax=null;
	public TextView tvMin=null;
	public LinearLayout llHumidity = null;
	public TextView tvHumidity=null;
	public LinearLayout llPressure = null;
	public TextView tvPressure=null;
	public LinearLayout llWind = null;
	public TextView tvWindSpeed=null;
	public LinearLayout llClouds = null;
	public TextView tvClouds=null;
	public LinearLayout llRain = null;
	public TextView tvRain=null;
	public LinearLayout llSnow = null;
	public TextView tvSnow=null;
	public ImageButton ibDelete=null;
	public ImageButton ibEdit=null;
	
	public RVFavoriteHolder(View _v) {
        super(_v);
        if(_v!=null) {
        	// The whole row is the click target; the two buttons get their own listeners from the
        	// adapter.
        	_v.setOnClickListener(this);

			this.favoriteID = "";
			this.mainContext = null;
        	
			llContainer = (LinearLayout)_v.findViewById(R.id.llContainer);
			etDescription = (MyEditText)_v.findViewById(R.id.etDescription);
			tvAddress = (TextView)_v.findViewById(R.id.tvAddress);
			ivTempAlert = (ImageView)_v.findViewById(R.id.ivTempAlert);
			
			llWeather = (LinearLayout)_v.findViewById(R.id.llWeather);
			ivWeather = (ImageView)_v.findViewById(R.id.ivWeather);
			tvTemp = (TextView)_v.findViewById(R.id.tvTemp);
			tvMax = (TextView)_v.findViewById(R.id.tvMax);
			tvMin = (TextView)_v.findViewById(R.id.tvMin);
			
			llHumidity = (LinearLayout)_v.findViewById(R.id.llHumidity);
			tvHumidity = (TextView)_v.findViewById(R.id.tvHumidity);
			
			llPressure = (LinearLayout)_v.findViewById(R.id.llPressure);
			tvPressure = (TextView)_v.findViewById(R.id.tvPressure);
			
			llWind = (LinearLayout)_v.findViewById(R.id.llWind);
			tvWindSpeed = (TextView)_v.findViewById(R.id.tvWindSpeed);
			
			llClouds = (LinearLayout)_v.findViewById(R.id.llClouds);
			tvClouds = (TextView)_v.findViewById(R.id.tvClouds);
			
			llRain = (LinearLayout)_v.findViewById(R.id.llRain);
			tvRain = (TextView)_v.findViewById(R.id.tvRain);
			
			llSnow = (LinearLayout)_v.findViewById(R.id.llSnow);
			tvSnow = (TextView)_v.findViewById(R.id.tvSnow);
			
			ibDelete = (ImageButton)_v.findViewById(R.id.ibDelete);
			ibEdit = (ImageButton)_v.findViewById(R.id.ibEdit);
        }
    }

	@Override
	public void onClick(View v) {
        this.mainContext = v.getContext();
		// Needs both a context and a non-empty ID, so a row never bound to a favorite stays inert.
		if(this.mainContext != null && this.favoriteID != null && this.favoriteID.length() > 0) {

            Intent intent = new Intent(this.mainContext, FavoriteActivity.class);
			intent.putExtra("FavoriteID", this.favoriteID);
            this.mainContext.startActivity(intent);
        }
	}

}
