/*
 * Shows the favorite places in a vertical RecyclerView, limited to those with alerts when the
 * intent carries FilterAlerts. onCreate colours the status bar, wires the back button and then
 * runs onNewIntent on the launch intent, which sets the caption and builds a new adapter. onResume
 * and refreshList ask the adapter to reload. The back button, the back key and refreshList without
 * an adapter all leave through finishThis, which saves favorites to the database before finishing.
 */
package com.torriren.geoforecast;

import AnimationUtils.Animatronic;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import helper.Favorites;
import helper.RVFavoritesAdapter;

public class FavoritesActivity extends Activity {

	protected LinearLayout llHeader;
	protected LinearLayout llControls;
	protected ImageButton ibBack;
	protected ImageButton ibSearch;
	protected Object thisObj = null;

	protected RecyclerView rvFavorites;
	protected RVFavoritesAdapter rvFavoritesAdapter;

	protected ProgressBar pbFavorites;

	// ***********************************************************
	public void showProgress(boolean _show)
	// ***********************************************************
	{
		// The view is looked up lazily, so this works before the field is set, as long as
		// setContentView has run.
		if (pbFavorites == null)
			pbFavorites = (ProgressBar) findViewById(R.id.pbFavorites);

		if (_show == false) {
			// Ending at INVISIBLE rather than GONE keeps the bar's layout space, so the list does
			// not shift.
			Animatronic.hideView_Alpha(pbFavorites, 500, 600, View.INVISIBLE);
		} else {
			Animatronic.showView_Alpha(pbFavorites, 500, View.VISIBLE);
		}
	}


	public void refreshList() {

		// With no adapter there is no list to refresh, so the screen closes and saves favorites.
		if (rvFavoritesAdapter != null) {
			rvFavoritesAdapter.refreshList();
		}else{
			finishThis();
		}
	}

	public void onSaveInstanceState(@NonNull Bundle savedInstanceState)
	// ***********************************************************
	{
		super.onSaveInstanceState(savedInstanceState);
	}

	// ***********************************************************
	public void onRestoreInstanceState(@NonNull Bundle savedInstanceState)
	// ***********************************************************
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	//*****************************************************************************
	public void onNewIntent(Intent _newIntent)
	//*****************************************************************************
	{

		super.onNewIntent(_newIntent);
		Bundle extras;
		boolean filterAlerts = false;

		// A null intent or missing extras leave filterAlerts false, which shows the full list.
		if(_newIntent != null){
			extras = _newIntent.getExtras();
			if(extras != null){
				filterAlerts = extras.getBoolean("FilterAlerts", false);
			}
		}

		TextView tvFavorites = (TextView)findViewById(R.id.tvFavoritesCaption);

		if(filterAlerts)
			tvFavorites.setText(this.getString(R.string.favorites_with_alerts_s));
		else
			tvFavorites.setText(this.getString(R.string.favorites_s));


		// Each call builds a new adapter, so a newly delivered intent replaces the list and its
		// filter rather than adding to it.
		rvFavorites = (RecyclerView)findViewById(R.id.rvFavorites);
		// The RecyclerView's own size does not depend on its items, which lets it skip
		// re-measuring when items change.
		rvFavorites.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		rvFavorites.setLayoutManager(llm);

		rvFavoritesAdapter = new RVFavoritesAdapter(this, filterAlerts);
		rvFavorites.setAdapter(rvFavoritesAdapter);
	}


	// ***********************************************************
	public void onCreate(Bundle savedInstanceState)
	// ***********************************************************
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites_activity);

		thisObj = this;

		// API 21 is the first level with setStatusBarColor; the translucent flag must be cleared
		// and the bar-background flag added for the colour to show.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(this.getResources().getColor(R.color.BackGround_dark));
		}

		llHeader = (LinearLayout) findViewById(R.id.llSearch);
		llControls = (LinearLayout) findViewById(R.id.llControls);
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibSearch = (ImageButton) findViewById(R.id.ibSearch);

		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishThis();
			}
		});

		Intent intent = getIntent();
		// Running onNewIntent here reuses one setup path for the first launch and for later
		// intents.
		onNewIntent(intent);
	}


	// ***********************************************************
	public void onStart()
	// ***********************************************************
	{
		super.onStart();
	}

	@Override
	// ***********************************************************
	public void onStop()
	// ***********************************************************
	{
		super.onStop();
	}

	@Override
	// ***********************************************************
	public void onResume()
	// ***********************************************************
	{
		// onResume also follows onCreate on first start, so the new adapter is refreshed right
		// away; the null check covers a resume with no adapter.
		if (rvFavoritesAdapter != null) {
			rvFavoritesAdapter.refreshList();
		}

		super.onResume();
	}

	@Override
	// ***********************************************************
	public void onPause()
	// ***********************************************************
	{
		super.onPause();
	}

	@Override
	// ***********************************************************
	public void onDestroy()
	// ***********************************************************
	{
		super.onDestroy();
	}

	@Override
	//*****************************************************************************
	public void onBackPressed()
	//*****************************************************************************
	{

		// The back key saves the favorites, as finishThis does on the other paths.
		finishThis();
		super.onBackPressed();
	}

	//*****************************************************************************
	public void finishThis() {
		Favorites.saveFavorites_DB(this);
		System.gc();
		finish();
	}

	//*****************************************************************************
	public void finishWithResult(String _message){
		Intent intent = new Intent();
		if (_message != null && _message.length() > 0) {
		}
		setResult(RESULT_OK,intent);
		finish();
	}
	//*****************************************************************************
}
