/*
 * Draws a horizontally scrollable line chart of the temperatures in a list of CurrentWeather
 * entries, with one point per entry, a value above each point and a date and time under it.
 * setData copies the list, folds lists longer than 50 into one averaged entry per day, and rounds
 * the temperature range outward to multiples of ten. onLayout turns that range and the view size
 * into pixel scales (stepWidth, axisYStep, Y0), and onDraw reads all of these. Touches go through
 * a GestureDetector and a ScaleGestureDetector: drags scroll, flings animate through the Scroller
 * and computeScroll, and an unhandled release snaps the view back inside the chart.
 */
package MySchedule;

import OWM.CurrentWeather;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Scroller;

import com.torriren.geoforecast.R;

import helper.Favorite;
import helper.Functions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyShedule extends View
        implements GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener
{
    protected Paint paint;
    protected GestureDetector gestureDetector;
    protected ScaleGestureDetector scaleGestureDetector;
    protected Scroller scroller;
    protected int   height;
    protected int   width;
    /**
     * X offset of the current point while onDraw walks the list; reset to 0 at the start of every
     * draw.
     */
    protected int   pos;
    /**
     * Fixed 15 px top inset set in onLayout; the upward gridlines stop above it.
     */
    protected int   tbMargin;
    /**
     * Width of each side column, a tenth of the view width; the Y labels sit there and it is
     * masked with the background after the points are drawn.
     */
    protected int   lrMargin;
    /**
     * Horizontal pixels between neighbouring points; it stays 10 from init until the first
     * onLayout sets it to a quarter of the usable width.
     */
    protected int   stepWidth;
    protected int   minStepWidth;
    /**
     * Three text line heights; used as the left inset of the first point and as the bottom band
     * that holds the date labels.
     */
    protected int   sheduleMargin;
    protected int   bkGndColor;

    /**
     * Chart width in pixels; setData, onLayout and computeHorizontalScrollRange each rewrite it,
     * the last one with both side margins, so its value depends on which ran last.
     */
    protected int   sheduleWidth;
    protected int   sheduleStrokeWidth;
    protected int   sheduleOCircleRadius;       //external circle
    protected int   sheduleICircleRadius;       //internal circle
    protected int   sheduleStrokeColor;
    protected int   shedulePointShadowColor;
    protected int   sheduleSolidColor;

    protected int   sheduleValuesTextColor;
    protected int   sheduleValuesTextSize;

    /**
     * X0 is set to half the width but the drawing code does not read it; Y0 is the pixel row for
     * zero degrees.
     */
    protected int X0;
    protected int Y0;
    protected float lastY;
    /**
     * Pixels per degree, derived in onLayout; a gridline is drawn every ten degrees, i.e. every 10
     * * axisYStep pixels.
     */
    protected int   axisYStep;
    protected int   axisYValHeight;
    protected int   axisXstep;
    protected int   axisColor;
    protected int   axisTextColor;

    protected float prevY;
    protected float prevX;

    /**
     * Lower and upper temperature bounds, already rounded outward to tens by setData; onLayout
     * turns a zero bound into -20 or 20.
     */
    protected double minY_value;
    protected double maxY_value;

    /**
     * The unmodified list passed to setData; formatDays reads it.
     */
    protected final List<CurrentWeather>        srcDataList = new ArrayList<>();
    /**
     * The entries actually plotted: either the same entries as srcDataList or the daily summaries
     * built from it.
     */
    protected final List<CurrentWeather>        dataList = new ArrayList<>();

    protected Favorite favorite;

    /////////////////////////////////////////////////////////////////////////
    public MyShedule(Context _context)
    {
        super(_context);

        // All constructors share init, which also works with a null context, though no gesture
        // detectors or Scroller are created then.
        init(_context, null);
    }
    /////////////////////////////////////////////////////////////////////////
    public MyShedule(Context _context, AttributeSet _attrs)
    {
        super(_context, _attrs);

        init(_context, _attrs);
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public MyShedule(Context _context, AttributeSet _attrs, int _defStyleAttr)
    {
        super(_context, _attrs, _defStyleAttr);

        init(_context, _attrs);
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void      init(Context _context, AttributeSet _attrs)
    {
        if(_context != null)
        {
            gestureDetector = new GestureDetector(_context, this);
            scaleGestureDetector = new ScaleGestureDetector(_context, this);
            scroller = new Scroller(_context);
        }

        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled  (false);

        if(_attrs != null)
        {
            // The indices below address the MyShedule styleable array by position, so they must
            // match the order of its attributes; each default is the same as the one in the branch
            // without attributes.
            TypedArray ta = _context.obtainStyledAttributes(_attrs, R.styleable.MyShedule);

            bkGndColor              = ta.getColor           (0, Color.parseColor("#00000000"));
            shedulePointShadowColor = ta.getColor           (2, Color.parseColor("#00000000"));
            sheduleStrokeColor      = ta.getColor           (1, Color.parseColor("#424242"));
            sheduleSolidColor       = ta.getColor           (3, Color.parseColor("#616161"));
            sheduleStrokeWidth      = ta.getDimensionPixelSize(4, 10);
            sheduleOCircleRadius    = ta.getDimensionPixelSize(5, 20);
            sheduleICircleRadius    = ta.getDimensionPixelSize(6, 15);

            axisColor               = ta.getColor(9, Color.parseColor("#404040"));
            axisTextColor           = ta.getColor(10, Color.parseColor("#505050"));
            sheduleValuesTextColor  = ta.getColor(7, Color.parseColor("#757575"));
            sheduleValuesTextSize   = ta.getDimensionPixelSize(8, 5);

            // scrollbars of a custom view are only initialized through this hidden method
            try
            {
                Method m = View.class.getDeclaredMethod("initializeScrollbars", TypedArray.class);
                try
                {
                    m.invoke(this, ta);
                }
                catch(InvocationTargetException | IllegalAccessException e){}
            }
            catch(NoSuchMethodException e){}

            // The TypedArray is recycled only after the reflective scrollbar setup, which also
            // reads it.
            ta.recycle();
        }
        else
        {
            bkGndColor       = Color.parseColor("#00000000");
            shedulePointShadowColor = Color.parseColor("#00000000");
            sheduleStrokeColor      = Color.parseColor("#424242");
            sheduleSolidColor       = Color.parseColor("#616161");
            sheduleStrokeWidth      = 10;
            sheduleOCircleRadius    = 20;
            sheduleICircleRadius    = 15;

            axisColor               = Color.parseColor("#404040");
            axisTextColor           = Color.parseColor("#505050");
            sheduleValuesTextColor  = Color.parseColor("#757575");
            sheduleValuesTextSize   = 5;
        }

        paint = new Paint();
        pos = 0;
        Y0   = 0;
        X0   = 0;
        prevY = 0;
        prevX = 0;
        lastY = 0;
        // Placeholder steps until onLayout computes real ones from the view width.
        minStepWidth = stepWidth = axisXstep = 10;
        setPadding(0, 0, 0, 0);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //if data pointers count greater 50 - make summary, by days
    public void formatDays()
    {
        // Groups consecutive srcDataList entries that fall on the same day of month into one
        // entry. The first entry of a group opens it, and each later one adds its wMain fields.
        // When the day changes or the list ends, the sums are divided by the count and rounded to
        // two decimals, and the entry is stamped with noon of that day. Example: days 5, 5, 6.
        // Entry 0 opens day 5, and entry 1 adds to it (count 2). Entry 2 closes day 5, halving
        // every sum, and opens day 6. The check after the loop then appends day 6.
        dataList.clear();

        CurrentWeather  formatted = null;
        int             curDay = -1, cnt = 1;
        Calendar        cal  = Calendar.getInstance(Locale.getDefault());
        int             itemCnt = srcDataList.size();

        for(int i = 0; i < itemCnt; i++)
        {
            CurrentWeather cw = srcDataList.get(i);
            cal.setTimeInMillis(cw.dt * 1000L);

            // Only entries that are next to each other in the list are compared, so a day that
            // appears again later starts a new group.
            if(curDay == cal.get(Calendar.DAY_OF_MONTH) && formatted != null && formatted.wMain != null && cw.wMain != null)
            {
                formatted.wMain.temp += cw.wMain.temp;
                formatted.wMain.temp_kf += cw.wMain.temp_kf;
                formatted.wMain.temp_max += cw.wMain.temp_max;
                formatted.wMain.temp_min += cw.wMain.temp_min;
                formatted.wMain.grnd_level += cw.wMain.grnd_level;
                formatted.wMain.humidity += cw.wMain.humidity;
                formatted.wMain.pressure += cw.wMain.pressure;
                formatted.wMain.sea_level += cw.wMain.sea_level;
                cnt++;
            }
            // This runs for the last entry even when it just joined the current day, so the final
            // day is averaged and appended inside the loop.
            if(curDay != cal.get(Calendar.DAY_OF_MONTH) || (i + 1) == itemCnt)
            {
                if(formatted != null)
                {
                    if(cnt > 1 && formatted.wMain != null)
                    {
                        formatted.wMain.temp        /= cnt;
                        formatted.wMain.temp_kf     /= cnt;
                        formatted.wMain.temp_max    /= cnt;
                        formatted.wMain.temp_min    /= cnt;
                        formatted.wMain.grnd_level  /= cnt;
                        formatted.wMain.humidity    /= cnt;
                        formatted.wMain.pressure    /= cnt;
                        formatted.wMain.sea_level   /= cnt;

                        formatted.wMain.temp        = Functions.roundTwoDecimals(formatted.wMain.temp);
                        formatted.wMain.temp_kf     = Functions.roundTwoDecimals(formatted.wMain.temp_kf);
                        formatted.wMain.temp_max    = Functions.roundTwoDecimals(formatted.wMain.temp_max);
                        formatted.wMain.temp_min    = Functions.roundTwoDecimals(formatted.wMain.temp_min);
                        formatted.wMain.grnd_level  = (float)Functions.roundTwoDecimals(formatted.wMain.grnd_level);
                        formatted.wMain.pressure    = (float)Functions.roundTwoDecimals(formatted.wMain.pressure);
                        formatted.wMain.sea_level   = (float)Functions.roundTwoDecimals(formatted.wMain.sea_level);
                    }
                    dataList.add(formatted);
                }
                // The calendar still holds the time of cw here; it is moved to noon only for the
                // stamp, and the next iteration resets it with setTimeInMillis.
                curDay = cal.get(Calendar.DAY_OF_MONTH);
                formatted = new CurrentWeather();
                cal.set(Calendar.HOUR_OF_DAY, 12);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                formatted.dt = cal.getTimeInMillis() / 1000L;
                formatted.setWMain(cw.wMain);
                cnt = 1;
            }
        }
        // A last entry alone on its day opened a summary that no later day closes.
        if (formatted != null && (dataList.isEmpty() || dataList.get(dataList.size() - 1).dt != formatted.dt))
            dataList.add(formatted);
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void     setData(Favorite _fav, List<CurrentWeather> _dataList)
    {
        favorite = _fav;
        if(_dataList != null)
        {
            srcDataList.clear();
            dataList.clear();

            srcDataList.addAll(_dataList);

            // Up to 50 entries are plotted as given; longer lists are reduced to one point per
            // day.
            if (srcDataList.size() <= 50)
                dataList.addAll(srcDataList);
            else
            if (srcDataList.size() > 50)
                formatDays();

            // A bound still at its starting value after the scan falls back to 0, and onLayout
            // later widens that to plus or minus 20.
            minY_value = Double.MAX_VALUE;
            maxY_value = Double.MIN_VALUE;

            for (CurrentWeather cw : dataList)
                if (cw != null && cw.wMain != null)
                {
                    minY_value = Math.min(cw.wMain.temp, minY_value);
                    maxY_value = Math.max(cw.wMain.temp, maxY_value);
                }

            if (minY_value == Double.MAX_VALUE)
                minY_value = 0.0;
            if (maxY_value == Double.MIN_VALUE)
                maxY_value = 0.0;

            // Rounds the bounds outward to multiples of ten. Java's % keeps the sign of the left
            // operand: 23.4 gives 23.4 + 6.6 = 30, exactly 30 gives 40, a maximum of -7 gives -7 -
            // 3 = -10, and a minimum of -13 gives -13 - 7 = -20.
            if (maxY_value > 0)
                maxY_value += 10d - maxY_value % 10d;
            else
            if (maxY_value < 0)
                maxY_value -= 10d + maxY_value % 10d;

            if (minY_value < 0)
                minY_value -= 10d + minY_value % 10d;
            else
            if (minY_value > 0)
                minY_value += 10d - minY_value % 10d;

            // stepWidth may still be the placeholder 10 here if no layout has happened yet;
            // onLayout recomputes this width.
            if (dataList.size() == 0)
                sheduleWidth = width;
            else
                sheduleWidth = (dataList.size() - 1) * stepWidth;
            if(sheduleWidth < 0)
                sheduleWidth = getWidth();
        }
        else
        {
            // A null list empties the chart; both bounds end at 0, so onLayout falls back to
            // -20..20.
            srcDataList.clear();
            dataList.clear();
            minY_value = Double.MAX_VALUE;
            maxY_value = Double.MIN_VALUE;
            if (minY_value == Double.MAX_VALUE)
                minY_value = 0.0;
            if (maxY_value == Double.MIN_VALUE)
                maxY_value = 0.0;

            if (maxY_value > 0)
                maxY_value += 10d - maxY_value % 10d;
            else
            if (maxY_value < 0)
                maxY_value -= 10d + maxY_value % 10d;

            if (minY_value < 0)
                minY_value -= 10d + minY_value % 10d;
            else
            if (minY_value > 0)
                minY_value += 10d - minY_value % 10d;

            if (dataList.size() == 0)
                sheduleWidth = width;
            else
                sheduleWidth = (dataList.size() - 1) * stepWidth;
            if(sheduleWidth < 0)
                sheduleWidth = getWidth();
        }

        // requestLayout schedules onLayout, which rescales everything; the scroll range is
        // recomputed now and the view is scrolled back to the first point.
        requestLayout     ();
        computeHorizontalScrollRange();
        computeScroll     ();
        setScrollX        (0);

        invalidate        ();
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void  onLayout (boolean changed, int left, int top, int right, int bottom)
    {
        // Every scale used for drawing is derived here from the view size and the bounds set by
        // setData, so new data needs a new layout pass before it draws correctly.
        width  = right  - left;
        height = bottom - top;

        lrMargin = width / 10;
        tbMargin = 15;

        if(minY_value == 0)
            minY_value = -20;
        if(maxY_value == 0)
            maxY_value = 20;

        paint.setTextSize(sheduleValuesTextSize);
        paint.setColor(axisTextColor);
        // The margin is derived from the value text size, so larger text moves the first point
        // right and raises the bottom of the plot.
        sheduleMargin = ((int) (paint.descent() - paint.ascent())) * 3;
        // Four steps span the width between the margins. Example: width 1080 and margin 60 give
        // (1080 - 120) / 4 = 240 px, so about five points are visible at once.
        stepWidth = axisXstep = minStepWidth = (width - (sheduleMargin * 2)) / 4;

        double allY = 0.0;

        // A range that crosses zero spans max minus min, e.g. 30 and -20 give 50 degrees; when
        // both bounds are positive the span is counted from zero up to the maximum.
        if(minY_value <= 0 && maxY_value >= 0)
            allY = maxY_value + minY_value * -1d;
        else
        {
            if(minY_value > 0)
                allY = maxY_value;
            if(maxY_value < 0)
                allY = minY_value;
        }
        if(allY == 0)
            allY = 1;

        // Pixels per degree, e.g. height 800 with margins 15 and 60 gives (800 - 75) / 50 = 14;
        // any fraction is dropped, and a view too low for the span still gets 1.
        axisYStep = Math.max(1, (int)((height - (tbMargin + sheduleMargin)) / allY));
        X0 = width / 2;
        // Zero degrees sits maxY_value degrees below the top inset, e.g. 30 * 14 + 15 = 435 px; a
        // temperature t is then drawn at Y0 - t * axisYStep.
        Y0 = (int)maxY_value * axisYStep + tbMargin;

        // Without data this would be -stepWidth, so the view width is used instead.
        sheduleWidth = (dataList.size() - 1) * stepWidth;

        if(sheduleWidth < 0)
            sheduleWidth = width;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void  onDraw  (@NonNull Canvas canvas)
    {
        canvas.drawColor(bkGndColor);

        if (paint == null)
            paint = new Paint();

        paint.setAntiAlias      (true);
        paint.setDither         (true);

        paint.setStrokeWidth    (sheduleStrokeWidth);
        paint.clearShadowLayer  ();

        int cntVal = dataList.size();

        // The first segment starts at the first point itself, so it has zero length and no line
        // reaches in from the left edge.
        pos = 0; prevX = 0;
        if(dataList.size() > 0)
        {
            CurrentWeather fi = dataList.get(0);
            if(fi != null && fi.wMain != null)
                prevY = Y0 - (dataList.size() > 0 ? (float) (fi.wMain.temp * axisYStep) : 0);
            else
                prevY = Y0;
        }
        else
            prevY = Y0;


        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(sheduleStrokeWidth / 2);

        paint.setTextSize(sheduleValuesTextSize);
        paint.setColor(axisColor);
        // Gridlines and labels are offset by the current scroll, so they stay fixed on screen
        // while the points move under them.
        int xPos = getScrollX(), yPos = Y0, Y10_step = axisYStep * 10;
        Rect trc = new Rect(0, 0, 0, 0);

        // Gridlines every ten degrees go upward from the zero line to the top inset and then
        // downward to the top of the date band.
        while(yPos >= tbMargin)
        {
            paint.setColor(axisColor);
            canvas.drawLine(xPos + lrMargin, yPos, xPos + width - lrMargin, yPos, paint);
            yPos -= Y10_step;
        }
        yPos = Y0;
        int axisYVal = 0;
        while(yPos <= height - sheduleMargin)
        {
            paint.setColor(axisColor);
            canvas.drawLine(xPos + lrMargin, yPos, xPos + width - lrMargin, yPos, paint);
            yPos += Y10_step;
        }

        // Date labels start two text lines above the bottom edge, inside the band reserved by
        // sheduleMargin.
        int axisXValPos = height - ((int)(paint.descent() - paint.ascent())) * 2;

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(sheduleStrokeWidth);
        paint.setTextSize(sheduleValuesTextSize);

        for (int i = 0; i < cntVal; i++)
        {
            if(i < 0 || i >= cntVal)
                break;

            CurrentWeather cw = dataList.get(i);

            if(cw == null || cw.wMain == null)
                continue;

            // Screen Y of this temperature; higher values are drawn higher because they are
            // subtracted from the zero row.
            lastY = (float) Y0 - (float) (cw.wMain.temp * axisYStep);

            paint.setColor(shedulePointShadowColor);
            canvas.drawCircle(pos + sheduleMargin, lastY, sheduleOCircleRadius, paint);
            paint.setColor(sheduleSolidColor);
            canvas.drawCircle(pos + sheduleMargin, lastY, sheduleICircleRadius, paint);

            paint.setColor(sheduleSolidColor);
            // Joins the previous point to this one; entries skipped for missing wMain leave prevX
            // and prevY unchanged, so the line bridges over them.
            canvas.drawLine(prevX + sheduleMargin, prevY, pos + sheduleMargin, lastY, paint);

            float tw = paint.measureText(String.valueOf(cw.wMain.temp)) / 2;
            paint.setColor(sheduleValuesTextColor);
            // When the value would rise too close to the top, it is drawn below the point instead;
            // the test compares against lrMargin.
            if (lastY - (sheduleOCircleRadius + sheduleICircleRadius) - sheduleValuesTextSize < lrMargin) // position text on top or bottom if out of range
                canvas.drawText(String.valueOf(cw.wMain.temp), pos + sheduleMargin - tw, lastY + (sheduleOCircleRadius + sheduleICircleRadius) + sheduleValuesTextSize , paint);
            else
                canvas.drawText(String.valueOf(cw.wMain.temp), pos + sheduleMargin - tw, lastY - (sheduleOCircleRadius + sheduleICircleRadius), paint);

            // The pattern contains a line break, so the string is split and each part is centred
            // under the point, one text line apart.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM\nHH:mm");
            String date = sdf.format(new Date(cw.dt * 1000L));

            if(date != null)
            {
                paint.setColor(axisTextColor);
                int tvy = axisXValPos;
                for(String line : date.split("\n") )
                {
                    tw = paint.measureText(line) / 2;
                    canvas.drawText(line, pos + sheduleMargin - tw, tvy, paint);
                    tvy += paint.descent() - paint.ascent();
                }
            }

            // Points are always drawn from the first entry, and the loop stops once the next point
            // would lie more than one view width beyond the visible area.
            prevX = pos;
            pos += stepWidth;
            prevY = lastY;
            if(pos + stepWidth > (getScrollX() + width * 2))    //double view width render bounds
                break;
        }

        // Painting the side columns with the background hides points and lines that scrolled under
        // the Y labels; with the default fully transparent colour this leaves them visible.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bkGndColor);
        canvas.drawRect(xPos, 0, xPos + lrMargin, height, paint);
        canvas.drawRect(xPos + width - lrMargin, 0, xPos + width, height, paint);
        yPos = Y0;

        // Labels run 0, 10, 20 upward and 0, -10, -20 downward, matching the gridlines; zero is
        // drawn twice at the same place.
        while(yPos >= tbMargin)
        {
            paint.setColor(axisTextColor);
            paint.getTextBounds(String.valueOf(axisYVal), 0, String.valueOf(axisYVal).length(), trc);
            canvas.drawText(String.valueOf(axisYVal), xPos + (lrMargin / 2 - trc.width() / 2), yPos + trc.height() / 2, paint);
            yPos -= Y10_step;
            axisYVal += 10;
        }
        yPos = Y0;
        axisYVal = 0;
        while(yPos <= height - sheduleMargin)
        {
            paint.setColor(axisTextColor);
            paint.getTextBounds(String.valueOf(axisYVal), 0, String.valueOf(axisYVal).length(), trc);
            canvas.drawText(String.valueOf(axisYVal), xPos + (lrMargin / 2 - trc.width() / 2), yPos + trc.height() / 2, paint);
            yPos += Y10_step;
            axisYVal -= 10;
        }

        super.onDraw(canvas);
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return super.dispatchTouchEvent(ev);
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float ex = event.getX();
        float ey = event.getY();

        // Inside the plot area the parent is told not to intercept from press to release, so a
        // parent scroll container does not take horizontal drags.
        if(ex >= lrMargin && ex <= width - lrMargin &&
                ey >= lrMargin && ey <= height - sheduleMargin)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }

        // A new press stops any running fling or snap-back so the finger takes over at the current
        // position.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN && ! scroller.isFinished())
            scroller.abortAnimation();

        if (scaleGestureDetector != null)
            scaleGestureDetector.onTouchEvent(event);

        // When the gesture detector did not consume the event, and it is a single-finger release,
        // the scroll is pulled back inside [0, sheduleWidth - width]. Example: chart 1200, view
        // 1080 and scrollX 300 animate back to 120. A fling that was handled skips this.
        if (gestureDetector == null || !gestureDetector.onTouchEvent(event))
        {
            if(event.getPointerCount() == 1 && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
            {
                int scrX = getScrollX();
                if (scrX < 0)
                    scrX = 0;
                else
                if (scrX >= sheduleWidth - width)
                    scrX = Math.max(0, sheduleWidth - width);
                if (scrX != getScrollX())
                {
                    // The Scroller only computes positions; computeScroll applies them on each
                    // frame.
                    scroller.startScroll(getScrollX(), 0, scrX - getScrollX(), 0);
                    awakenScrollBars(scroller.getDuration());
                }
            }
        }

        return true;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected int   computeHorizontalScrollRange()
    {
        // Range is the full chart width including both margins, e.g. 10 points at 240 px with
        // margins of 60 give 9 * 240 + 120 = 2280.
        if (dataList.size() == 0)
            return 0;

        sheduleWidth = (dataList.size() - 1) * stepWidth + (sheduleMargin * 2);
        return sheduleWidth;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected int   computeVerticalScrollRange()
    {
        return 0;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void  computeScroll()
    {
        // Called by the framework while drawing; each step moves the view to the Scroller's
        // current X and requests another frame until the animation ends.
        if (scroller.computeScrollOffset())
        {
            int oldX = getScrollX(), oldY = 0,
                    x = scroller.getCurrX(), y = 0;

            scrollTo(x, y);

            if (oldX != getScrollX())
                onScrollChanged(x, 0, oldX, oldY);

            postInvalidate();
        }
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean   onDown(MotionEvent e)
    {
        return false;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void      onShowPress(MotionEvent e)
    {

    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean   onSingleTapUp(MotionEvent e)
    {
        return false;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean   onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // distanceX is positive when the finger moves left, which increases scrollX; no clamping
        // happens here, only the snap-back on release.
        scrollBy((int) distanceX, 0);
        invalidate();
        return true;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void      onLongPress(MotionEvent e)
    {

    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean   onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // Outside the chart the fling is refused and false is returned, so onTouchEvent treats the
        // release as unhandled and snaps back.
        boolean scrollBeyondImage = getScrollX() < 0 || getScrollX() > sheduleWidth;
        if(!scrollBeyondImage)
            if(scroller != null)
            {
                // Velocity is negated because moving the finger right must decrease scrollX;
                // Scroller clamps the end point to 0..sheduleWidth - width.
                scroller.fling(
                        getScrollX(),
                        0,
                        -(int) velocityX, 0,
                        0, sheduleWidth > width ? sheduleWidth - width : 0,
                        0, 0);
                awakenScrollBars(scroller.getDuration());
            }
        return !scrollBeyondImage;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        // Returning false lets the detector keep measuring from the start of the gesture; no
        // scaling is applied to the chart.
        return false;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        return true;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
        // Keeps the point spacing at least the minimum derived in onLayout after a pinch ends.
        if(stepWidth < minStepWidth)
            stepWidth = minStepWidth;
    }
}
