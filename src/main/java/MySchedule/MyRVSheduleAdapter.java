/*
 * Backs the chart with one item per forecast entry. setData replaces the adapter's own copy of the
 * list and the drawing values, then asks for a rebind. onBindViewHolder paints each entry's
 * temperature as two concentric circles on a new bitmap and shows its date and time. The view sets
 * axisYStep again during layout before binding, so points share the grid's scale.
 */
package MySchedule;

import OWM.CurrentWeather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torriren.geoforecast.R;

import helper.Favorite;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyRVSheduleAdapter extends RecyclerView.Adapter<MyRVSheduleHolder> {
    /**
     * setAnimation compares with this value, choosing fade-in for a later position and fade-out
     * otherwise, and stores the new position either way.
     */
    protected int lastPosition = 0;
    protected Context mainContext;

    protected List<CurrentWeather> weatherList;
    protected Favorite favorite;
    protected Bitmap itemBmp;
    protected Canvas canvas;
    protected Paint paint;

    protected int bkGndColor;
    protected int shedulePointShadowColor;
    protected int sheduleSolidColor;
    protected int sheduleOCircleRadius;
    protected int sheduleICircleRadius;
    protected int axisYStep;
    protected double maxY_value;
    protected double minY_value;
    protected float prevX;
    protected float prevY;
    protected float lastY;

    public MyRVSheduleAdapter(Context _context) {
        mainContext = _context;
        lastPosition = 0;
    }

    public void clear() {
        favorite = null;
        // This empties the adapter's own copy of the list given to setData.
        if (weatherList != null) weatherList.clear();
        weatherList = null;
        System.gc();
    }

    /**
     * Any exception from notifyDataSetChanged is logged and not rethrown, so the items stay as
     * they were.
     */
    public void refresh() {
        try {
            super.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("111", getClass().getName() + " " + e.toString());
        }
    }

    public void setData(Favorite _fav, List<CurrentWeather> _weatherList,
                        int _bkGndColor,
                        int _sheduleSolidColor,
                        int _shedulePointShadowColor,
                        int _sheduleOCircleRadius,
                        int _sheduleICircleRadius,
                        int _axisYStep) {
        // clear() runs before a copy of the new list is stored.
        clear();

        bkGndColor = _bkGndColor;

        sheduleSolidColor = _sheduleSolidColor;
        shedulePointShadowColor = _shedulePointShadowColor;
        sheduleOCircleRadius = _sheduleOCircleRadius;
        sheduleICircleRadius = _sheduleICircleRadius;
        axisYStep = _axisYStep;

        favorite = _fav;
        // Copied, so later changes to the caller's list do not reach the items. A null list gives
        // getItemCount 0.
        weatherList = _weatherList != null ? new ArrayList<>(_weatherList) : null;
        // Same range and outward rounding as MyRVShedule.setData.
        minY_value = Double.MAX_VALUE;
        maxY_value = Double.MIN_VALUE;
        if (weatherList != null)
            for (CurrentWeather cw : weatherList) {
                if (cw.wMain != null) {
                    minY_value = Math.min(cw.wMain.temp, minY_value);
                    maxY_value = Math.max(cw.wMain.temp, maxY_value);
                }
            }

        if (minY_value == Double.MAX_VALUE) minY_value = 0;
        if (maxY_value == Double.MIN_VALUE) maxY_value = 0;

        if (maxY_value > 0) maxY_value += 10 - maxY_value % 10;
        else if (maxY_value < 0) maxY_value -= 10 + maxY_value % 10;
        if (minY_value < 0) minY_value -= 10 + minY_value % 10;
        else if (minY_value > 0) minY_value += 10 - minY_value % 10;

        refresh();
    }

    @Override
    public MyRVSheduleHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_w_shedule, viewGroup, false);
        return new MyRVSheduleHolder(v);
    }

    @Override
    public void onBindViewHolder(MyRVSheduleHolder sheduleHolder, int position) {
        if (weatherList != null && position >= 0 && position < weatherList.size()) {
            CurrentWeather cw = (CurrentWeather) getItem(position);
            if (cw != null) {
                int width = (int) (mainContext.getResources().getDimension(R.dimen.shedule_width));
                int height = (int) (mainContext.getResources().getDimension(R.dimen.shedule_height));
                if (paint == null)
                    paint = new Paint();
                // Each bind makes a new bitmap of the shedule_width by shedule_height dimensions,
                // so a recycled holder never shows an older point.
                itemBmp = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
                canvas = new Canvas(itemBmp);
                canvas.drawColor(bkGndColor);
                if (cw.wMain != null) {
                    // The point's centre is 150 px from the left and rises axisYStep pixels per
                    // degree above row 300: 12.5 degrees at 4 px per degree lands at 250. The
                    // outer shadow circle is drawn first, so the inner solid one covers its
                    // middle.
                    lastY = 300f - (float) (cw.wMain.temp * axisYStep);
                    paint.setColor(shedulePointShadowColor);
                    canvas.drawCircle(150f, lastY, sheduleOCircleRadius, paint);
                    paint.setColor(sheduleSolidColor);
                    canvas.drawCircle(150f, lastY, sheduleICircleRadius, paint);
                }
                sheduleHolder.ivContent.setImageBitmap(itemBmp);
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM\nHH:mm");
                // dt counts seconds; multiplying by 1000L gives milliseconds in long arithmetic.
                // The pattern puts day.month on one line and hours:minutes on the next, in the
                // default time zone.
                sheduleHolder.tvDate.setText(sdf.format(new Date(cw.dt * 1000L)));
            }
        }
    }

    @Override
    public int getItemCount() {
        return weatherList != null ? weatherList.size() : 0;
    }

    /**
     * Returns null for a null list or any position outside it.
     */
    public Object getItem(int position) {
        return weatherList != null && position >= 0 && position < weatherList.size() ? weatherList.get(position) : null;
    }

    private void setAnimation(View viewToAnimate, int position) {
        if (viewToAnimate != null && position > lastPosition) {
            Animation animation = AnimationUtils
                    .loadAnimation(mainContext, R.anim.fade_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        } else {
            Animation animation = AnimationUtils
                    .loadAnimation(mainContext, R.anim.fade_out);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
