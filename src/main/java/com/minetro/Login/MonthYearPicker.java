/*
 * The constructor builds a month wheel and a year wheel, build places them side by side in an
 * AlertDialog, and the caller reads the chosen values once a button fires. build must run before
 * show, since the dialog is only made there.
 */
package com.minetro.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.minetro.R;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * A dialog that picks a month and a year, from the given first year to twenty years after this one.
 */
public class MonthYearPicker {

    /** The months as the callers compare them (the same literals, so that "==" holds too). */
    private static final String[] MONTHS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
    private final Activity activity;
    private final NumberPicker monthPicker;
    private final NumberPicker yearPicker;
    private AlertDialog dialog;

    public MonthYearPicker(Activity activity, int firstYear) {
        this.activity = activity;
        Calendar today = Calendar.getInstance();
        monthPicker = new NumberPicker(activity);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // getShortMonths gives thirteen entries, the last one empty in the Gregorian calendar, so
        // only the first twelve are kept to match the wheel's twelve values.
        monthPicker.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
        // Calendar.MONTH counts from 0, so March (2) becomes wheel value 3.
        monthPicker.setValue(today.get(Calendar.MONTH) + 1);
        yearPicker = new NumberPicker(activity);
        yearPicker.setMinValue(firstYear);
        yearPicker.setMaxValue(today.get(Calendar.YEAR) + 20);
        // A first year after the current one starts the wheel on that first year instead of on
        // today's year.
        yearPicker.setValue(Math.max(firstYear, today.get(Calendar.YEAR)));
    }

    public void build(DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Weight 1 with width 0 gives each wheel half of the row.
        layout.addView(monthPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(yearPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setPositiveButton(activity.getResources().getString(R.string.confirm_button), positive)
                .setNegativeButton(activity.getResources().getString(R.string.negative_button_text), negative)
                .create();
    }

    public void show() {
        dialog.show();
    }

    /**
     * The chosen month as its number, "1" to "12".
     */
    public String getSelectedMonthName() {
        // Wheel value 3 reads MONTHS[2], which is "3".
        return MONTHS[monthPicker.getValue() - 1];
    }

    public int getSelectedYear() {
        return yearPicker.getValue();
    }
}
