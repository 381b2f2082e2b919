/*
 * Adds no behaviour to RadioButton; the three constructors let it be made in code or inflated from
 * a layout, which uses the attribute-set one.
 */
package com.minetro.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * The app's RadioButton, as the layouts name it.
 */
public class CustomRadioButton extends RadioButton {

    public CustomRadioButton(Context context) {
        super(context);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
