/*
 * Shows a horizontally scrolling temperature chart. The RecyclerView paints grid lines every ten
 * degrees with their labels, and its adapter paints each forecast entry as a point in its own
 * item. setData finds the temperature range, rounds it outward to tens and passes the list to the
 * adapter. onLayout turns that range into a pixel step per degree and a zero-line row, gives the
 * step to the adapter, and only then lets super.onLayout bind the items. onDraw reads the same
 * step and row, and colours and sizes come from the MyShedule attributes or matching defaults.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.torriren.geoforecast.R;

import helper.Favorite;
import helper.Functions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class MyRVShedule extends RecyclerView {
    Context mainContext;

    Favorite favorite;
    MyRVSheduleAdapter adapter;

    protected int bkGndColor;
    protected int shedulePointShadowColor;
    protected int sheduleSolidColor;
    protected int sheduleStrokeColor;
    protected int sheduleStrokeWidth;
    protected int sheduleValuesTextSize;
    protected int sheduleValuesTextColor;
    protected int axisTextColor;
    protected int axisColor;
    protected int sheduleOCircleRadius;
    protected int sheduleICircleRadius;

    protected int width;
    protected int height;
    protected int lrMargin;
    protected int tbMargin;
    protected int sheduleWidth;
    protected int sheduleMargin;
    /**
     * Temperature bounds in degrees after outward rounding to tens. A value of 0 means no data,
     * and onLayout widens it to 20 or -20.
     */
    protected double maxY_value;
    protected double minY_value;

    protected int minStepWidth;
    /**
     * Pixels per degree, computed in onLayout; grid lines are ten of these apart.
     */
    protected int axisYStep;
    protected int stepWidth;
    protected int axisYValHeight;

    protected int X0;
    /**
     * Pixel row of the zero-degree line, counted from the top of the view.
     */
    protected int Y0;

    protected Paint paint;
    protected int pos;

    protected float prevX;
    protected float prevY;
    protected float lastY;
    protected double zoom;

    /**
     * Shared setup for every constructor: a horizontal layout manager, a fresh adapter, then the
     * style values. The else branch repeats the attribute defaults, so changing a default means
     * changing it in both branches. A null context skips setup entirely and leaves paint and the
     * adapter null.
     */
    protected void init(Context _context, AttributeSet _attrs) {
        if (_context != null) {
            mainContext = _context;
            setHasFixedSize(true);
            LinearLayoutManager llmp = new LinearLayoutManager(_context, LinearLayoutManager.HORIZONTAL, false);
            setLayoutManager(llmp);
            adapter = new MyRVSheduleAdapter(_context);
            setAdapter(adapter);

            if (_attrs != null) {
                TypedArray typedArray;
                typedArray = _context.obtainStyledAttributes(_attrs, R.styleable.MyShedule);
                bkGndColor = typedArray.getColor(R.styleable.MyShedule_backGndColor, Color.parseColor("#00000000"));
                shedulePointShadowColor = typedArray.getColor(R.styleable.MyShedule_shedulePointShadowColor, Color.parseColor("#00000000"));
                sheduleStrokeColor = typedArray.getColor(R.styleable.MyShedule_sheduleStrokeColor, Color.parseColor("#424242"));
                sheduleSolidColor = typedArray.getColor(R.styleable.MyShedule_sheduleSolidColor, Color.parseColor("#616161"));
                sheduleStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.MyShedule_sheduleStrokeWidth, 10);
                sheduleOCircleRadius = typedArray.getDimensionPixelSize(R.styleable.MyShedule_sheduleOCircleRadius, 20);
                sheduleICircleRadius = typedArray.getDimensionPixelSize(R.styleable.MyShedule_sheduleICircleRadius, 15);
                axisColor = typedArray.getColor(R.styleable.MyShedule_axisColor, Color.parseColor("#404040"));
                axisTextColor = typedArray.getColor(R.styleable.MyShedule_axisTextColor, Color.parseColor("#505050"));
                sheduleValuesTextColor = typedArray.getColor(R.styleable.MyShedule_sheduleValuesTextColor, Color.parseColor("#757575"));
                sheduleValuesTextSize = typedArray.getDimensionPixelSize(R.styleable.MyShedule_sheduleValuesTextSize, 5);
                try {
                    // Finds View's non-public initializeScrollbars by reflection and passes it
                    // this styled array so scrollbar attributes apply. If the method is absent or
                    // the call throws, the exception is swallowed and setup continues.
                    Method method = View.class.getDeclaredMethod("initializeScrollbars", TypedArray.class);
                    try {
                        method.invoke(this, typedArray);
                    } catch (InvocationTargetException | IllegalAccessException e) {
                    }
                } catch (NoSuchMethodException e) {
                }
                // Released only after the reflective call has read the array.
                typedArray.recycle();
            } else {
                bkGndColor = Color.parseColor("#00000000");
                shedulePointShadowColor = Color.parseColor("#00000000");
                sheduleStrokeColor = Color.parseColor("#424242");
                sheduleSolidColor = Color.parseColor("#616161");
                sheduleStrokeWidth = 10;
                sheduleOCircleRadius = 20;
                sheduleICircleRadius = 15;
                axisColor = Color.parseColor("#404040");
                axisTextColor = Color.parseColor("#505050");
                sheduleValuesTextColor = Color.parseColor("#757575");
                sheduleValuesTextSize = 5;
            }

            paint = new Paint();
            pos = 0;

            Y0 = 0;
            X0 = 0;
            prevY = 0;
            prevX = 0;
            lastY = 0;
            zoom = 1d;
            minStepWidth = 10;
            stepWidth = 10;
            setPadding(100, 0, 0, 0);

            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Rebuilds the range from the entries that have wMain and hands everything to the adapter,
     * creating one if init made none. A null list, or one without readings, leaves both bounds at
     * 0.
     */
    public void setData(Favorite _fav, List<CurrentWeather> _weatherList) {
        // Внутренние данные (далее идёт их подготовка к выводу)
        favorite = _fav;
        if (adapter == null) {
            adapter = new MyRVSheduleAdapter(mainContext);
            setAdapter(adapter);
        }
        minY_value = Double.MAX_VALUE;
        maxY_value = Double.MIN_VALUE;
        if (_weatherList != null)
            for (CurrentWeather cw : _weatherList) {
                if (cw.wMain != null) {
                    minY_value = Math.min(cw.wMain.temp, minY_value);
                    maxY_value = Math.max(cw.wMain.temp, maxY_value);
                }
            }

        if (minY_value == Double.MAX_VALUE) minY_value = 0;
        if (maxY_value == Double.MIN_VALUE) maxY_value = 0;

        // Bounds move outward to the next multiple of ten. 13 becomes 20, and -13 becomes -20,
        // because -13 % 10 is -3 and 10 + -3 = 7 is subtracted. A value already on a ten moves a
        // full step, so 20 becomes 30.
        if (maxY_value > 0) maxY_value += 10 - maxY_value % 10;
        else if (maxY_value < 0) maxY_value -= 10 + maxY_value % 10;
        if (minY_value < 0) minY_value -= 10 + minY_value % 10;
        else if (minY_value > 0) minY_value += 10 - minY_value % 10;

        // axisYStep here is the value from the last onLayout; the layout that follows this change
        // hands the adapter the step of the new range before the items are bound again.
        if (adapter != null)
            adapter.setData(favorite, _weatherList, bkGndColor,
                    sheduleSolidColor, shedulePointShadowColor,
                    sheduleOCircleRadius, sheduleICircleRadius, axisYStep);
    }

    public MyRVShedule(Context context) {
        super(context);
        init(context, null);
    }

    public MyRVShedule(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MyRVShedule(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        canvas.drawColor(bkGndColor);
        if (paint == null) paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(sheduleStrokeWidth);
        paint.clearShadowLayer();

        pos = 0;
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(sheduleStrokeWidth / 2);
        paint.setTextSize(sheduleValuesTextSize);
        paint.setColor(axisColor);

        int xPos = getScrollX();
        // Distance between grid lines: at 4 px per degree the lines are 40 px apart.
        int Y10_step = axisYStep * 10;
        int yPos = Y0;
        int axisYVal = 0;

        // Вывод горизонтальных реперных линий и их надписей
        Rect trc = new Rect(0, 0, 0, 0);
        // Вывод верхней части статистики (от нулевого значения вверх)
        while (yPos >= tbMargin) {
            paint.setColor(axisColor);
            canvas.drawLine(lrMargin + xPos, yPos, width + xPos - lrMargin, yPos, paint);
            yPos = yPos - Y10_step;
        }
        // Вывод нижней части статистики (от нулевого значения вниз)
        yPos = Y0;
        while (yPos <= height - sheduleMargin) {
            paint.setColor(axisColor);
            canvas.drawLine(lrMargin + xPos, yPos, width + xPos - lrMargin, yPos, paint);
            yPos = yPos + Y10_step;
        }

        // Надписи верхней части статистики (от нулевого значения вверх)
        yPos = Y0;
        while (yPos >= tbMargin) {
            paint.setColor(axisTextColor);
            paint.getTextBounds(String.valueOf(axisYVal), 0, String.valueOf(axisYVal).length(), trc);
            canvas.drawText(String.valueOf(axisYVal), lrMargin / 2 + xPos - trc.width() / 2, trc.height() / 2 + yPos, paint);
            yPos = yPos - Y10_step;
            axisYVal = axisYVal + 10;
        }
        // Надписи нижней части статистики (от нулевого значения вниз)
        yPos = Y0;
        axisYVal = 0;
        while (yPos <= height - sheduleMargin) {
            paint.setColor(axisTextColor);
            paint.getTextBounds(String.valueOf(axisYVal), 0, String.valueOf(axisYVal).length(), trc);
            canvas.drawText(String.valueOf(axisYVal), lrMargin / 2 + xPos - trc.width() / 2, trc.height() / 2 + yPos, paint);
            yPos = yPos + Y10_step;
            axisYVal = axisYVal - 10;
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        width = right - left;
        height = (int) (mainContext.getResources().getDimension(R.dimen.shedule_height));
        lrMargin = width / 10;
        tbMargin = 15;

        if (minY_value == 0) minY_value = -20;
        if (maxY_value == 0) maxY_value = 20;

        sheduleMargin = (int) Functions.convertDpToPixel(50f, mainContext);
        stepWidth = minStepWidth = (width - sheduleMargin * 2) / 4;
        double allY = 0.0;
        // allY is the span in degrees the chart must fit. It is the whole range when that crosses
        // zero (-20 to 30 gives 50); otherwise it is only the farther bound.
        if (minY_value <= 0 && maxY_value >= 0) allY = maxY_value + minY_value * -1; // Дельта желаемых данных
        else {
            if (minY_value > 0) allY = maxY_value;
            if (maxY_value < 0) allY = minY_value;
        }
        // A span of 0 becomes 1 so the pixel step below is never a division by zero.
        if (allY == 0) allY = 1;

        // Шаг (в пикселах) для вывода значений (с учётом ВСЕЙ дельты)
        // At least 1 px, so the 10-degree lines in onDraw always move on.
        axisYStep = Math.max(1, (int) ((height - (tbMargin + sheduleMargin)) / allY));
        X0 = width / 2;
        // Zero sits maxY_value steps below the top margin. With a height of 400 px, sheduleMargin
        // of 150 px and a span of 50, the step is (400 - 165) / 50 = 4.7, cut to 4, so a maximum
        // of 30 puts zero at 30 * 4 + 15 = 135 px.
        Y0 = (int) maxY_value * axisYStep + tbMargin;
        // The items are bound in super.onLayout, after a setData, with the step of its range.
        if (adapter != null) adapter.axisYStep = axisYStep;
        super.onLayout(changed, left, top, right, bottom);
    }
}
