/*
 * A SeekBar whose maximum is one less than the number of labels, so each progress value is a step
 * index. setAdapter replaces the labels and rescales. onDraw spreads the labels evenly across the
 * padded width. The view listens to itself and forwards only changes made by the user to the
 * OnItemClickListener, with the step as both position and id; setSelection moves it silently.
 */
package helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A step slider with a label over each step. Moving it by hand reports the chosen step to the
 * item click listener.
 */
public class MyComboSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    private final List<String> items = new ArrayList<>();
    private AdapterView.OnItemClickListener onItemClickListener;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyComboSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // If another change listener is set from outside, it replaces this one and item reports
        // stop.
        setOnSeekBarChangeListener(this);
    }

    public void setAdapter(List<String> _items) {
        items.clear();
        items.addAll(_items);
        // Five labels give a maximum of 4 and steps 0 to 4; an empty list gives a maximum of 0.
        setMax(Math.max(items.size() - 1, 0));
        invalidate();
    }

    public int getCount() {
        return items.size();
    }

    public void setSelection(int _position) {
        // Progress set in code arrives with fromUser false, so no item report is sent.
        setProgress(_position);
    }

    public void enabled(boolean _enabled) {
        setEnabled(_enabled);
        // Only the label colour follows the state. Until this is first called the labels use
        // Paint's default black.
        labelPaint.setColor(_enabled ? 0xFF212121 : 0xFF9E9E9E);
        invalidate();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener _l) {
        onItemClickListener = _l;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The parent argument is null, so listeners must not use it.
        if (fromUser && onItemClickListener != null) onItemClickListener.onItemClick(null, this, progress, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        // With a padded width of 300 and four labels, the x centres are 0, 100, 200 and 300 plus
        // the left padding; a single label is centred. The baseline is the text size, so labels
        // sit along the top.
        for (int i = 0; i < items.size(); i++)
            canvas.drawText(items.get(i), getPaddingLeft() + (items.size() > 1 ? w * i / (items.size() - 1) : w / 2), labelPaint.getTextSize(), labelPaint);
    }
}
