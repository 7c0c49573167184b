/*
 * Tells one OnStopEditingListener when editing ends: after any IME action, or when back is
 * released before the keyboard handles it. Neither path consumes the event, so the default
 * handling still happens.
 */
package helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that tells when editing ends: an IME action, or the keyboard closed by back.
 */
public class MyEditText extends EditText {

    public interface OnStopEditingListener {
        void onStopEditing(android.view.View _v);
    }

    private OnStopEditingListener onStopEditingListener;

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStopEditingListener(OnStopEditingListener _l) {
        onStopEditingListener = _l;
    }

    @Override
    public void onEditorAction(int actionCode) {
        super.onEditorAction(actionCode);
        // Fires for every action code, after the default handling has run.
        if (onStopEditingListener != null) onStopEditingListener.onStopEditing(this);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release is reported, so one back press gives one call, not two.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onStopEditingListener != null)
            onStopEditingListener.onStopEditing(this);
        // The default result is passed through, so back still closes the keyboard.
        return super.onKeyPreIme(keyCode, event);
    }
}
