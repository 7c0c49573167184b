/*
 * Shows each saved favorite place as a row with its name, address, coordinates and latest current
 * weather. The constructor copies the favorites map's values into a list once, so rows follow that
 * snapshot. Changes made to Favorites afterwards appear only in a new adapter. After clear(), the
 * adapter reports zero items and binds nothing.
 */
package helper;

import OWM.CurrentWeather;
import OWM.OWM_Utils;
import OWM.Weather;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torriren.geoforecast.R;

import java.util.ArrayList;
import java.util.List;

public class RVDFavoritesAdapter  extends RecyclerView.Adapter<RVDFavoriteHolder> {
    protected int lastPosition = 0;
    protected  Context mainContext;
    protected List<Favorite>   favoritesList;

    public RVDFavoritesAdapter(Context _context) {
        mainContext = _context;
        // Rows follow the map's value iteration order, not any sort.
        favoritesList = new ArrayList<>(Favorites.favoritesList.values());
        lastPosition = 0;
    }

    public void clear () {
        if (favoritesList != null)
            favoritesList.clear();
        // Once the list is null, getItemCount returns 0 and every bind returns early.
        favoritesList = null;
        System.gc();
    }

    @Override
    public RVDFavoriteHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_d_favorite, viewGroup, false);
        return new RVDFavoriteHolder(v);
    }

    @Override
    public void onBindViewHolder (RVDFavoriteHolder favoriteHolder, int i) {

        if ((favoritesList == null) || (i < 0) || (i >= favoritesList.size()))
            return;

        Favorite fav = (Favorite)getItem(i);
        CurrentWeather cw = null;
        if (fav != null) {
            // The last entry of the favorite's weather history is treated as the current weather.
            List<CurrentWeather> cwl = Favorites.favoritesWeatherList.get(fav.id);
            if ((cwl != null) && (cwl.size() > 0)) {
                cw = cwl.get(cwl.size() - 1);
            }
        }

        // A favorite without weather is bound too, with an empty weather part.
        if (fav == null)
            return;

        favoriteHolder.favoriteID = fav.id;
        // Without a description, the row is numbered by position, so the third row reads as the
        // generic name followed by " #3".
        if ((fav.description != null) && (fav.description.length() > 0))
            favoriteHolder.tvDescription.setText(fav.description);
        else
            favoriteHolder.tvDescription.setText(mainContext.getString(R.string.favorite_place_s) + " #" + String.valueOf(i + 1));

        String  address = "";
        if ((fav.country != null) && (fav.country.length() > 0)) address = fav.country;
        // Country and city are joined with "; " only when both are present, e.g. "France; Paris";
        // either one alone stands by itself.
        if ((fav.city != null) && (fav.city.length() > 0)) address += ((address.length() > 0) ? "; " : "") + fav.city;
        address = address.trim();

        if ((address == null) || (address.length() == 0)) {
            favoriteHolder.tvAddress.setVisibility(View.GONE);
            favoriteHolder.tvAddress.setText("");
        } else {
            favoriteHolder.tvAddress.setVisibility(View.VISIBLE);

            // Coordinates with five decimals go on two lines after a blank line, but only when
            // there is a country or city. A favorite with neither hides the whole address view,
            // coordinates included.
            if (fav.location != null) {
                address += (String.format("\n\nLat: %.5f", fav.location.latitude) + String.format("\nLon: %.5f", fav.location.longitude));
            }

            favoriteHolder.tvAddress.setText(address);
        }

        // Without a usable first weather entry the not-available icon is set, so a recycled row
        // never keeps the previous favorite's icon.
        if ((cw != null) && (cw.weatherList != null) && (cw.weatherList.size() > 0) && (cw.weatherList.get(0) != null)) {
            Weather w = cw.weatherList.get(0);
            favoriteHolder.ivWeather.setImageResource(OWM_Utils.getWeatherConditions_OWM(w.icon));
        } else
            favoriteHolder.ivWeather.setImageResource(R.drawable.ic_na);

        // Double.MIN_VALUE marks a missing temperature, in which case the text is cleared.
        // Otherwise one decimal is shown, e.g. 18.26 appears as 18.3 followed by the Celsius
        // string.
        if ((cw != null) && (cw.wMain != null) && (cw.wMain.temp != Double.MIN_VALUE)) {
            String  temp = String.format("%.1f", cw.wMain.temp) + " " + mainContext.getString(R.string.celsius_s);
            favoriteHolder.tvTemp.setText(temp);
        } else
            favoriteHolder.tvTemp.setText("");
    }

    @Override
    public int getItemCount() {
        return (favoritesList != null) ? favoritesList.size() : 0;
    }

    public Object getItem (int position) {
        return ((favoritesList != null) && (position >= 0) && (position < favoritesList.size())) ? favoritesList.get(position) : null;
    }

    private void setAnimation (View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if ((viewToAnimate != null) && (position > lastPosition)) {
            Animation animation = AnimationUtils.loadAnimation(mainContext, R.anim.fade_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        } else {
            Animation animation = AnimationUtils.loadAnimation(mainContext, R.anim.fade_out);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
