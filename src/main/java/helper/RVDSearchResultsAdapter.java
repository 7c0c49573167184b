/*
 * Backs the geocoding result list: it holds a list of android Address objects, shows each as its
 * joined address lines plus formatted latitude and longitude, and hands rows to
 * RVDSearchResultHolder. setSearch records the query and starts AsyncGetAdressLocation with this
 * adapter. setAdressList accepts a result list only while that query is non-empty, so results for
 * a cleared query are dropped. clear empties the held list object itself and drops the reference,
 * after which getItemCount reports zero.
 */
package helper;

import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torriren.geoforecast.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Adapter for list of item.
 * Take list as input, create ViewHolder for each item, and provide access to them.
 * Optional support animation new item creation
 *
 */
public class RVDSearchResultsAdapter extends RecyclerView.Adapter<RVDSearchResultHolder> {
	
	protected Context mainContext = null;
    protected List<Address> addressList = null;
    protected String searchString = "";
    protected int lastPosition = 0;		//optional for animation new item appear 

    public RVDSearchResultsAdapter(Context _context) {
        this.mainContext = _context;
        // Holds DataStructures.placesList itself rather than a copy, so clear() empties that list
        // too.
        this.addressList = DataStructures.placesList;
        this.lastPosition = 0;
        this.searchString = "";

        //refresh data
        super.notifyDataSetChanged();
    }

    public RVDSearchResultsAdapter(Context _context, List<Address> _addrList) {
        this.mainContext = _context;
        this.addressList = _addrList;
        this.lastPosition = 0;
        this.searchString = "";

        //refresh data
        super.notifyDataSetChanged();
    }

    public void clear()
    {
    	if(this.addressList != null) {
    	    this.addressList.clear();
        }
        this.addressList = null;

        System.gc();
        
        //refresh data
        super.notifyDataSetChanged();
    }

    public void setAdressList(List<Address> _addressList)
    {
    	// An empty or null search string means the query was cleared, so arriving results are
    	// discarded and the list is cleared instead.
    	if(this.searchString != null && this.searchString.length() > 0) {
        	this.addressList = _addressList;
        } else {
            this.clear();
        }
        //refresh data
        super.notifyDataSetChanged();
    }
    
    public void setSearch(String _searchString)
    {
    	this.searchString = _searchString;
    	if(this.searchString != null && this.searchString.length() > 0) {
            // The async task gets this adapter and the query; the list is not touched here, so the
            // old results stay until new ones are set.
            new AsyncGetAdressLocation(this.mainContext, this, _searchString).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            this.clear();
        }
    	//refresh data
        super.notifyDataSetChanged();
    }

    public List<Address> getSearchResults() {
        return this.addressList;
    }
    
    @Override
    public RVDSearchResultHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_d_search_result, viewGroup, false);
        return new RVDSearchResultHolder(v);
    }

    @Override
    public void onBindViewHolder(RVDSearchResultHolder holder, int i) {
    	if(this.addressList != null && i >= 0 && i < this.addressList.size()) {
    		Address address = (Address) this.getItem(i);

	    	// Address lines are joined with "; " between them: with a max index of 1 and lines
	    	// "Main St 1" and "Springfield" the text is "Main St 1; Springfield"; Address reports
	    	// -1 when it has no lines, so the loop is skipped and the text is empty.
	    	int cnt = address.getMaxAddressLineIndex();
	    	String line = "";
	
	    	for(int j = 0; j <= cnt; j++) {
	    		line += address.getAddressLine(j);
	    		
	    		if(j + 1 <= cnt) {
                    line += "; ";
                }
	    	}
	
	    	// The holder keeps the coordinate so that a tap on the row can request weather for
	    	// this place.
	    	holder.coord = new LatLng(address.getLatitude(), address.getLongitude());
	    	
	    	holder.tvAddress.setText(line);
	    	// Five decimals each, with longitude on a second line: a latitude of 51.5074 shows as
	    	// "Lat: 51.50740".
	    	holder.tvCoord.setText(String.format("Lat: %.5f", address.getLatitude()) + String.format("\nLon: %.5f", address.getLongitude()));
    	}
    }

    @Override
    public int getItemCount() {
    	if(this.addressList != null){
    		return this.addressList.size();
    	} else {
    		return 0;
    	}
    }
    
    public Object getItem(int i) {
    	if(this.addressList != null && i >= 0 && i < this.addressList.size()) {
    		return this.addressList.get(i);
    	} else {
    	    return null;
        }
    }

    /*
     * Code below provide support for animation a new item creation.
     * Optional.
     */
    private void setAnimation(View viewToAnimate, int position) {
    	
        // A row at a higher position than the last animated one fades in; any other row fades out,
        // and both cases move lastPosition to this position.
        if (viewToAnimate != null && position > this.lastPosition) {
            //if animation for just new view, not old
            // If the bound view wasn't previously displayed on screen, it's animated
            Animation animation = AnimationUtils.loadAnimation(this.mainContext, R.anim.fade_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
            
        } else {
        	 Animation animation = AnimationUtils.loadAnimation(mainContext, R.anim.fade_out);
        	 viewToAnimate.startAnimation(animation);
        	 lastPosition = position;
        }
    }
}
