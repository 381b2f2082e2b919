package com.minetro.Login;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A number wheel (hours, minutes, AM/PM of the ride time) that reports its current entry as text.
 */
public class NumberPickerView extends NumberPicker {

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The shown text of the current value: its displayed value where the wheel has some, else the number.
     */
    public String getContentByCurrValue() {
        String[] displayed = getDisplayedValues();
        if (displayed != null) {
            return displayed[getValue() - getMinValue()];
        }
        return String.valueOf(getValue());
    }
}
