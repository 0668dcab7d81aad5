/*
 * Runs on the picker's handler and reposts itself after repeatDelay for as long as one of the
 * picker's repeat flags stays set.
 */
package com.valvavo.android.base.gui;

// Keeps stepping the picker while a button is held down
class RepeatRunnable implements Runnable {
    final NumberPicker picker;

    RepeatRunnable(NumberPicker p_picker) {
        this.picker = p_picker;
    }

    @Override
    public void run() {
        // Incrementing is checked first; once both flags are false nothing is reposted and the
        // loop ends.
        if (picker.incrementing) {
            picker.changeValue(picker.current + picker.increment);
            picker.handler.postDelayed(this, picker.repeatDelay);
        } else if (picker.decrementing) {
            picker.changeValue(picker.current - picker.increment);
            picker.handler.postDelayed(this, picker.repeatDelay);
        }
    }
}
