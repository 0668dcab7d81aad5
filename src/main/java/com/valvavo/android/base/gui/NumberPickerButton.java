/*
 * Stops a NumberPicker's held-button repeat when the press ends. The button watches touch and
 * trackball releases or cancels, and key-up of the center or enter key. Each of these calls the
 * picker's stop method matching this button's id. Every event is still passed to the ImageButton
 * handlers, so normal click and long-click handling is unchanged.
 */
package com.valvavo.android.base.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.valvavo.android.R;

/**
 * This class is a custom ImageButton for the NumberPicker.
 */
public class NumberPickerButton extends ImageButton {

    /**
     * Must be set through setPicker before any release event arrives, because stopRepeat
     * dereferences it.
     */
    private NumberPicker picker;


    public NumberPickerButton(final Context context, final AttributeSet attrs,
                              final int defStyle) {
        super(context, attrs, defStyle);
    }


    public NumberPickerButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }


    public NumberPickerButton(final Context p_context) {
        super(p_context);
    }


    public void setPicker(NumberPicker p_picker) {
        this.picker = p_picker;
    }


    @Override
    public boolean onTouchEvent(MotionEvent p_event) {
        // The flag is cleared before the default handling runs, and the default result is returned
        // so click and long-click detection still work.
        handleRelease(p_event);
        return super.onTouchEvent(p_event);
    }


    @Override
    public boolean onTrackballEvent(MotionEvent p_event) {
        handleRelease(p_event);
        return super.onTrackballEvent(p_event);
    }


    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only center and enter key-ups end a repeat; other keys go straight to the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                stopRepeat();
        }
        return super.onKeyUp(keyCode, event);
    }


    private void handleRelease(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                stopRepeat();
        }
    }


    private void stopRepeat() {
        // Chooses by this button's id; a button with neither id stops nothing.
        if (R.id.increment == this.getId()) {
            picker.stopIncrementing();
        } else if (R.id.decrement == this.getId()) {
            picker.stopDecrementing();
        }
    }

}
