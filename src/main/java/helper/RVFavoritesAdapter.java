/*
 * Backs the list of saved favorite places: it copies the favorites from Favorites.favoritesList,
 * optionally keeps only those with an entry in Notificator.notifList, and binds each to an
 * RVFavoriteHolder. Binding takes the latest stored CurrentWeather for the favorite from
 * Favorites.favoritesWeatherList, fills the weather fields, and wires the row's description
 * editing, edit button and delete confirmation dialog. Each path that finishes an edit with the
 * keyboard writes the text into the Favorite object and calls refresh, which redraws the whole
 * list. Inside GeoSearchActivity the first row, or the first two in staggered mode, get extra top
 * padding.
 */
package helper;

import OWM.AsyncGetFavoritesWeather;
import OWM.CurrentWeather;
import OWM.OWM_Utils;
import OWM.Weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.torriren.geoforecast.GeoSearchActivity;
import com.torriren.geoforecast.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for list of item.
 * Take list as input, create ViewHolder for each item, and provide access to them.
 * Optional support animation new item creation
 *
 */
public class RVFavoritesAdapter extends RecyclerView.Adapter<RVFavoriteHolder> {
	
	protected Context mainContext = null;
	/**
	 * When true, only favorites with a pending notification are kept, but only if
	 * Notificator.notifList has entries; with an empty map the filter is skipped and every
	 * favorite appears.
	 */
	protected boolean filterAlerts = false;
    /**
     * A copy taken at construction or in refreshList; deleting a row removes it here as well as
     * through Favorites.
     */
    protected List<Favorite> favoritesList = null;
    protected int lastPosition = 0;		//optional for animation new item appear
    /**
     * Top padding in dp for the first row or rows; it is converted to pixels only while binding.
     */
    protected int firstItemPadding = 0;

    /**
     * Any exception from notifyDataSetChanged, such as the one RecyclerView raises when called
     * during a layout or scroll pass, is logged rather than thrown, so the editing callbacks can
     * call this at any time.
     */
    public void refresh(){
        //refresh data
        try {
            super.notifyDataSetChanged();
        } catch(Exception e) {
            Log.e("111", this.getClass().getName() + " " + e.toString());
        }
    }

    /**
     * Takes effect on the next bind, which the refresh below triggers for every row.
     */
    public void setFirstItemPadding(int _dp) {
        this.firstItemPadding = _dp;

        refresh();
    }

    public RVFavoritesAdapter(Context _context, boolean _filterAlerts){
        this.mainContext = _context;
        this.filterAlerts = _filterAlerts;

        // The map's values are copied into a new ArrayList, so removing rows here never changes
        // the favorites map.
        this.favoritesList = new ArrayList<>(Favorites.favoritesList.values());
        if(_filterAlerts && Notificator.notifList.size() > 0) {
            int cnt = this.favoritesList.size();

            // Removing at i shifts the rest left, so i steps back and cnt is reread: for [a, b, c]
            // with only c notified, a goes at i=0, b then sits at 0 and goes too, and c stays.
            for(int i=0; i<cnt; i++) {
                Favorite fav = this.favoritesList.get(i);
                if(!Notificator.notifList.containsKey(fav.id)) {
                    this.favoritesList.remove(i);
                    i--;
                    cnt = this.favoritesList.size();
                }
            }
        }
        if(mainContext instanceof GeoSearchActivity) {
            // The activity supplies the padding at construction; setFirstItemPadding can change it
            // later.
            this.firstItemPadding = ((GeoSearchActivity)this.mainContext).getFirstItemPadding();
        }
        this.lastPosition = 0;
    }

    /**
     * Rebuilds the copy from the current favorites with the same alert filter as the constructor,
     * then redraws every row.
     */
    public void refreshList(){
        this.favoritesList = new ArrayList<>(Favorites.favoritesList.values());
        if(this.filterAlerts && Notificator.notifList.size() > 0) {
            int cnt = this.favoritesList.size();

            for(int i=0; i<cnt; i++) {
                Favorite fav = this.favoritesList.get(i);
                if(!Notificator.notifList.containsKey(fav.id)) {
                    this.favoritesList.remove(i);
                    i--;
                    cnt = this.favoritesList.size();
                }
            }
        }
        //refresh data
        this.refresh();
    }
    
