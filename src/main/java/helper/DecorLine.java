/*
 * Draws a connector line with a circle or half-circle outline at each end, horizontal when the
 * view is at least as wide as it is tall and vertical otherwise. onLayout fills in default sizes
 * from the view bounds and places the two end centres, and onDraw paints from those stored
 * coordinates. Values passed to init therefore need to be set before layout to affect the
 * geometry.
 */
package helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DecorLine extends View {
    String startText, endText;
    int bkColor, lineColor, circleColor, startTextColor, endTextColor;
    float x0, y0, x1, y1;
    float startMargin, endMargin;
    float strokeWidth;
    float radius;
    boolean startArc, endArc;

    /**
     * Stores style settings only. A zero radius or zero stroke width, or a margin of -1, means the
     * value is derived from the bounds at layout.
     */
    public void init(String _startText, String _endText, int _bkColor, int _lineColor, int _circleColor, int _startTextColor, int _endTextColor, float _startMargin, float _endMargin, float _strokeWidth, float _radius, boolean _startArc, boolean _endArc) {
        startText = _startText;
        endText = _endText;
        bkColor = _bkColor;
        lineColor = _lineColor;
        circleColor = _circleColor;
        startTextColor = _startTextColor;
        endTextColor = _endTextColor;
        strokeWidth = _strokeWidth;
        radius = _radius;
        startMargin = _startMargin;
        endMargin = _endMargin;
        startArc = _startArc;
        endArc = _endArc;
    }

    public DecorLine(Context context){
        super(context);
        // Defaults are a transparent background, sizes and margins derived at layout, and
        // half-circle outlines at both ends.
        init("", "", Color.parseColor("#00000000"), Color.parseColor("#dcdcdc"), Color.parseColor("#dcdcdc"), Color.parseColor("#BDBDBD"), Color.parseColor("#BDBDBD"), -1, -1, 0, 0, true, true);
    }

    public DecorLine(Context context, AttributeSet attrs){
        super(context, attrs);
        init("", "", Color.parseColor("#00000000"), Color.parseColor("#dcdcdc"), Color.parseColor("#dcdcdc"), Color.parseColor("#BDBDBD"), Color.parseColor("#BDBDBD"), -1, -1, 0, 0, true, true);
    }

    public DecorLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init("", "", Color.parseColor("#00000000"), Color.parseColor("#dcdcdc"), Color.parseColor("#dcdcdc"), Color.parseColor("#BDBDBD"), Color.parseColor("#BDBDBD"), -1, -1, 0, 0, true, true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom){
        int w = right - left;
        int h = bottom - top;
        // Uses integer division on the shorter side, so a 300x90 view gives radius 30 and stroke
        // width 11. Once set, these values are nonzero and later layouts do not recompute them.
        if (radius == 0) radius = Math.min(w, h) / 3;
        if (strokeWidth == 0) strokeWidth = Math.min(w, h) / 8;
        // The margin defaults to half the radius, so a radius of 30 places each circle 15 in from
        // its edge.
        if (startMargin == -1) startMargin = radius / 2;
        if (endMargin == -1) endMargin = radius / 2;

        // In the horizontal case with width 300, the start centre x is 30+15 = 45 and the end
        // centre x is 300-30-15 = 255, both at half height.
        if (w >= h) {
            x1 = x0 = radius + startMargin;
            y1 = y0 = h / 2;
            x1 = w - radius - endMargin;
        }
        else {
            y1 = y0 = radius + startMargin;
            x1 = x0 = w / 2;
            y1 = h - radius - endMargin;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(bkColor);
        Paint p = new Paint();

        //Init paint
        p.setColor(lineColor);
        // The stroke width sets both the line thickness and the arc outline thickness. The line
        // drawn below is shortened by the radius at each end so it stops at the circle edges, and
        // equal x coordinates mark the vertical layout.
        p.setStrokeWidth(strokeWidth);
        p.setStyle(Paint.Style.FILL);
        p.setDither(true);
        p.setAntiAlias(true);

        //Draw line
        if (x0 == x1) canvas.drawLine(x0, y0 + radius, x1, y1 - radius, p);
        else canvas.drawLine(x0 + radius, y0, x1 - radius, y1, p);

        //Draw circles
        p.setColor(circleColor);
        if (startArc) {
            p.setStyle(Paint.Style.STROKE);
            // Android measures arc angles clockwise from 3 o'clock, so this start arc is the side
            // facing the line: the lower half when vertical and the right half when horizontal.
            if (x0 == x1) canvas.drawArc(new RectF(x0 - radius, y0 - radius, x0 + radius, y0 + radius), 0, 180, false, p);
            else canvas.drawArc(new RectF(x0 - radius, y0 - radius, x0 + radius, y0 + radius), 270, 180, false, p);
        }
        else {
            // With the arc flag off, a filled disc in circleColor is drawn instead.
            p.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x0, y0, radius, p);
        }
        if (endArc) {
            p.setStyle(Paint.Style.STROKE);
            // End arcs also face the line: the upper half when vertical (180 to 360) and the left
            // half when horizontal (90 to 270).
            if (x0 == x1) canvas.drawArc(new RectF(x0 - radius, y1 - radius, x0 + radius, y1 + radius), 180, 180, false, p);
            else canvas.drawArc(new RectF(x1 - radius, y1 - radius, x1 + radius, y1 + radius), 90, 180, false, p);
        }
        else {
            p.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x1, y1, radius, p);
        }
    }
}
