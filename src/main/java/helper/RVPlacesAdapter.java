/*
 * Feeds a RecyclerView with geocoded Address rows, found either from a search text or from a
 * latitude and longitude pair. setPlaces starts an AsyncGetAdressLocation task on the thread pool
 * with this adapter passed in. setPlacesList accepts a result list and keeps it only while a
 * search string is set; a coordinate search also gets an extra first row that carries the entered
 * point. Each bind joins the address lines and stores the coordinate on the holder, which uses it
 * when the row is tapped. Inside GeoSearchActivity the first row is pushed down by a top padding
 * taken from that activity.
 */
package helper;

import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torriren.geoforecast.GeoSearchActivity;
import com.torriren.geoforecast.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

public class RVPlacesAdapter extends RecyclerView.Adapter<RVPlacesHolder>
{
    /**
     * Used for string resources and for the GeoSearchActivity checks that decide the first-row
     * padding.
     */
    protected Context mainContext;

    protected List<Address> placesList; //обьект содержащий контрольные данные по географическому обьекту
    /**
     * "coord" marks a coordinate search. An empty or null value means no search, and setPlacesList
     * then drops any incoming list.
     */
    protected String searchString;
    /**
     * The point of the last valid coordinate search, copied into the extra first row by
     * setPlacesList.
     */
    protected double lat, lon;
    /**
     * Held in dp and converted to pixels on each bind; it stays 0 unless the host is
     * GeoSearchActivity or setFirstItemPadding is called.
     */
    protected int firstItemPadding; //отступы от заголовка в том случае, когда RV разворачиваеться внутри дидалога

    //constructor
    public RVPlacesAdapter(Context _context)
    {
        mainContext = _context;
        placesList = null;
        searchString = "";
        if (mainContext instanceof GeoSearchActivity)
            firstItemPadding = ((GeoSearchActivity)mainContext).getFirstItemPadding();
    }

    public void refresh() {
        // Any exception from notifyDataSetChanged is logged and swallowed, so every setter can end
        // with refresh without guarding it.
        try {
            super.notifyDataSetChanged();
        } catch (Exception _err) { Log.e("111", this.getClass().getName()+" "+_err.toString()); }
    }

    /**
     * The list is emptied before the reference is dropped, so a caller holding it from getList
     * also sees it empty.
     */
    public void clear() {
        if (placesList != null)
            placesList.clear();
        placesList = null;
    }

    /**
     * Returns the live list, not a copy; it is null before any results and after clear.
     */
    public List<Address> getList() {
        return placesList;
    }

    public void setFirstItemPadding(int _dp) {
        firstItemPadding = _dp;
        refresh();
    }

    public void setPlacesList(List<Address> _placesList) {
        // Results are kept only while a search is active; with an empty search string the list is
        // cleared instead, so results reported after the search was emptied are not shown.
        if (searchString != null && searchString.length() > 0) {
            // The list is stored by reference, and the coordinate row below is inserted into the
            // caller's list itself.
            placesList = _placesList;
            // Example: after setPlaces(55.75, 37.62), a returned list [A, B] becomes [point
            // 55.75/37.62 labelled show_on_map_s, A, B].
            if ("coord".equals(searchString)) {
                Address addr = new Address(Locale.getDefault());
                addr.setLatitude(lat);
                addr.setLongitude(lon);
                addr.setAddressLine(0, mainContext.getString(R.string.show_on_map_s));
                placesList.add(0, addr);
            }
        } else clear();

        refresh();
    }

    /**
     * A non-empty text starts a new lookup while the previous rows stay on screen until results
     * arrive; an empty or null text clears the list at once.
     */
    public void setPlaces(String _searchString) {
        searchString = _searchString;
        if (searchString != null && searchString.length() > 0)
            new AsyncGetAdressLocation(mainContext, this, _searchString).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else clear();

        refresh();
    }

    public void setPlaces(double _lat, double _lon) {
        // Inclusive ranges are -90..90 for latitude and -180..180 for longitude; for example (91,
        // 0) clears the list instead of starting a lookup.
        if (_lat >= -90 && _lat <= 90 && _lon >= -180 && _lon <= 180) {
            searchString = "coord";
            lat = _lat; lon = _lon;
            new AsyncGetAdressLocation(mainContext, this, _lat, _lon).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else clear();

        refresh();
    }

    @Override
    public RVPlacesHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_place, viewGroup, false);
        return new RVPlacesHolder(v);
    }

    @Override
    public void onBindViewHolder(RVPlacesHolder placeHolder, int position) {
        if (placeHolder != null) {
            //--------- getItem(position)-------begin
            if (placesList != null)
                if (position >= 0 && position < placesList.size())
                    placeHolder.address = placesList.get(position);
            //---------- getItem(position)-------end

            if (placeHolder.address != null) {
                // Padding is set in both branches because holders are reused, so a recycled first
                // row does not keep its offset at another position.
                if (mainContext instanceof GeoSearchActivity) {
                    if (position == 0) placeHolder.itemView.setPadding(0, (int)Functions.convertDpToPixel(firstItemPadding, mainContext), 0, 0);
                    else placeHolder.itemView.setPadding(0, 0, 0, 0);
                }

                // getMaxAddressLineIndex is -1 for an address without lines, so the loop runs zero
                // times and the text is empty; lines "Main St" and "City" give "Main St; City".
                int cnt = placeHolder.address.getMaxAddressLineIndex();
                String line = "";

                for (int i = 0; i <= cnt; i++) {
                    line += placeHolder.address.getAddressLine(i);
                    if (i + 1 <= cnt) line += "; ";
                }

                // The holder keeps this coordinate so that a tap can start the weather lookup for
                // it.
                placeHolder.coord = new LatLng(placeHolder.address.getLatitude(), placeHolder.address.getLongitude());
                placeHolder.tvAddress.setText(line);
                // Both values use five decimals in the default locale and are shown on two lines.
                placeHolder.tvCoord.setText(String.format("Lat: %.5f", placeHolder.address.getLatitude())+
                        String.format("\nLon: %.5f", placeHolder.address.getLongitude()));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The result equals the list size, and is 0 when the list is null.
        return (placesList != null && placesList.size() > 0) ? placesList.size() : 0;
    }

}
