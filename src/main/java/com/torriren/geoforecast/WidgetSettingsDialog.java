/*
 * Lets the user choose what one home-screen widget shows: a stored favorite place, or the GPS
 * position. The choice is kept in preferences under the key "<widgetID>_WidgetSource", holding
 * either a favorite id or "WidgetSourceGPS". onCreate sets the layout and hands the intent to
 * onNewIntent, which reads the widget id, builds the favorites list and checks the stored choice.
 * setWidgetFavorite writes a new choice and then redraws every current weather widget.
 */
package com.torriren.geoforecast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import helper.Favorites;
import helper.Functions;
import helper.RVWSFavoritesAdapter;

public class WidgetSettingsDialog extends Activity {

    protected Object thisObj=null;
    /**
     * Integer.MIN_VALUE marks that no widget id came with the intent.
     */
    protected int widgetID;
    protected String source;

    protected RecyclerView rvFavorites;
    protected RVWSFavoritesAdapter rvWSFavoritesAdapter;

    /**
     * A choice is stored as a favorite only when the id is non-empty, exists in
     * Favorites.favoritesList and a widget id is known. For widget 42, a valid id is written under
     * "42_WidgetSource" and checked in the list. Any other input unchecks the list and stores
     * "WidgetSourceGPS".
     */
    public void setWidgetFavorite(String _favID)
    {
        if (rvWSFavoritesAdapter==null && rvFavorites !=null)
            rvWSFavoritesAdapter = (RVWSFavoritesAdapter) rvFavorites.getAdapter();
        if (_favID!=null && _favID.length()>0 &&
                Favorites.favoritesList.containsKey(_favID)
                && widgetID!= Integer.MIN_VALUE){
            if (rvWSFavoritesAdapter!=null) rvWSFavoritesAdapter.setChecked(_favID);
            Functions.putStringInPrefs((Context) thisObj, widgetID + "_WidgetSource", _favID);
        }
        else {
            if (rvWSFavoritesAdapter!=null) rvWSFavoritesAdapter.setChecked("");
            Functions.putStringInPrefs((Context) thisObj, widgetID + "_WidgetSource", "WidgetSourceGPS");
        }
        // Redraws all widgets at once, so the home screen shows the new source without waiting for
        // the next update.
        Widgets.updateCurrentWeatherWidgets((Context) thisObj);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent _intent) {
        super.onNewIntent(_intent);
        thisObj = this;
        // Reset first, so an id from an earlier intent never survives an intent that has none.
        widgetID = Integer.MIN_VALUE;
        if (_intent!=null) {
            Bundle bundle = _intent.getExtras();
            if (bundle!=null && bundle.containsKey("WidgetID"))
                widgetID = bundle.getInt("WidgetID", Integer.MIN_VALUE);
            else
                widgetID = Integer.MIN_VALUE;
        }
        ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          // FLAG_ACTIVITY_NEW_TASK lets Main start even when this
                                          // dialog was opened from a widget PendingIntent. The
                                          // dialog then finishes itself.
                                          Intent i = new Intent((Context) thisObj, Main.class);
                                          i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                          startActivity(i);
                                          finishThis();
                                      }
                                  }
        );

        TextView tvFavoritesCaption = (TextView) findViewById(R.id.tvFavoritesCaption);
        rvFavorites = (RecyclerView) findViewById(R.id.rvFavorites);
        // With no favorites, the list is hidden and the caption turns into a centered hint. The
        // adapter is still attached below.
        if (Favorites.favoritesList.size() == 0){
            rvFavorites.setVisibility(View.GONE);
            tvFavoritesCaption.setText(getString(R.string.set_favorite_place_first_s));
            tvFavoritesCaption.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        else {
            rvFavorites.setVisibility(View.VISIBLE);
        }
        rvFavorites.setHasFixedSize(true);
        LinearLayoutManager llmp = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvFavorites.setLayoutManager(llmp);
        // A new adapter is made on every call, so the null checks that follow only guard against a
        // failed cast or lookup.
        rvWSFavoritesAdapter = new RVWSFavoritesAdapter(this);
        rvFavorites.setAdapter(rvWSFavoritesAdapter);

        // With a known widget, a stored favorite id is checked in the list. The GPS source leaves
        // everything unchecked.
        if (widgetID!= Integer.MIN_VALUE) {
            source = Functions.getStringFromPrefs(this, widgetID + "_WidgetSource", "WidgetSourceGPS");
            if (!source.equals("WidgetSourceGPS")) {
                if (rvWSFavoritesAdapter==null && rvFavorites !=null)
                    rvWSFavoritesAdapter = (RVWSFavoritesAdapter) rvFavorites.getAdapter();
                if (rvWSFavoritesAdapter!=null) rvWSFavoritesAdapter.setChecked(source);
            }
        }



    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_settings_dialog);
        thisObj = this;
        Intent intent = getIntent();
        // The first launch goes through onNewIntent, so it and later intents share the same setup.
        onNewIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        // Every time the dialog comes to the front, all widgets are redrawn before the superclass
        // resumes.
        Widgets.updateCurrentWeatherWidgets(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // finishThis finishes the activity before the default back handling, which finishes it as
        // well.
        finishThis();
        super.onBackPressed();
    }
    public void finishThis() {
        System.gc();
        finish();
    }

}
