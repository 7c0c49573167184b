/*
 * Holds the views of one favorite-place row and handles taps on it. The adapter stores the
 * favorite's id in favoriteID on each bind. A tap either broadcasts a show-on-map request when the
 * row is inside Main, or asks HistoryActivity to show that favorite's history.
 */
package helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torriren.geoforecast.HistoryActivity;
import com.torriren.geoforecast.Main;
import com.torriren.geoforecast.R;

public class RVDFavoriteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Stays empty until the row is bound, and onClick ignores taps while it is empty.
     */
    public   String                 favoriteID = "";
    public      Context             mainContext = null;
    public   LinearLayout               llContainer;
    public   TextView                   tvDescription, tvAddress;
    public   LinearLayout               llWeather;
    public   ImageView                  ivWeather;
    public   TextView                   tvTemp;

    public RVDFavoriteHolder(View itemView) {
        super(itemView);

        if (itemView != null) {
            itemView.setOnClickListener(this);
            favoriteID = ""; mainContext = null;
            llContainer = (LinearLayout)itemView.findViewById(R.id.llContainer);
            tvDescription = (TextView)itemView.findViewById(R.id.tvDescription);
            tvAddress = (TextView)itemView.findViewById(R.id.tvAddress);
            llWeather = (LinearLayout)itemView.findViewById(R.id.llWeather);
            ivWeather = (ImageView)itemView.findViewById(R.id.ivWeather);
            tvTemp = (TextView)itemView.findViewById(R.id.tvTemp);
        }
    }

    @Override
    public void onClick(View v) {
        // The context is re-read from the tapped view on every click. getClass().equals matches
        // only these exact classes, so a subclass of Main or HistoryActivity gets neither action.
        mainContext = v.getContext();
        if ((mainContext != null) && (favoriteID != null) && (favoriteID.length() > 0)) {
            if (mainContext.getClass().equals(Main.class)) {
                // Sent through LocalBroadcastManager, so it reaches only receivers inside this app
                // that are registered for the "ShowOnMap" action.
                Intent intentUI = new Intent("ShowOnMap");
                intentUI.putExtra("FavoriteID", favoriteID);
                intentUI.putExtra("ShowOnMap", true);
                LocalBroadcastManager.getInstance(mainContext).sendBroadcast(intentUI);
            } else
            if (mainContext.getClass().equals(HistoryActivity.class)) {
                ((HistoryActivity)mainContext).showHistory(favoriteID);
            }
        }
    }
}
