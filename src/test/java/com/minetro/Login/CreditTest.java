/*
 * Tests the customer's TEN credit screen and its monthly history. One test adds 8,000 to a new
 * customer's credit, then checks the balance, the list rows and the history count for the current
 * month. It then picks last month in the month/year dialog and expects an empty history with a
 * toast. The text helper reads one row's field in a recycler view.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.minetro.AppStart;
import com.minetro.R;
import com.minetro.TestServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * L7: the TEN credit of a customer (the welcome credit and an admin's top-up) and its history by month.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditTest {

    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Test
    public void creditAndItsHistoryByMonth() throws Exception {
        JSONObject customer = AppStart.signIn("customer", null);
        // The top-up is added on the server before the screen opens, so the first load already
        // includes it.
        TestServer.get().addCredit(customer.getString("id"), 8000);
        Ten_Credit_Activity credit = Robolectric.buildActivity(Ten_Credit_Activity.class).setup().get();
        // Two rows are expected: the welcome credit and this top-up.
        TestServer.waitFor(() -> credit.recyclerview.getChildCount() == 2);
        // The two fields agree at 4,000 KHR per credit shown: 28,000 / 7 = 4,000. The total is
        // 20,000 of welcome credit plus the 8,000 top-up.
        assertEquals("7", credit.points_text.getText().toString());
        assertEquals("28,000", credit.khr_points.getText().toString());
        // Row 0 is the newest entry, the top-up, dated "Today".
        assertEquals("You have received 8,000 credits", text(credit.recyclerview, 0, R.id.row_text1));
        assertEquals("Today", text(credit.recyclerview, 0, R.id.row_text2));

        credit.balance_history_btn.performClick();
        Intent open = shadowOf(credit).getNextStartedActivity();
        Balance_History_View_Activity history = Robolectric.buildActivity(Balance_History_View_Activity.class, open)
                .setup().get();
        // "(2)" counts the current month's two entries.
        TestServer.waitFor(() -> "(2)".equals(history.count_text.getText().toString()));
        assertEquals("You have 28,000 credits in your account", history.amount_balance.getText().toString());

        history.month_year.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup pickers = (ViewGroup) shadowOf(picker).getView();
        Calendar lastMonth = Calendar.getInstance();
        // Calendar.add rolls the year as well, so a January run picks December of the year before.
        lastMonth.add(Calendar.MONTH, -1);
        ((NumberPicker) pickers.getChildAt(0)).setValue(lastMonth.get(Calendar.MONTH) + 1);
        ((NumberPicker) pickers.getChildAt(1)).setValue(lastMonth.get(Calendar.YEAR));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Last month has no entries, so the count drops to "(0)".
        TestServer.waitFor(() -> "(0)".equals(history.count_text.getText().toString()));
        // The header shows the English month name and the year that were picked.
        assertEquals(lastMonth.getDisplayName(Calendar.MONTH, Calendar.LONG, java.util.Locale.ENGLISH) + " "
                + lastMonth.get(Calendar.YEAR), history.month_year.getText().toString());
        assertEquals(history.getString(R.string.credit_not), ShadowToast.getTextOfLatestToast());
    }

    private static String text(android.support.v7.widget.RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
