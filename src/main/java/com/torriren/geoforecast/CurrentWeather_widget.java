/*
 * Records whether the home-screen widget is placed by storing a Middle_Widget_Active flag in
 * default shared preferences. onEnabled sets the flag, onDisabled clears it, and isWidgetActive
 * reads it for other classes such as the alarm receiver. onUpdate delegates the drawing to
 * Widgets.updateCurrentWeatherWidgets.
 */
package com.torriren.geoforecast;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CurrentWeather_widget extends AppWidgetProvider {

	protected String favoriteID;
	
	//***********************************************************
	public static boolean isWidgetActive(Context _context)
	//***********************************************************
	{
		Context context = _context.getApplicationContext();
		SharedPreferences dp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns false until the flag is first written, that is before any widget has been
		// enabled.
		return dp.getBoolean("Middle_Widget_Active", false);
	}
	
	//***********************************************************
	private void setWidgetActive(Context _context, boolean value)
	//***********************************************************
	{

		Context context = _context.getApplicationContext();
		SharedPreferences dp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = dp.edit();
		edit.putBoolean("Middle_Widget_Active", value);
		// commit writes synchronously, so the flag is stored before onEnabled or onDisabled
		// returns.
		edit.commit();
		
	}
	
	//***********************************************************
	public void onEnabled(Context context)
	//***********************************************************
	{

		// The system calls onEnabled when the first instance of this widget is added and
		// onDisabled when the last one is removed.
		setWidgetActive(context, true);
		super.onEnabled(context);
	}
	
	@Override
	//***********************************************************
	public void onDisabled(Context context)
	//***********************************************************
	{

		setWidgetActive(context, false);
		super.onDisabled(context);
	}


    //***********************************************************
    public void onUpdate(Context _context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    //***********************************************************
    {
		// Redraws every current-weather widget, not just the ids passed in.
		Widgets.updateCurrentWeatherWidgets(_context);
        super.onUpdate(_context, appWidgetManager, appWidgetIds);
    }

    //***********************************************************
    public void onReceive(Context context, Intent intent)
    //***********************************************************
    {
		super.onReceive(context, intent);
    }


}
