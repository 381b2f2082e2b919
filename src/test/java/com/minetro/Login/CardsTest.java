/*
 * Drives the payment-card screens against the shared test server. In the first test, a signed-in
 * customer opens the card list, adds two cards, makes the second one the default and deletes the
 * first. Each add goes through addCard, which passes intents and results between the list, add and
 * type screens by hand with Robolectric shadows, because no real activity stack runs. The cards
 * helper reads the server's stored list, while row and text read the rows on screen, so each step
 * is checked in both places. A second test checks that the add screen stays open when the holder's
 * first name is missing.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.minetro.AppStart;
import com.minetro.R;
import com.minetro.TestServer;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * C20 and C21: a customer's payment cards, added with a type from the server's list and an expiry from the
 * month/year picker, then made the default and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    /**
     * Runs once for the class, before any test, so the shared server is reached through
     * TestServer.get() before the first sign-in uses it.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // the rows' texts are measured as on a device
    public void addedCardsAreListedSelectedAndDeleted() throws Exception {
        // The signed-in account's id is kept so that cards can ask the server for this customer's
        // stored list.
        String user = AppStart.signIn("customer", null).getString("id");
        Manage_card_Activity manage = Robolectric.buildActivity(Manage_card_Activity.class).setup().get();
        // With no cards yet, the list screen reports the empty state in a toast, so waiting for
        // that toast also means the first load is done before "+" is pressed.
        TestServer.waitFor(() -> "No card added on this account.".equals(ShadowToast.getTextOfLatestToast()));

        // One number is typed with spaces and the other without; the masked rows below show that
        // both forms are accepted.
        addCard(manage, 0, "4111 1111 1111 1111");
        addCard(manage, 1, "5555555555554444");
        TestServer.waitFor(() -> manage.recyclerview_manage.getChildCount() == 2);
        // Masking keeps only the last four digits, so "4111 1111 1111 1111" is shown as "XXXX XXXX
        // XXXX 1111".
        assertEquals("XXXX XXXX XXXX 1111", text(row(manage, 0), R.id.card_number));
        // The name in the row joins the first and last holder fields that addCard fills.
        assertEquals("Sok Dara", text(row(manage, 1), R.id.name));
        // The first card stored for the account is the server's default.
        assertEquals("yes", cards(user).getJSONObject(0).getString("default"));

        // A tap on the row's parent layout makes that card the default; the wait reads the server,
        // not the screen.
        row(manage, 1).findViewById(R.id.parent_layout).performClick();
        TestServer.waitFor(() -> "yes".equals(cards(user).getJSONObject(1).getString("default")));
        row(manage, 0).findViewById(R.id.delete_layout).performClick();
        // Deleting asks for confirmation in an alert dialog, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> manage.recyclerview_manage.getChildCount() == 1);
        // Once row 0 is gone, the only row left is the second card, ending in 4444.
        assertEquals("XXXX XXXX XXXX 4444", text(row(manage, 0), R.id.card_number));
        assertEquals(1, cards(user).length());
    }

    @Test
    public void cardWithoutTheHoldersFirstNameIsRefused() throws Exception {
        AppStart.signIn("customer", null);
        Add_card_Activity add = Robolectric.buildActivity(Add_card_Activity.class).setup().get();
        add.card_holder_last.setText("Sok");
        add.card_number.setText("4111111111111111");
        // Save is pressed with the first name left empty, which must be refused before any request
        // is sent.
        add.findViewById(R.id.layout_save).performClick();
        assertEquals(add.getString(R.string.validation_name_first), ShadowToast.getTextOfLatestToast());
        // A refused save only shows the toast and leaves the screen open.
        assertFalse(add.isFinishing());
    }

    /** Adds a card from the list's "+" with the card type at that row of the type list. */
    private static void addCard(Manage_card_Activity manage, int type, String number) throws Exception {
        // The list screen's "+" (view id delete_image) starts the add screen for a result.
        manage.findViewById(R.id.delete_image).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(manage).getNextStartedActivityForResult();
        // The add screen is built from the very intent the list started, so its result can be
        // routed back to the list at the end.
        Add_card_Activity add = Robolectric.buildActivity(Add_card_Activity.class, opened.intent).setup().get();

        add.findViewById(R.id.card_type_layout).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(add).getNextStartedActivityForResult();
        Select_Concern_Activity types = Robolectric.buildActivity(Select_Concern_Activity.class, asked.intent)
                .setup().get();
        // The type list is filled from the server, so the test waits until it has more rows than
        // the requested index; otherwise getChildAt(type) would return null.
        TestServer.waitFor(() -> types.recyclerview_concern.getChildCount() > type);
        types.recyclerview_concern.getChildAt(type).findViewById(R.id.parent_linearlayout).performClick();
        // Hands the chooser's result code and intent to the add screen, as the system would on
        // return.
        shadowOf(add).receiveResult(asked.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());

        add.card_holder_first.setText("Sok");
        add.card_holder_last.setText("Dara");
        add.card_number.setText(number);
        add.cvv_edit.setText("123");
        // The expiry field opens an alert dialog whose view holds two number pickers, month first
        // and year second.
        add.month_year.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup pickers = (ViewGroup) shadowOf(picker).getView();
        // Two years ahead of the current year keeps the expiry in the future whenever the test
        // runs; the field then reads "6/" followed by that year.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 2;
        ((NumberPicker) pickers.getChildAt(0)).setValue(6);
        ((NumberPicker) pickers.getChildAt(1)).setValue(year);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the positive button's handling finish before the field is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6/" + year, add.month_year.getText().toString());

        add.findViewById(R.id.layout_save).performClick();
        // A successful save finishes the add screen once the server has answered.
        TestServer.waitFor(add::isFinishing);
        assertEquals("Your card has been added", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Passes RESULT_OK back to the list screen, which then shows the new card.
        shadowOf(manage).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
    }

    private static JSONArray cards(String user) throws Exception {
        // Index 0 of the returned data array is the first card added, as the asserts on "default"
        // rely on.
        return TestServer.post("paypal_payment_manage_card", "user_id", user).getJSONArray("data");
    }

    /**
     * getChildAt returns only the views currently laid out in the list, indexed from the top.
     */
    private static View row(Manage_card_Activity manage, int position) {
        return manage.recyclerview_manage.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
