// Stand-in for Google Maps' Marker: a titled icon at a position, drawn by the stand-in map.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> owner;
    private final Runnable redraw;

    public Marker(MarkerOptions options, List<Marker> owner, Runnable redraw) {
        this.options = options;
        this.owner = owner;
        this.redraw = redraw;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public boolean isVisible() {
        return options.visible;
    }

    public void setVisible(boolean visible) {
        options.visible = visible;
        redraw.run();
    }

    public void remove() {
        owner.remove(this);
        redraw.run();
    }

    /** The marker's spot on the screen when its position lies at pt. */
    public Rect bounds(Point pt) {
        Bitmap b = options.icon.bitmap;
        int w = b != null ? b.getWidth() : 40, h = b != null ? b.getHeight() : 40;
        int left = pt.x - Math.round(w * options.anchorU), top = pt.y - Math.round(h * options.anchorV);
        return new Rect(left, top, left + w, top + h);
    }

    public void draw(Canvas canvas, Point pt) {
        Rect r = bounds(pt);
        if (options.icon.bitmap != null) {
            canvas.drawBitmap(options.icon.bitmap, r.left, r.top, null);
        } else {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(Color.HSVToColor(new float[]{options.icon.hue, 1f, 0.9f}));
            // With no bitmap, a filled circle of the hue is drawn where the real map shows its
            // pin-shaped default marker.
            canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2f, p);
        }
    }
}
