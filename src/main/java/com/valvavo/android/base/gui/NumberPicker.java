/*
 * Builds a numeric spinner from two inflated NumberPickerButtons and an EditText, keeping the
 * value in current between the inclusive bounds minValue and maxValue. A click commits any typed
 * text and then steps by increment through changeValue, which wraps past either bound and notifies
 * the listener before redrawing the text. A long click sets the incrementing or decrementing flag
 * and posts a RepeatRunnable to the handler. That runnable keeps stepping until the button's
 * release clears the flag. Typed text is committed when the field loses focus, and parseValue
 * turns it back into a value, either by prefix match against displayedValues or as an integer.
 */
package com.valvavo.android.base.gui;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;

import java.util.Formatter;
import java.util.Locale;

/**
 * Number picker made of an increment button, a decrement button and an
 * editable text field.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener,
        View.OnFocusChangeListener, View.OnLongClickListener {

    static final char[] digits = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9'};
    /**
     * Pads to at least two digits; this single static instance reuses its buffers on every call,
     * so each result is overwritten by the next format.
     */
    public static final ValueFormatter defaultFormatter = new TwoDigitFormatter();
    /**
     * When non-null, entry i is shown for value minValue + i, so it needs maxValue - minValue + 1
     * entries for updateText to index every value in range.
     */
    String[] displayedValues;
    protected int current;
    /**
     * The value before the latest change, handed to the listener together with current.
     */
    protected int previous;
    /**
     * Set by onLongClick and cleared by the matching button's release; RepeatRunnable reads these
     * flags on every tick.
     */
    boolean incrementing;
    boolean decrementing;
    private OnValueChangeListener listener;
    private ValueFormatter formatter;
    private final Runnable repeater = new RepeatRunnable(this);
    /**
     * Milliseconds between repeated steps while a button is held, as passed to
     * Handler.postDelayed.
     */
    long repeatDelay = 300;
    protected int increment = 1;
    /**
     * Bound to the Looper of the thread that constructs the picker; the repeater is posted here.
     */
    final Handler handler;
    final InputFilter inputFilter;
    private NumberPickerButton incrementButton;
    private NumberPickerButton decrementButton;
    private final EditText editText;
    /**
     * Inclusive bounds: changeValue wraps around them, while setValueFromText rejects typed values
     * outside them.
     */
    protected int minValue;
    protected int maxValue;

    public NumberPicker(final Context p_context) {
        this(p_context, null);
    }

    public NumberPicker(final Context p_context, final AttributeSet p_attrs) {
        this(p_context, p_attrs, 0);
    }

    public NumberPicker(final Context p_context, final AttributeSet p_attrs,
                        final int p_defStyle) {
        super(p_context, p_attrs);
        setOrientation(LinearLayout.VERTICAL);

        final LayoutInflater inflater = (LayoutInflater) p_context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout adds the inflated children here, which is what lets the
        // findViewById calls below find the buttons and field.
        inflater.inflate(R.layout.number_picker, this, true);

        handler = new Handler();

        final InputFilter digitsFilter = new DigitsFilter(this);

        inputFilter = new RangeFilter(this);

        incrementButton = (NumberPickerButton) findViewById(R.id.increment);
        incrementButton.setOnClickListener(this);
        incrementButton.setOnLongClickListener(this);
        // Gives the button a way back to this picker so its release can stop the repeat.
        incrementButton.setPicker(this);

        decrementButton = (NumberPickerButton) findViewById(R.id.decrement);
        decrementButton.setOnClickListener(this);
        decrementButton.setOnLongClickListener(this);
        decrementButton.setPicker(this);

        editText = (EditText) findViewById(R.id.timepicker_input);
        editText.setOnFocusChangeListener(this);
        // setFilters replaces any filters the field had, so the digits filter is the only one
        // applied to typed input.
        editText.setFilters(new InputFilter[]{digitsFilter});
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        // Pushes a disabled state down to the children; setEnabled touches both buttons and the
        // field, so this must come after they are looked up.
        if (!isEnabled()) {
            setEnabled(false);
        }

        // Default bounds 0..200; current stays 0 and the text is not drawn until setRange or
        // setCurrent runs.
        this.minValue = 0;
        this.maxValue = 200;
    }


    @Override
    public void setEnabled(final boolean p_enabled) {
        super.setEnabled(p_enabled);
        incrementButton.setEnabled(p_enabled);
        decrementButton.setEnabled(p_enabled);
        editText.setEnabled(p_enabled);
    }

    /**
     * Resets current to p_start and redraws without notifying the listener.
     */
    public void setRange(final int p_start, final int p_end) {
        this.minValue = p_start;
        this.maxValue = p_end;
        this.current = p_start;
        updateText();
    }

    public void setIncrementSize(final int p_increment) {
        increment = p_increment;
    }

    /**
     * No range check and no listener call; with displayedValues set the value must lie in range or
     * updateText indexes outside the array.
     */
    public void setCurrent(final int p_current) {
        this.current = p_current;
        updateText();
    }

    public void setSpeed(final long p_speed) {
        repeatDelay = p_speed;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View p_v) {
        // Commits typed text first so the step starts from what the user entered: typed 42 with
        // increment 5 gives 47.
        commitText(editText);
        if (!editText.hasFocus()) {
            editText.requestFocus();
        }
        if (R.id.increment == p_v.getId()) {
            changeValue(current + increment);
        } else if (R.id.decrement == p_v.getId()) {
            changeValue(current - increment);
        }
    }

    private String formatValue(final int p_value) {
        return (formatter != null) ? formatter.format(p_value) : String
                .valueOf(p_value);
    }

    /**
     * Wraps instead of clamping: with bounds 0..200, 201 becomes 0 and -1 becomes 200; with
     * increment 5, a step from 198 to 203 lands on 0.
     */
    protected void changeValue(int p_value) {
        if (p_value > maxValue) {
            p_value = minValue;
        } else if (p_value < minValue) {
            p_value = maxValue;
        }
        // Saved before current is overwritten so the listener receives both the old and the new
        // value.
        previous = current;
        current = p_value;
        notifyListener();
        updateText();
    }

    protected void notifyListener() {
        if (listener != null) {
            listener.onValueChange(this, previous, current);
        }
    }

    protected void updateText() {
        if (displayedValues == null) {
            editText.setText(formatValue(current));
        } else {
            // Offsets by minValue: with minValue 5 and current 7 the text is displayedValues[2].
            editText.setText(displayedValues[current - minValue]);
        }
        // Puts the cursor after the last character so further typing appends.
        editText.setSelection(editText.getText().length());
    }

    /**
     * Out-of-range input leaves current unchanged and the redraw puts the current value back in
     * the field; the listener fires only when the value actually changes.
     */
    private void setValueFromText(final CharSequence p_text) {
        final int m_r = parseValue(p_text.toString());
        if (m_r >= minValue && m_r <= maxValue) {
            if (current != m_r) {
                previous = current;
                current = m_r;
                notifyListener();
            }
        }
        updateText();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.View.OnFocusChangeListener#onFocusChange(android.view.View,
     * boolean)
     */
    @Override
    public void onFocusChange(final View p_v, final boolean p_focus) {
        // Leaving the field is what commits a typed value.
        if (!p_focus) {
            commitText(p_v);
        }
    }

    private void commitText(final View p_v) {
        final String m_t = String.valueOf(((TextView) p_v).getText());
        // An emptied field simply shows the current value again instead of being parsed.
        if ("".equals(m_t)) {
            updateText();
        } else {
            setValueFromText(m_t);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
     */
    @Override
    public boolean onLongClick(final View p_v) {
        // Clearing focus triggers onFocusChange with false, committing typed text before the
        // repeat starts stepping.
        editText.clearFocus();
        if (R.id.increment == p_v.getId()) {
            incrementing = true;
            // The first step runs on the handler's next turn; later ones wait repeatDelay each.
            handler.post(repeater);
        } else if (R.id.decrement == p_v.getId()) {
            decrementing = true;
            handler.post(repeater);
        }
        // Returning true consumes the long press, so the release does not also fire onClick and
        // add an extra step.
        return true;
    }

    /**
     * The repeater sees the cleared flag on its next run and stops reposting itself.
     */
    public void stopIncrementing() {
        incrementing = false;
    }

    public void stopDecrementing() {
        decrementing = false;
    }

    int parseValue(final String p_text) {
        if (displayedValues != null) {
            for (int i = 0; i < displayedValues.length; i++) {
                // Case-insensitive prefix match, first hit wins: with {"Jan", "Feb", "Mar"} and
                // minValue 1, "fe" returns 2.
                if (displayedValues[i].toLowerCase(Locale.US).startsWith(
                        p_text.toLowerCase(Locale.US)))
                    return i + minValue;
            }
            // Text matching no label is tried as a number, and anything non-numeric falls back to
            // minValue.
            try {
                return Integer.parseInt(p_text);
            } catch (final NumberFormatException m_e) {
                return minValue;
            }
        } else {
            return Integer.parseInt(p_text);
        }
    }

    public int getCurrent() {
        try {
            // Reads the field's text straight into current without a range check or listener call;
            // non-numeric text returns 0 and leaves current as it was.
            current = Integer.parseInt(String.valueOf(((TextView) findViewById(R.id.timepicker_input)).getText()));
        } catch (final NumberFormatException m_nfe) {
            return 0;
        }
        return current;
    }

    /**
     * Formats values with %02d: 7 gives "07", 123 stays "123".
     */
    private static final class TwoDigitFormatter implements ValueFormatter {
        final StringBuilder builder = new StringBuilder();

        // Two Digit formatter
        final Formatter formatter = new Formatter(builder);

        final Object[] args = new Object[1];

        @Override
        public String format(final int p_value) {
            args[0] = p_value;
            // Emptying the shared builder makes the result hold only this value, since
            // formatter.toString returns the builder's contents.
            builder.delete(0, builder.length());
            formatter.format("%02d", args);
            return formatter.toString();
        }
    }

}
