/*
 * Runs a search screen with three exclusive modes over one RecyclerView: an address search, a
 * latitude/longitude search and a favorites list. Clicks, focus changes and text edits call the
 * initX methods, which switch panels, button icons and the list adapter and record the active mode
 * in currentState. Every places query goes through setPlaces, which also writes the query as JSON
 * to preferences; onResume reads it back and replays it through the same fields and watchers. The
 * screen closes through finishWithResult, handing found places to the caller in the shared
 * DataStructures.placesList instead of in the result intent.
 */
package com.torriren.geoforecast;

import AnimationUtils.Animatronic;

import OWM.AsyncGetStations;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import helper.AppConstant;
import helper.DataStructures;
import helper.Functions;
import helper.MyEditText;
import helper.RVFavoritesAdapter;
import helper.RVPlacesAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with GEOService in onCreate so that device position updates arrive in
 * onLocationChanged and refresh selfLocation.
 */
public class GeoSearchActivity extends AppCompatActivity implements GEOService.LocationChangeListener {

    /**
     * Modes the initX methods record in currentState; a null currentState means no mode is active.
     */
    enum State {
        SEARCH,SEARCH_COORD,FAVORITES,INITAL
    }

    protected Object thisObj = null;
    /**
     * Holds the activity itself; it is cast to Activity for the keyboard helpers and passed as the
     * context for preferences and adapters.
     */
    protected Context thisContext;
    /**
     * Device position from the launching intent or the latest self-position update; null until
     * either supplies one, and passed on to the stations screen when known.
     */
    protected LatLng selfLocation = null;

    protected LinearLayout llMain;
    protected LinearLayout llSearch;
    protected LinearLayout llLatLon;
    protected LinearLayout llFavorites;
    protected ImageButton ibBack;
    protected ImageButton ibSearch_Clear;
    protected ImageButton ibLatLon;
    protected ImageButton ibFavorites;
    protected ImageButton ibStations;
    protected TextView tvFavoritesCaption;
    protected MyEditText etSearchAddress;
    protected MyEditText etLat;
    protected MyEditText etLon;
    protected RecyclerView rvDataList;
    /**
     * Set by each initX(true) and cleared by each initX(false); the guards compare against it so
     * that a repeated start call for the same mode does nothing.
     */
    protected State currentState;

    /**
     * Top padding for the first list item: 95 in portrait and 65 in landscape, set in
     * onConfigurationChanged and onResume.
     */
    protected int firstItemPadding = 95;


    /**
     * Reads the orientation from the current resource configuration and returns false when
     * resources or configuration are unavailable.
     */
    public boolean isLandscape() {
        boolean result = false;

        Resources res = getResources();

        if (res != null) {
            Configuration conf = res.getConfiguration();

            if (conf != null) {
                result = (conf.orientation == Configuration.ORIENTATION_LANDSCAPE);
            }
        }
        return result;
    }

    /**
     * Decides by raw screen pixels rather than configuration: 1920 wide by 1080 high gives true,
     * while a square screen or missing metrics gives false.
     */
    public boolean isLandscape(Context _context) {
        boolean result = false;

        DisplayMetrics dm = Functions.getScreenSize_PX(_context);

        if (dm != null) {
            if (dm.widthPixels > dm.heightPixels) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }


    /**
     * True only when the list currently uses the two-column staggered grid, which the favorites
     * mode picks in landscape.
     */
    public boolean isStagged()
    {
        return (rvDataList==null)?false:rvDataList.getLayoutManager() instanceof StaggeredGridLayoutManager;
    }


    /**
     * Runs an address query in a places adapter, reusing the current one when the list already has
     * it, then saves {"state":"StateSearch","search_string":...} under the key "GeoSearchState" so
     * onResume can replay it.
     */
    public void setPlaces(String _searchString) {
        if (rvDataList != null) {
            RecyclerView.Adapter adapter = rvDataList.getAdapter();

            if (!(adapter instanceof RVPlacesAdapter)) {
                adapter = new RVPlacesAdapter(this);
                rvDataList.setAdapter(adapter);
            }

            // A places adapter is created when the list has none, or has the favorites one.
            RVPlacesAdapter rvPlacesAdapter = (RVPlacesAdapter) adapter;

            rvPlacesAdapter.setPlaces(_searchString);

            // Saved on every call, including an empty string; onResume only replays a non-empty
            // search_string.
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.accumulate("state", "StateSearch");
                jsonObject.accumulate("search_string", _searchString);

                Functions.putStringInPrefs(thisContext, "GeoSearchState", jsonObject.toString());


            } catch (JSONException e) {
                // A failed build overwrites the key, so onResume finds nothing to parse and
                // restores no search.
                Functions.putStringInPrefs(thisContext, "GeoSearchState", "");
            }

        }
    }

