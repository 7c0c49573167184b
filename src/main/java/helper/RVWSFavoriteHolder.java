/*
 * Holds one row of the saved-favorites list, and its taps lead to different actions depending on
 * the hosting screen. The adapter sets favoriteID on each bind, and while the ID is empty no tap
 * has any effect. A checkbox tap marks the place for the widget through WidgetSettingsDialog. A
 * row tap sends a local "ShowOnMap" broadcast when the host is Main, or asks HistoryActivity to
 * show this place's history. In any other host a row tap does nothing.
 */
package helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torriren.geoforecast.HistoryActivity;
import com.torriren.geoforecast.Main;
import com.torriren.geoforecast.R;
import com.torriren.geoforecast.WidgetSettingsDialog;

public class RVWSFavoriteHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public LinearLayout llContainer;
    public CheckBox cbFavorite;
    public TextView tvDescription, tvAddress, tvTemp;
    public ImageView ivWeather;
    public LinearLayout llWeather;

    public String favoriteID = "";
    public Context mainContext = null;

    //constructor
    public RVWSFavoriteHolder(View _v)
    {
        super(_v);

        if (_v != null) {
            _v.setOnClickListener(this);
            favoriteID = "";
            // The context is kept here for the checkbox listener, which casts it to
            // WidgetSettingsDialog, so that listener expects that host.
            mainContext = _v.getContext();

            llContainer = (LinearLayout) _v.findViewById(R.id.llContainer);

            cbFavorite = (CheckBox) _v.findViewById(R.id.cbFavorite);
            // Starts unchecked; the adapter sets the real state on every bind.
            cbFavorite.setChecked(false);
            cbFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mainContext != null && favoriteID != null && favoriteID.length() > 0)
                        ((WidgetSettingsDialog) mainContext).setWidgetFavorite(favoriteID);
                }
            });

            tvDescription = (TextView) _v.findViewById(R.id.tvDescription);
            tvAddress = (TextView) _v.findViewById(R.id.tvAddress);

            llWeather = (LinearLayout) _v.findViewById(R.id.llWeather);
            ivWeather = (ImageView) _v.findViewById(R.id.ivWeather);
            tvTemp = (TextView) _v.findViewById(R.id.tvTemp);
        } //if (_v != null)
    } //RVWSFavoriteHolder(View _v)

    public void onClick(View v)
    {
        // The field is refreshed from the tapped view before use.
        mainContext = v.getContext();
        if (mainContext != null && favoriteID != null && favoriteID.length() > 0)
        {
            //через Интент из главного экрана ВЫЗЫВАЕМ ПОКАЗ ПОГОДЫ по выбранному месту
            if (mainContext.getClass().equals(Main.class)) {
                // Action "ShowOnMap" carries extras FavoriteID and ShowOnMap=true;
                // LocalBroadcastManager delivers it only to receivers registered in this process.
                Intent intentUI = new Intent("ShowOnMap");
                intentUI.putExtra("FavoriteID", favoriteID);
                intentUI.putExtra("ShowOnMap", true);
                LocalBroadcastManager.getInstance(mainContext).sendBroadcast(intentUI);
            } //if (mainContext.getClass().equals(Main.class))

            //нажатие на итем на экране истории
            else if (mainContext.getClass().equals(HistoryActivity.class))
                ((HistoryActivity)mainContext).showHistory(favoriteID);
        } //if ((mainContext != null) && (favoriteID != null))
    } //onClick(View v)
} //public class RVWSFavoriteHolder extends RecyclerView.ViewHolder
