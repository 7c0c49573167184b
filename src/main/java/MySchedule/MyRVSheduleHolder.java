/*
 * Holds the container, image and date views of one schedule item, looked up once by id when the
 * holder is created. A click on the item stores the clicked view's context in mainContext, which
 * stays null until the first click.
 */
package MySchedule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torriren.geoforecast.R;

public class MyRVSheduleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public Context mainContext = null;
    public LinearLayout llContainer;
    public TextView tvDate;
    public ImageView ivContent;

    public MyRVSheduleHolder(View _v) {
        super(_v);
        if (_v != null) {
            _v.setOnClickListener(this);
            mainContext = null;
            llContainer = (LinearLayout) _v.findViewById(R.id.llContainer);
            ivContent = (ImageView) _v.findViewById(R.id.ivContent);
            tvDate = (TextView) _v.findViewById(R.id.tvDate);
        }
    }

    @Override
    public void onClick(View v) {
        mainContext  = v.getContext();
    }
}