    /**
     * Same flow as the address variant, but it queries by coordinates and saves state
     * "StateSearchCoord" with numeric lat and lon.
     */
    public void setPlaces(double _lat, double _lon) {
        if (rvDataList != null) {
            RecyclerView.Adapter adapter = rvDataList.getAdapter();

            if (!(adapter instanceof RVPlacesAdapter)) {
                adapter = new RVPlacesAdapter(this);
                rvDataList.setAdapter(adapter);
            }

            RVPlacesAdapter rvPlacesAdapter = (RVPlacesAdapter) adapter;

            rvPlacesAdapter.setPlaces(_lat, _lon);

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.accumulate("state", "StateSearchCoord");
                jsonObject.accumulate("lat", _lat);
                jsonObject.accumulate("lon", _lon);

                Functions.putStringInPrefs(thisContext, "GeoSearchState", jsonObject.toString());


            } catch (JSONException e) {
                Functions.putStringInPrefs(thisContext, "GeoSearchState", "");
            }
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);


    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Rebuilds the layout for the new orientation: it sets the container padding, the first-item
     * padding of the current adapter, and the layout manager, then reattaches the adapter.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (rvDataList != null) {
            RecyclerView.Adapter adapter = rvDataList.getAdapter();

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //main container
                if (llMain != null) {
                    llMain.setPadding(0, (int) Functions.convertDpToPixel(5, thisContext), 0, 0);
                }
                firstItemPadding = 65;

                // Only places and favorites adapters get the padding; with no adapter nothing is
                // updated besides the field.
                if (adapter instanceof RVPlacesAdapter) {
                    ((RVPlacesAdapter) adapter).setFirstItemPadding(65);
                } else if (adapter instanceof RVFavoritesAdapter) {
                    ((RVFavoritesAdapter) adapter).setFirstItemPadding(65);
                }
                //Recycler View Layout Manager

                if (adapter instanceof RVFavoritesAdapter) {
                    // Only the favorites list switches to two columns in landscape; a places list
                    // keeps its existing layout manager.
                    StaggeredGridLayoutManager sglmp = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    rvDataList.setLayoutManager(sglmp);
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                //main container
                if (llMain != null) {
                    llMain.setPadding(0, (int) Functions.convertDpToPixel(32, thisContext), 0, 0);
                }
                firstItemPadding = 95;

                if (adapter instanceof RVPlacesAdapter) {
                    ((RVPlacesAdapter) adapter).setFirstItemPadding(95);
                } else if (adapter instanceof RVFavoritesAdapter) {
                    ((RVFavoritesAdapter) adapter).setFirstItemPadding(95);
                }

                //Recycler View Layout Manager
                LinearLayoutManager llmp = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

                // In portrait every list, favorites included, goes back to a single vertical
                // column.
                rvDataList.setLayoutManager(llmp);
            }

            if (adapter != null) {
                // The adapter read before the layout change is set again so the list is rebound
                // under the new layout manager.
                rvDataList.setAdapter(adapter);
            }

        }
    }

    public int getFirstItemPadding() {
        return firstItemPadding;
    }

    /**
     * Starts or stops address-search mode; `_start` comes from the button tag, a focus change or a
     * click. Stopping also clears the field and the list and shows the other two panels again.
     */
    protected void initSearch(boolean _start) {

        if (llMain != null) {
            if (_start) {
                // Focus and click handlers both call this on one tap, so the guard makes the
                // second call a no-op and avoids running the animations twice.
                if (currentState!=State.SEARCH) {
                    currentState = State.SEARCH;
                    if (llSearch != null && llSearch.getVisibility() != View.VISIBLE) {
                        Animatronic.showView_Alpha(llSearch, 0, 0);
                    }

                    if (etSearchAddress != null) {
                        etSearchAddress.requestFocus();
                        Functions.showKeyBoard((Activity) thisContext, etSearchAddress);
                    }

                    if (ibSearch_Clear != null) {
                        // The tag tells the button's click handler that the next press should stop
                        // the mode, not start it.
                        ibSearch_Clear.setTag("clear");
                        ibSearch_Clear.setImageResource(R.mipmap.ic_clear_white_24dp);
                        ibSearch_Clear.setPressed(true);
                    }


                    if (llLatLon != null) {
                        // The coordinate and favorites panels are removed with View.GONE so the
                        // search field and results take the space.
                        Animatronic.hideView_Alpha(llLatLon, 500, 0, View.GONE);
                    }
                    if (llFavorites != null) {
                        Animatronic.hideView_Alpha(llFavorites, 500, 0, View.GONE);
                    }
                }


            } else {
                // Clearing the mode first lets the next initSearch(true) pass the guard.
                currentState=null;
                if (llSearch != null && llSearch.getVisibility() != View.VISIBLE) {
                    Animatronic.showView_Alpha(llSearch, 0, 0);
                }

                if (etSearchAddress != null) {
                    // Emptying the field fires the text watcher, which calls setPlaces("") and
                    // saves an empty search string, so onResume will not replay the old query.
                    etSearchAddress.setText("");
                    Functions.hideKeyBoard((Activity) thisContext, etSearchAddress);
                }

                if (ibSearch_Clear != null) {
                    ibSearch_Clear.setTag("search");
                    ibSearch_Clear.setImageResource(R.mipmap.ic_search_white_24dp);
                    ibSearch_Clear.setPressed(false);
                }


                if (llLatLon != null) {
                    Animatronic.showView_Alpha(llLatLon, 500, 0);
                }
                if (llFavorites != null) {
                    Animatronic.showView_Alpha(llFavorites, 500, 0);
                }

                if (rvDataList != null) {
                    // The list is emptied after the watcher has already run a query for the empty
                    // text.
                    rvDataList.setAdapter(null);
                }
            }

            llMain.measure(0, 0);
            llMain.setBackgroundColor(getResources().getColor(R.color.TransparentDark));
        }

        // Runs in both branches and for every mode change: it forces a single-column layout and
        // keeps whatever adapter is now set, possibly null.
        if (rvDataList != null) {
            RecyclerView.Adapter adapter = rvDataList.getAdapter();
            LinearLayoutManager llmp = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            rvDataList.setLayoutManager(llmp);
            rvDataList.setAdapter(adapter);
        }
    }

    /**
     * Coordinate-search counterpart of initSearch; `_focusView` is the latitude or longitude field
     * that should get focus and the keyboard.
     */
    protected void initSearchCoord(boolean _start, View _focusView) {

        if (llMain != null) {
            if (_start) {
                if (currentState!=State.SEARCH_COORD) {
                    currentState = State.SEARCH_COORD;

                    if (llSearch != null) {
                        // The address panel is collapsed rather than hidden, and it is expanded
                        // again when the mode stops.
                        Animatronic.collapseView(llSearch);
                    }

                    if (llLatLon != null && llLatLon.getVisibility() != View.VISIBLE) {
                        Animatronic.showView_Alpha(llLatLon, 0, 0);
                    }

                    if (_focusView != null) {
                        _focusView.requestFocus();
                        Functions.showKeyBoard((Activity) thisContext, _focusView);
                    }

                    if (ibLatLon != null) {
                        ibLatLon.setTag("clear");
                        ibLatLon.setImageResource(R.mipmap.ic_clear_white_24dp);
                        ibLatLon.setPressed(true);
                    }


                    if (llFavorites != null) {
                        Animatronic.hideView_Alpha(llFavorites, 500, 0, View.GONE);
                    }
                }
            } else {
                currentState=null;
                if (llSearch != null) {
                    Animatronic.expandView(llSearch, 0);
                }

                if (llLatLon != null && llLatLon.getVisibility() != View.VISIBLE) {
                    Animatronic.showView_Alpha(llLatLon, 0, 0);
                }

                if (etLat != null) {
                    // Each setText("") fires that field's watcher; the range checks in the
                    // watchers decide whether a query runs for the cleared values.
                    etLat.setText("");
                    Functions.hideKeyBoard((Activity) thisContext, etLat);
                }

                if (etLon != null) {
                    etLon.setText("");
                }

                if (ibLatLon != null) {
                    ibLatLon.setTag("search");
                    ibLatLon.setImageResource(R.mipmap.ic_location_on_white_24dp);
                    ibLatLon.setPressed(false);
                }


                if (llFavorites != null) {
                    Animatronic.showView_Alpha(llFavorites, 500, 0);
                }

                if (rvDataList != null) {
                    rvDataList.setAdapter(null);
                }
            }

            llMain.measure(0, 0);


            llMain.setBackgroundColor(getResources().getColor(R.color.TransparentDark));

        }

        if (rvDataList != null) {
            RecyclerView.Adapter adapter = rvDataList.getAdapter();
            LinearLayoutManager llmp = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            rvDataList.setLayoutManager(llmp);
            rvDataList.setAdapter(adapter);
        }
    }

    /**
     * Starts or stops favorites mode. Starting highlights the caption, collapses the search and
     * coordinate panels and shows a fresh favorites adapter; stopping reverses the panels and
     * empties the list.
     */
    protected void initFavorites(boolean _start) {
        if (llMain != null) {
            Resources res = getResources();

            if (_start) {
                // The caption's focus and click listeners both call this on one tap; the guard
                // keeps a second favorites adapter from being created.
                if (currentState!=State.FAVORITES) {
                    currentState = State.FAVORITES;

                    if (llFavorites != null) {
                        if (llFavorites.getVisibility() != View.VISIBLE) {
                            Animatronic.showView_Alpha(llFavorites, 0, 0);
                        }
                    }

                    if (ibFavorites != null) {
                        ibFavorites.setTag("clear");
                        ibFavorites.setImageResource(R.mipmap.ic_clear_white_24dp);
                        ibFavorites.setPressed(true);
                    }

                    if (tvFavoritesCaption != null) {
                        tvFavoritesCaption.requestFocus();
                        tvFavoritesCaption.setTextColor(res.getColor(R.color.Grey300));
                        tvFavoritesCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.Display));
                    }

                    if (llSearch != null) {
                        Animatronic.collapseView(llSearch);
                    }

                    if (llLatLon != null) {
                        Animatronic.collapseView(llLatLon);
                    }


                    if (rvDataList != null) {
                        // Uses the pixel-based check, so a landscape window gets two columns here
                        // even before onConfigurationChanged has run.
                        if (isLandscape(thisContext)) {
                            StaggeredGridLayoutManager sglmp = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                            rvDataList.setLayoutManager(sglmp);
                        } else {
                            LinearLayoutManager llmp = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                            rvDataList.setLayoutManager(llmp);
                        }

                        // A new adapter is built on each entry, so the favorites are read fresh
                        // every time the mode starts.
                        RVFavoritesAdapter rvFavoritesAdapter = new RVFavoritesAdapter(thisContext, false);
                        rvDataList.setAdapter(rvFavoritesAdapter);
                    }
                }
            } else {
                // Stopping restores the caption's normal colour and size and re-expands both
                // collapsed panels.
                currentState = null;
                if (llSearch != null) {
                    Animatronic.expandView(llSearch, 0);
                }

                if (llLatLon != null) {
                    Animatronic.expandView(llLatLon, 0);
                }

                if (llFavorites != null) {
                    if (llFavorites.getVisibility() != View.VISIBLE) {
                        Animatronic.showView_Alpha(llFavorites, 0, 0);
                    }
                }

                if (ibFavorites != null) {
                    ibFavorites.setTag("search");
                    ibFavorites.setImageResource(R.mipmap.ic_star_white_24dp);
                    ibFavorites.setPressed(false);
                }

                if (tvFavoritesCaption != null) {
                    tvFavoritesCaption.setTextColor(getResources().getColor(R.color.Grey600));
                    tvFavoritesCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.Subhead1));
                }

                if (llMain != null) {
                    llMain.setBackgroundColor(res.getColor(R.color.Transparent));
                }

                if (rvDataList != null) {
                    rvDataList.setAdapter(null);
                }
            }

            llMain.measure(0, 0);


            llMain.setBackgroundColor(getResources().getColor(R.color.TransparentDark));
        }


    }


    /**
     * Reads the optional device position from the launching intent, registers for location
     * updates, and wires every view listener. Views used inside listeners are looked up here
     * before any listener can fire.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geo_search_activity);

        thisObj = this;
        thisContext = this;

        // The status bar colour API exists only from Lollipop on, so older devices keep the
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.BackGround_dark));
        }


        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.hide();
        }

        //Получение параметров
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A position is taken only when both extras are present; either one alone leaves
                // selfLocation null.
                if (extras.containsKey("GPS_Latitude") && extras.containsKey("GPS_Longitude")) {
                    selfLocation = new LatLng(extras.getDouble("GPS_Latitude", 0), extras.getDouble("GPS_Longitude", 0));
                } else {
                    selfLocation = null;
                }
            }
        }

        // After this call, self-position updates reach onLocationChanged.
        GEOService.setLocationChangeListener(this);

        getResources();

        llMain = (LinearLayout) findViewById(R.id.llMain);

        llSearch = (LinearLayout) findViewById(R.id.llSearch);
        llLatLon = (LinearLayout) findViewById(R.id.llLatLon);
        llFavorites = (LinearLayout) findViewById(R.id.llFavorites);


        Functions.getScreenSize_PX(thisContext);

        ibBack = (ImageButton) findViewById(R.id.ibBack);
        // Returns to the caller, passing the places only when the list holds a places adapter with
        // at least one entry.
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from the toolbar returns "show_places" when the list shows places, handing
                // them on in the shared list.
                RecyclerView.Adapter adapter = rvDataList.getAdapter();
                // A favorites adapter or an empty list yields null here, which leads to a plain
                // result with no action.
                List<Address> places = adapter instanceof RVPlacesAdapter ? ((RVPlacesAdapter) adapter).getList() : null;
                if (places != null && places.size() > 0) {
                    DataStructures.placesList = places;
                    finishWithResult("show_places", "");
                } else {
                    finishWithResult("", "");
                }

            }
        });

        ibSearch_Clear = (ImageButton) findViewById(R.id.ibSearch_Clear);
        // Initial tag for the toggle; initSearch keeps it in step with the mode.
        ibSearch_Clear.setTag("search");
        ibSearch_Clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tags other than "search" and "clear" fall through and the press is ignored.
                if (ibSearch_Clear.getTag().equals("search")) {
                    initSearch(true);
                } else if (ibSearch_Clear.getTag().equals("clear")) {
                    initSearch(false);
                }
            }
        });

        etSearchAddress = (MyEditText) findViewById(R.id.etSearchAddress);
        etSearchAddress.setHintTextColor(getResources().getColor(R.color.Grey500));
        etSearchAddress.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

        // Gaining focus, including by requestFocus in onResume, enters search mode and raises the
        // keyboard.
        etSearchAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && thisContext != null) {
                    Functions.showKeyBoard((Activity) thisContext, v);

                    initSearch(true);
                }
            }
        });

        etSearchAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSearch(true);
            }
        });

        // When editing ends the keyboard is hidden and focus moves to the list, so the field stops
        // holding focus.
        etSearchAddress.setOnStopEditingListener(new MyEditText.OnStopEditingListener() {
            @Override
            public void onStopEditing(View _v) {
                Functions.hideKeyBoard((Activity) thisContext, _v);
                if (rvDataList != null) {
                    rvDataList.requestFocus();
                }
            }
        });

        etSearchAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ss = etSearchAddress.getText().toString();


                // Each keystroke runs a new query and saves it, so the stored state always follows
                // the field's current text.
                setPlaces(ss);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        ibLatLon = (ImageButton) findViewById(R.id.ibLatLon);
        // The coordinate button toggles the same way as the search button, always focusing the
        // latitude field on start.
        ibLatLon.setTag("search");
        ibLatLon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ibLatLon.getTag().equals("search")) {
                    initSearchCoord(true, etLat);
                } else if (ibLatLon.getTag().equals("clear")) {
                    initSearchCoord(false, etLat);
                }
            }
        });


        etLat = (MyEditText) findViewById(R.id.etLat);
        etLat.setHintTextColor(getResources().getColor(R.color.Grey500));
        etLat.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);

        etLat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && thisContext != null) {
                    Functions.showKeyBoard((Activity) thisContext, v);

                    initSearchCoord(true, etLat);
                }
            }
        });

        etLat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSearchCoord(true, etLat);
            }
        });


        etLat.setOnStopEditingListener(new MyEditText.OnStopEditingListener() {
            @Override
            public void onStopEditing(View _v) {
                Functions.hideKeyBoard((Activity) thisContext, _v);
                if (rvDataList != null) {
                    rvDataList.requestFocus();
                }
            }
        });

        // Both coordinate watchers use the same rule: a query runs only when both parsed values
        // are in range, and the edited field has no special role.
        etLat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This watcher is attached before etLon is looked up, so the null check covers
                // edits made before onCreate finishes.
                if (etLat != null && etLon != null) {
                    String sLat = etLat.getText().toString();
                    double lat = Functions.parseDouble(sLat);//-90..90
                    // Example: typing "95" gives 95 > 90, so the field is emptied and no query
                    // runs for that keystroke.
                    if (lat < -90 || lat > 90) {
                        etLat.setText(""); // the watcher, fired again, searches the emptied field
                        return;
                    }

                    String sLon = etLon.getText().toString();
                    double lon = Functions.parseDouble(sLon); //-180..180
                    // Example: "200" in the longitude field is above 180, so that field is emptied
                    // instead.
                    if (lon < -180 || lon > 180) {
                        etLon.setText(""); // the watcher, fired again, searches the emptied field
                        return;
                    }

                    // Reached only when both values pass, for example lat 48.8 and lon 2.3, which
                    // queries and saves that pair.
                    setPlaces(lat, lon);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        etLon = (MyEditText) findViewById(R.id.etLon);
        etLon.setHintTextColor(getResources().getColor(R.color.Grey500));
        etLon.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

        etLon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && thisContext != null) {
                    Functions.showKeyBoard((Activity) thisContext, v);

                    initSearchCoord(true, etLon);
                }
            }
        });

        etLon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSearchCoord(true, etLon);
            }
        });

        etLon.setOnStopEditingListener(new MyEditText.OnStopEditingListener() {
            @Override
            public void onStopEditing(View _v) {
                Functions.hideKeyBoard((Activity) thisContext, _v);
                if (rvDataList != null) {
                    rvDataList.requestFocus();
                }
            }
        });


        // Same checks as the latitude watcher, so an edit to either field re-runs the pair query.
        etLon.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etLat != null && etLon != null) {
                    String sLat = etLat.getText().toString();
                    double lat = Functions.parseDouble(sLat);//-90..90
                    if (lat < -90 || lat > 90) {
                        etLat.setText(""); // the watcher, fired again, searches the emptied field
                        return;
                    }

                    String sLon = etLon.getText().toString();
                    double lon = Functions.parseDouble(sLon); //-180..180
                    if (lon < -180 || lon > 180) {
                        etLon.setText(""); // the watcher, fired again, searches the emptied field
                        return;
                    }

                    setPlaces(lat, lon);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        tvFavoritesCaption = (TextView) findViewById(R.id.tvFavoritesCaption);
        // Focus and click on the caption both start favorites mode; unlike the star button, the
        // caption never stops it.
        tvFavoritesCaption.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && thisContext != null) {
                    initFavorites(true);
                }
            }
        });

        tvFavoritesCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFavorites(true);
            }
        });

        ibFavorites = (ImageButton) findViewById(R.id.ibFavorites);
        ibFavorites.setTag("search");
        ibFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ibFavorites.getTag().equals("search")) {
                    initFavorites(true);
                } else if (ibFavorites.getTag().equals("clear")) {
                    initFavorites(false);
                }
            }
        });


        //Кнопка "Найти станции поблизости"
        ibStations = (ImageButton) findViewById(R.id.ibStations);
        // Opens the weather-stations screen, passing the device position only when one is known.
        ibStations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(thisContext, WeatherStationsSearchActivity.class);
                if (selfLocation != null) {
                    intent.putExtra("GPS_Latitude", selfLocation.latitude);
                    intent.putExtra("GPS_Longitude", selfLocation.longitude);
                }
                startActivity(intent);
            }
        });

        rvDataList = (RecyclerView) findViewById(R.id.rvDataList);
        // Declares that item changes do not resize the list view itself.
        rvDataList.setHasFixedSize(true);

        LinearLayoutManager llmp = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The default layout is one vertical column until a mode or orientation changes it.
        rvDataList.setLayoutManager(llmp);


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Replays the last saved query, refreshes the favorites list, and then applies orientation
     * padding and layout. The saved state is replayed through focus and setText, so the focus
     * listeners and text watchers perform the actual mode switch and query.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (llMain != null) {
            llMain.setBackgroundColor(getResources().getColor(R.color.TransparentDark));
        }

        // restore the last search saved by setPlaces()
        String state = Functions.getStringFromPrefs(thisContext, "GeoSearchState", "");
        if (state != null && state.length() >= 0) {
            try {
                // A stored value that is not a JSON object ends in the empty catch, and nothing is
                // restored.
                JSONObject jsonObject = new JSONObject(state);

                state = jsonObject.optString("state", "");
                if (state.equals("StateSearch")) {
                    String ss = jsonObject.optString("search_string", "");
                    if (ss.length() > 0) {
                        if (etSearchAddress != null) {
                            // Requesting focus already runs initSearch(true) through the focus
                            // listener, so the direct call after it is held by the guard; setText
                            // then fires the watcher, which queries and saves again.
                            etSearchAddress.requestFocus();
                            initSearch(true);
                            etSearchAddress.setText(ss);
                        }
                    }
                } else if (state.equals("StateSearchCoord")) {
                    // Double.MIN_VALUE serves as the marker for a missing key, so each coordinate
                    // is restored only when it was stored.
                    double lat = jsonObject.optDouble("lat", Double.MIN_VALUE);
                    double lon = jsonObject.optDouble("lon", Double.MIN_VALUE);


                    if (lat != Double.MIN_VALUE) {
                        if (etLat != null) {
                            etLat.requestFocus();
                            // Setting the latitude fires its watcher before the longitude is
                            // restored, so the first query runs with whatever the longitude field
                            // holds at that moment.
                            etLat.setText(String.valueOf(lat));
                            initSearchCoord(true, etLat);
                        }
                    }

                    if (lon != Double.MIN_VALUE) {
                        if (etLon != null) {
                            etLon.requestFocus();
                            etLon.setText(String.valueOf(lon));
                            initSearchCoord(true, etLon);
                        }
                    }
                }


            } catch (JSONException e) {
            }
        }

        RecyclerView.Adapter adapter = null;

        //При возвращении в приложение происходит проверка наличия избранных мест
        if (rvDataList != null) {
            adapter = rvDataList.getAdapter();
            // Only a favorites list is rebuilt, so favorites changed on another screen are shown.
            if (adapter instanceof RVFavoritesAdapter) {
                adapter = new RVFavoritesAdapter(thisContext, false);
                rvDataList.setAdapter(adapter);
                // An empty favorites list leaves the mode after 250 ms by posting to the list,
                // which lets the pending view work run first.
                if (adapter.getItemCount() == 0) {
                    rvDataList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initFavorites(false);
                        }
                    }, 250);
                }
            }
        }

        // Uses the configuration-based check; unlike onConfigurationChanged it leaves the
        // adapters' first-item padding unchanged.
        if (isLandscape()) {
            //main container
            if (llMain != null) {
                llMain.setPadding(0, (int) Functions.convertDpToPixel(5, thisContext), 0, 0);
            }

            firstItemPadding = 65;

            //Recycler View Layout Manager

            if (rvDataList != null) {
                if (adapter instanceof RVFavoritesAdapter) {
                    StaggeredGridLayoutManager sglmp = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    rvDataList.setLayoutManager(sglmp);
                }
            }


        } else {
            //main container
            if (llMain != null) {
                llMain.setPadding(0, (int) Functions.convertDpToPixel(32, thisContext), 0, 0);
            }

            firstItemPadding = 95;

            //Recycler View Layout Manager
            if (rvDataList != null) {
                LinearLayoutManager llmp = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

                rvDataList.setLayoutManager(llmp);
            }
        }
    }

    /**
     * System back returns places whenever the list holds a places adapter, whatever its size,
     * unlike the toolbar back button, which also requires a non-empty list.
     */
    @Override
    public void onBackPressed() {
        RecyclerView.Adapter adapter = rvDataList.getAdapter();


        // The list goes through the shared static field; the result intent carries only the
        // action.
        if (adapter instanceof RVPlacesAdapter) {
            DataStructures.placesList = ((RVPlacesAdapter) adapter).getList();

            finishWithResult("show_places", "");
        } else {
            finishWithResult("", "");
        }


        super.onBackPressed();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * Closes with the places shown only when a places adapter is present; otherwise it does
     * nothing and the screen stays open.
     */
    public void finishAndShowPlacesOnMap() {
        RecyclerView.Adapter adapter = rvDataList.getAdapter();


        if (adapter instanceof RVPlacesAdapter) {
            DataStructures.placesList = ((RVPlacesAdapter) adapter).getList();

            finishWithResult("show_places", "");
        }
    }

    /**
     * Builds the result for the caller and always finishes with RESULT_OK. The message selects the
     * intent action, and the search string travels as the "GeoSearchString" extra.
     */
    public void finishWithResult(String _message, String _searchString) {
        Intent intent_result = new Intent();

        // A null or empty message gives a bare intent with no action or extras.
        if (_message != null && _message.length() > 0) {
            if (_message.equals("show_places")) {
                intent_result.setAction("show_places");
                intent_result.putExtra("GeoSearchString", _searchString);
            } else if (_message.equals("show_place")) {
                intent_result.setAction("show_place");
                intent_result.putExtra("GeoSearchString", _searchString);
            } else {
                // Any other non-empty message is passed as the "info" extra without an action.
                intent_result.putExtra("info", _message);
            }
        }

        setResult(RESULT_OK, intent_result);
        finish();
    }

    /**
     * Only self-position updates are acted on; other states and null locations are ignored.
     */
    @Override
    public void onLocationChanged(Location location, int state) {
        if (location != null) {
            switch (state) {
                case AppConstant.GPS_STATE_SELF_POS:
                    selfLocation = new LatLng(location.getLatitude(), location.getLongitude());

                    // Each self-position update starts a new stations lookup on the shared thread
                    // pool, so updates do not wait for one another.
                    new AsyncGetStations(this, selfLocation, 3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
            }
        }
    }

    /**
     * Required by the listener interface; a stopped GPS leaves selfLocation at its last value.
     */
    @Override
    public void onGpsStopped(int state, String error) {

    }
}