    @Override
    public RVFavoriteHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_favorite, viewGroup, false);
        return new RVFavoriteHolder(v);
    }

    @Override
    public void onBindViewHolder(final RVFavoriteHolder favoriteHolder, final int position) {
    	if(favoritesList != null && position >= 0 && position < favoritesList.size()) {
            // Padding is only set inside GeoSearchActivity; elsewhere the row keeps whatever
            // padding it already has.
            if(mainContext instanceof GeoSearchActivity) {
                if(((GeoSearchActivity)mainContext).isStagged()) {
                    // In staggered mode positions 0 and 1 both get the top padding, in linear mode
                    // only position 0; every other row is reset to zero because views are
                    // recycled.
                    if (position == 0 || position == 1) {
                        favoriteHolder.itemView.setPadding(
                                0,
                                (int) Functions.convertDpToPixel(firstItemPadding, this.mainContext),
                                0, 0);
                    } else {
                        favoriteHolder.itemView.setPadding(0, 0, 0, 0);
                    }
                } else {
                    if (position == 0) {
                        favoriteHolder.itemView.setPadding(
                                0,
                                (int) Functions.convertDpToPixel(firstItemPadding, this.mainContext),
                                0, 0);
                    } else {
                        favoriteHolder.itemView.setPadding(0, 0, 0, 0);
                    }
                }
            }

    		final Favorite fav = (Favorite) this.getItem(position);
    		CurrentWeather cw = null;

            if(fav != null) {
                // Only the last entry of the favorite's stored weather list is used; the list is
                // copied first, so clearing the copy leaves the stored list intact.
                if(Favorites.favoritesWeatherList.containsKey(fav.id)) {
                    List<CurrentWeather> cwl = new ArrayList<>(Favorites.favoritesWeatherList.get(fav.id));
                    if(cwl != null && cwl.size() > 0) {
                        cw = cwl.get(cwl.size() - 1);
                    }
                    cwl.clear();
                }
            }
            // Without weather a fetch starts on every such bind, and the row is bound with its
            // weather part hidden.
            if(fav != null && cw == null)
                new AsyncGetFavoritesWeather(this.mainContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            if(fav != null) {
                // With no stored weather a fresh CurrentWeather is used, so the field code below
                // runs without null checks on cw while the weather block stays hidden.
                final CurrentWeather cw_t = cw != null ? cw : new CurrentWeather();
                favoriteHolder.favoriteID = fav.id;
                favoriteHolder.llWeather.setVisibility(cw != null ? View.VISIBLE : View.GONE);

                // The alert icon is hidden first and shown again below only when the temperature
                // is outside the favorite's range.
                favoriteHolder.ivTempAlert.setVisibility(View.GONE);
                final InputMethodManager keyboard = (InputMethodManager) mainContext.getSystemService(Context.INPUT_METHOD_SERVICE);

                // The description starts read-only; only the edit button enables it.
                favoriteHolder.etDescription.setEnabled(false);

                String s="";
                // Without a description the field stays empty and shows a numbered hint, e.g. the
                // third row shows the favorite_place_s text followed by " #3"; that name is also
                // what the delete dialog quotes.
                if(fav.description != null && fav.description.length() > 0) {
                    favoriteHolder.etDescription.setTextColor(this.mainContext.getResources().getColor(R.color.Grey400));
                    s = fav.description;
                    favoriteHolder.etDescription.setText(s);
                } else {
                    favoriteHolder.etDescription.setText("");
                    favoriteHolder.etDescription.setHintTextColor(this.mainContext.getResources().getColor(R.color.Grey600));
                    s = this.mainContext.getString(R.string.favorite_place_s) + " #" + (position + 1);
                    favoriteHolder.etDescription.setHint(s);
                }
                favoriteHolder.etDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View _v, boolean hasFocus) {
                        // Losing focus saves only when no soft keyboard is active for the field:
                        // it copies the text into the Favorite, locks the field and redraws the
                        // list.
                        if(keyboard == null || !keyboard.isActive(_v))
                        {
                            fav.description = favoriteHolder.etDescription.getText().toString();
                            favoriteHolder.etDescription.setEnabled(false);

                            refresh();
                        }
                    }
                });
                favoriteHolder.etDescription.setOnStopEditingListener(new MyEditText.OnStopEditingListener() {
                    @Override
                    public void onStopEditing(View _v) {
                        fav.description = favoriteHolder.etDescription.getText().toString();
                        favoriteHolder.etDescription.setEnabled(false);

                        refresh();
                        // Casts the context to Activity, so this listener needs the adapter to
                        // have been built with an Activity.
                        Functions.hideKeyBoard((Activity) mainContext, _v);
                    }
                });

                // Copied into a final local for the dialog, because s is reassigned above and the
                // listener can only capture an effectively final value.
                final String sd = s;
                favoriteHolder.ibDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //show deleting alert
                        AlertDialog.Builder builder = new AlertDialog.Builder(mainContext);

                        builder.setTitle(R.string.remove_favotite_title_s);

                        // The name is wrapped in quotes and bold tags, which Html.fromHtml turns
                        // into styled text.
                        String message = mainContext.getString(R.string.remove_favotite_message0_s)
                                     + " <b>\"" + sd + "\"</b> " + mainContext.getString(R.string.remove_favotite_message1_s);
                        builder.setMessage(Html.fromHtml(message));

                        builder.setCancelable(true);

                        builder.setNegativeButton(
                                R.string.cancel_s,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });

                        builder.setPositiveButton(
                                R.string.remove_s,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Confirming deletes the favorite and its history through
                                        // Favorites, then drops the row at the position bound to
                                        // this holder from the local copy and redraws.
                                        Favorites.removeFavorite(mainContext, fav.id);
                                        Favorites.removeFavoriteHistory(mainContext, fav.id);

                                        favoritesList.remove(position);
                                        refresh();

                                        dialog.dismiss();
                                    }
                                });

                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
                });

                favoriteHolder.ibEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(favoriteHolder.etDescription != null) {
                            // The edit button toggles the field: enabling it focuses the field,
                            // opens the keyboard and puts the caret after the last character;
                            // disabling it saves the text into the Favorite without a refresh.
                            favoriteHolder.etDescription.setEnabled(!favoriteHolder.etDescription.isEnabled());
                            if(favoriteHolder.etDescription.isEnabled())
                            {
                                favoriteHolder.etDescription.setFocusable(true);
                                if(favoriteHolder.etDescription.requestFocus())
                                {
                                    keyboard.showSoftInput(favoriteHolder.etDescription, 0);
                                    String s = favoriteHolder.etDescription.getText().toString();
                                    if(s!=null) {
                                        favoriteHolder.etDescription.setSelection(s.length());
                                    }
                                }
                            }
                            else
                            {
                                fav.description = favoriteHolder.etDescription.getText().toString();
                                favoriteHolder.etDescription.setEnabled(false);
                            }
                        }
                    }
                });
                favoriteHolder.etDescription.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the keyboard's Done action saves; returning false lets the field
                        // run its default handling for the action as well.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            //called when keyboard done button pressed
                            fav.description = favoriteHolder.etDescription.getText().toString();
                            favoriteHolder.etDescription.setEnabled(false);

                            refresh();
                        }
                        return false;
                    }
                });

                String address="";
                if(fav.country != null && fav.country.length() > 0) {
                    address = fav.country;
                }
                if(fav.city != null && fav.city.length() > 0) {
                    // Country and city are joined with "; ": "UK" and "London" give "UK; London",
                    // a city alone gives "London", and when both are empty the address line is
                    // hidden.
                    address += (address.length() > 0 ? "; " : "") + fav.city;
                }
                address = address.trim();

                if(address != null && address.length() > 0) {
                    favoriteHolder.tvAddress.setVisibility(View.VISIBLE);
                    favoriteHolder.tvAddress.setText(address);
                } else {
                    favoriteHolder.tvAddress.setVisibility(View.GONE);
                    favoriteHolder.tvAddress.setText("");
                }

                // The icon comes from the first condition in the weather list only.
                if( cw_t.weatherList != null &&  cw_t.weatherList.size() > 0){
                    Weather w = cw_t.weatherList.get(0);
                    if(w != null) {
                        favoriteHolder.ivWeather.setImageResource(OWM_Utils.getWeatherConditions_OWM(w.icon));
                    }
                }

                if(cw_t.wMain != null) {
                    // Each MIN_VALUE test skips a field the weather did not fill, leaving that
                    // view's current text as it is.
                    if(cw_t.wMain.temp != Double.MIN_VALUE) {
                        // The current temperature keeps one decimal, e.g. 21.46 shows as "21.5"
                        // followed by the celsius string; the maximum and minimum below keep two.
                        String temp = String.format("%.1f", cw_t.wMain.temp) + " " + this.mainContext.getString(R.string.celsius_s);
                        favoriteHolder.tvTemp.setText(temp);
                        if(fav.alertTemp) {

                            // With alerts on, the icon shows when the temperature is outside
                            // minTemp to maxTemp: for a range of 0 to 25, 27.3 or -1.0 shows it,
                            // while 25.0 does not.
                            if(cw_t.wMain.temp > fav.maxTemp || cw_t.wMain.temp < fav.minTemp) {
                                favoriteHolder.ivTempAlert.setVisibility(View.VISIBLE);
                            } else{
                                favoriteHolder.ivTempAlert.setVisibility(View.GONE);
                            }
                        } else{
                            favoriteHolder.ivTempAlert.setVisibility(View.GONE);
                        }
                    }
                    if(cw_t.wMain.temp_max != Double.MIN_VALUE) {
                        favoriteHolder.tvMax.setText(String.format("%.2f", cw_t.wMain.temp_max) + this.mainContext.getString(R.string.celsius_s));
                    }

                    if(cw_t.wMain.temp_min != Double.MIN_VALUE) {
                        favoriteHolder.tvMin.setText(String.format("%.2f", cw_t.wMain.temp_min) + this.mainContext.getString(R.string.celsius_s));
                    }

                    if(cw_t.wMain.humidity != Integer.MIN_VALUE) {
                        favoriteHolder.tvHumidity.setText(String.valueOf(cw_t.wMain.humidity));
                    }

                    if(cw_t.wMain.pressure != Float.MIN_VALUE) {
                        // hPa to mmHg
                        favoriteHolder.tvPressure.setText(String.format("%.02f", cw_t.wMain.pressure * 0.75006375541921));
                    }
                }

                if(cw_t.wind != null) {
                    if(cw_t.wind.speed != Integer.MIN_VALUE) {
                        // The text is the result of OWM_Utils.getWindDirection for deg, a space,
                        // then the raw speed.
                        favoriteHolder.tvWindSpeed.setText(OWM_Utils.getWindDirection(this.mainContext, cw_t.wind.deg) + " " + cw_t.wind.speed);
                    }
                }

                if(cw_t.clouds != null) {
                    if(cw_t.clouds.all != Integer.MIN_VALUE) {
                        favoriteHolder.tvClouds.setText(String.valueOf(cw_t.clouds.all));
                    }
                }

                if(cw_t.rain != null) {
                    // Rain shows the first positive amount in the order h1, h3, h24, today: with
                    // h1 at 0 and h3 at 1.5 it shows "1.50"; no positive amount shows "0", and no
                    // rain object shows the na_s text.
                    if(cw_t.rain.h1 != Float.MIN_VALUE && cw_t.rain.h1 > 0) {
                        favoriteHolder.tvRain.setText(String.format("%.02f", cw_t.rain.h1));
                    } else if(cw_t.rain.h3 != Float.MIN_VALUE && cw_t.rain.h3 > 0) {
                        favoriteHolder.tvRain.setText(String.format("%.02f", cw_t.rain.h3));
                    } else if(cw_t.rain.h24 != Float.MIN_VALUE && cw_t.rain.h24 > 0) {
                        favoriteHolder.tvRain.setText(String.format("%.02f", cw_t.rain.h24));
                    } else if(cw_t.rain.today != Float.MIN_VALUE && cw_t.rain.today > 0) {
                        favoriteHolder.tvRain.setText(String.format("%.02f", cw_t.rain.today));
                    } else{
                        favoriteHolder.tvRain.setText("0");
                    }
                } else{
                    favoriteHolder.tvRain.setText(this.mainContext.getString(R.string.na_s));
                }

                if(cw_t.snow != null) {
                    // Snow checks only h3; a missing snow object shows the na_s text, and a zero
                    // or unset amount shows "0".
                    if(cw_t.snow.h3 != Float.MIN_VALUE && cw_t.snow.h3 > 0) {
                        favoriteHolder.tvSnow.setText(String.format("%.02f", cw_t.snow.h3));
                    } else{
                        favoriteHolder.tvSnow.setText("0");
                    }
                } else{
                    favoriteHolder.tvSnow.setText(this.mainContext.getString(R.string.na_s));
                }
            }
    	}
    }

    @Override
    public int getItemCount() {
    	// A null list counts as empty.
    	if(this.favoritesList != null){
    		return this.favoritesList.size();
    	} else{
    		return 0;
    	}
    }
    
    /**
     * Returns null for any index outside the list, or when the list is null.
     */
    public Object getItem(int i) {
    	if(this.favoritesList != null && i >= 0 && i < this.favoritesList.size()) {
    		return this.favoritesList.get(i);
    	} else{
    	    return null;
        }
    }

    /*
     * Code below provide support for animation a new item creation.
     * Optional.
     */
    private void setAnimation(View viewToAnimate, int position) {
    	
        // Only rows past the highest position animated so far fade in, and lastPosition then rises
        // to that row, so scrolling back up does not animate them again.
        if (viewToAnimate != null && position > this.lastPosition) {
            //if animation for just new view, not old
            // If the bound view wasn't previously displayed on screen, it's animated
            Animation animation = AnimationUtils.loadAnimation(this.mainContext, R.anim.fade_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
    
}
