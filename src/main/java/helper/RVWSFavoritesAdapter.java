/*
 * Lists saved favorites for a RecyclerView, one row per entry in Favorites.favoritesList, each
 * shown with its latest weather from Favorites.favoritesWeatherList. The list is copied from the
 * shared map in the constructor, so entries added or removed in the map later do not appear until
 * a new adapter is built. favID names the one favorite whose checkbox is ticked; setChecked
 * changes it and rebinds every row. Row and checkbox taps are handled by RVWSFavoriteHolder.
 */
package helper;

import OWM.CurrentWeather;
import OWM.OWM_Utils;
import OWM.Weather;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torriren.geoforecast.R;

import java.util.ArrayList;
import java.util.List;

public class RVWSFavoritesAdapter extends RecyclerView.Adapter<RVWSFavoriteHolder>
{
    protected Context mainContext;

    protected List<Favorite> favoritesList;

    /**
     * Empty means no row is ticked.
     */
    protected String favID = "";
    /**
     * The position last animated, read and updated by setAnimation.
     */
    protected int lastPosition = 0;

    //constructor
    public RVWSFavoritesAdapter(Context _context)
    {
        mainContext = _context;

        // Row order follows the iteration order of the map's values.
        favoritesList = new ArrayList<>(Favorites.favoritesList.values());
        lastPosition = 0;
        favID = "";
    } //RVWSFavoritesAdapter(Context _context)

    /**
     * After clear, getItemCount is 0 and binding does nothing, since the list reference is null.
     */
    public void clear()
    {
        if (favoritesList != null)
            favoritesList.clear();
        favoritesList = null;
        favID = "";
        System.gc();
    } //clear()

    public void refresh() {
        try {
            super.notifyDataSetChanged();
        } catch (Exception _err) { Log.e("111", this.getClass().getName()+" "+_err.toString()); }
    } //refresh()

    /**
     * The ID is not checked against the list; an ID missing from it leaves every checkbox
     * unticked.
     */
    public void setChecked(String _favID) {
        favID = _favID;
        refresh();
        System.gc();
    } //setChecked(String _favID)

    @Override
    public RVWSFavoriteHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_ws_favorite, viewGroup, false);
        return new RVWSFavoriteHolder(v);
    } //onCreateViewHolder(ViewGroup viewGroup, int i)

    @Override
    public void onBindViewHolder(RVWSFavoriteHolder favoriteHolder, int position) {
        if (favoritesList != null)
        {
            if (position >= 0 && position < favoritesList.size())
            {
                // getItem does its own bounds check and returns Object, hence the cast.
                Favorite fav = (Favorite) getItem(position);
                CurrentWeather cw = null;

                if (fav != null) {
                    // The latest reading is the last entry of the favorite's weather list.
                    List<CurrentWeather> cwl = Favorites.favoritesWeatherList.get(fav.id);
                    if (cwl != null && cwl.size() > 0)
                        cw = cwl.get(cwl.size() - 1);
                }

                // A row is filled for every favorite; the weather part only from a weather entry.
                if (fav != null)
                {
                    // Each view is set in both branches below because holders are reused across
                    // positions.
                    favoriteHolder.favoriteID = fav.id;

                    //отмечаем выбранное для виджета место
                    if (fav.id.equals(favID)) {
                        favoriteHolder.cbFavorite.setChecked(true);
                    } else favoriteHolder.cbFavorite.setChecked(false);

                    if (fav.description != null && fav.description.length() > 0)
                        favoriteHolder.tvDescription.setText(fav.description);
                    else favoriteHolder.tvDescription.setText(mainContext.getString(R.string.favorite_place_s)+" #"+(position+1));

                    String address = "";

                    // Example: country "X" and city "Y" give "X; Y"; only a city gives "Y"; with
                    // neither, the address view is hidden.
                    if (fav.country != null && fav.country.length() > 0)
                        address = fav.country;
                    if (fav.city != null && fav.city.length() > 0)
                    {
                        address += (address.length() > 0) ? "; " : "";
                        address += fav.city;
                    }

                    // address is never null here; trim only removes surrounding spaces.
                    address = address.trim();

                    if (address != null && address.length() > 0) {
                        favoriteHolder.tvAddress.setVisibility(View.VISIBLE);
                        favoriteHolder.tvAddress.setText( address );
                    }
                    else {
                        favoriteHolder.tvAddress.setVisibility(View.GONE);
                        favoriteHolder.tvAddress.setText( "" );
                    }

                    // The icon comes from the first weather entry, mapped through
                    // OWM_Utils.getWeatherConditions_OWM; without one, ic_na is shown.
                    if (cw != null && cw.weatherList != null && cw.weatherList.size() > 0 && cw.weatherList.get(0) != null) {
                        Weather w = cw.weatherList.get(0);
                        favoriteHolder.ivWeather.setImageResource(OWM_Utils.getWeatherConditions_OWM(w.icon));
                    } else favoriteHolder.ivWeather.setImageResource(R.drawable.ic_na);

                    // Double.MIN_VALUE marks a missing temperature, and the text is then emptied.
                    // Otherwise it has one decimal in the default locale, e.g. 21.46 gives "21.5".
                    if (cw != null && cw.wMain != null && cw.wMain.temp != Double.MIN_VALUE) {
                        String temp = String.format("%.1f", cw.wMain.temp)+" "+mainContext.getString(R.string.celsius_s);
                        favoriteHolder.tvTemp.setText(temp);
                    } else favoriteHolder.tvTemp.setText("");
                } //if (fav != null)
            } //if (position >= 0 && position < favoritesList.size())
        } //if (favoritesList != null)
    } //onBindViewHolder(RVWSFavoriteHolder favoriteHolder, int position)

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null.
        return (favoritesList != null) ? favoritesList.size() : 0;
    } //getItemCount()

    //-----------------------------------------------------------
    public Object getItem(int position) {
        // Returns null for a null list or an out-of-range position.
        return ((favoritesList != null) && (position >= 0 && position < favoritesList.size())) ? favoritesList.get(position) : null;
    } //getItem(int position)

    /**
     * A position above lastPosition fades in and any other fades out, and either way lastPosition
     * becomes this position; for example, positions 3 then 2 give fade in, then fade out.
     */
    private void setAnimation(View viewToAnimate, int position)
    {
        if (viewToAnimate != null && position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(mainContext, R.anim.fade_in); //FadeIn
            viewToAnimate.startAnimation(animation); lastPosition = position;
        } else
        {
            Animation animation = AnimationUtils.loadAnimation(mainContext, R.anim.fade_out); //FadeOut
            viewToAnimate.startAnimation(animation); lastPosition = position;
        }
    } //setAnimation(View viewToAnimate, int position)

} //public class RVWSFavoritesAdapter extends RecyclerView.Adapter<RVWSFavoriteHolder>
