package com.torriren.geoforecast;

import MySchedule.MyRVShedule;

import OWM.CurrentWeather;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import helper.DB_WeatherHistory_Helper;
import helper.Favorite;
import helper.Favorites;
import helper.RVDFavoritesAdapter;

import java.util.List;

/**
 * The favourites, and a chart of the stored weather readings of the one tapped.
 */
public class HistoryActivity extends Activity {

    protected MyRVShedule rvShedule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_activity);

        RecyclerView rvDFavorites = (RecyclerView) findViewById(R.id.rvDFavorites);
        rvDFavorites.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvDFavorites.setAdapter(new RVDFavoritesAdapter(this));

        rvShedule = (MyRVShedule) findViewById(R.id.rvShedule);
    }

    /**
     * Loads the stored weather history of a favorite into the chart. An unknown id does nothing.
     */
    public void showHistory(String _favoriteID) {
        Favorite favorite = Favorites.favoritesList.get(_favoriteID);
        if (favorite != null) {
            DB_WeatherHistory_Helper WHDb_helper = new DB_WeatherHistory_Helper(this);
            List<CurrentWeather> cwList = WHDb_helper.getWeather(favorite.id);
            WHDb_helper.close();
            rvShedule.setData(favorite, cwList);
        }
    }
}
