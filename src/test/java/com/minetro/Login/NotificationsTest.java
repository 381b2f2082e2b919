/*
 * Tests the notification inbox of a customer who has a welcome notice and one from a paid ride.
 * inbox() signs in, runs a completed ride and waits for both rows, with the ride notice at index 0
 * and the welcome at 1. One test swipes rows to mark the welcome read and delete the ride notice,
 * checking both the screen and the server's list through stored(). The other opens the ride
 * notice's detail and deletes it there, then returns the result so the list reloads with only the
 * welcome.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.minetro.AppStart;
import com.minetro.Phone;
import com.minetro.R;
import com.minetro.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * L6: the notifications of a customer who has signed up (welcome) and paid a ride, newest first, still there
 * when the user comes back to them.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Holds the id of the customer signed in by inbox(); stored() reads this user's notifications,
     * so inbox() must run first.
     */
    private String user;

    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Test
    public void swipedRowIsMarkedReadOrDeleted() throws Exception {
        ActivityController<Notification_Activity> inbox = inbox();
        // Walking the controller through stop and restart checks that the listed rows survive the
        // user coming back.
        inbox.pause().stop().restart().start().resume();  // the user leaves and comes back
        Notification_Activity screen = inbox.get();
        RecyclerView list = screen.recyclerview_notification;
        assertEquals(2, list.getAdapter().getItemCount());
        View welcome = list.getChildAt(1);
        ((SwipeLayout) welcome.findViewById(R.id.swipe)).open(false);
        // Opening the swipe reveals the row's buttons, and tapping Read_Unread marks it read on
        // the server and in the screen's list.
        welcome.findViewById(R.id.Read_Unread).performClick();
        TestServer.waitFor(() -> "read".equals(stored().getJSONObject(1).getString("nt_status"))
                && "read".equals(screen.Notification_list.get(1).getString("nt_status")));  // the answer arrived
        // Idles so the adapter rebinds the row with its read style before the colour is checked.
        shadowOf(Looper.getMainLooper()).idle();
        TextView welcomeText = list.getChildAt(1).findViewById(R.id.notification_text);
        // A read row's text is drawn in light grey.
        assertEquals(list.getContext().getColor(R.color.light_grey), welcomeText.getCurrentTextColor());

        View paid = list.getChildAt(0);
        ((SwipeLayout) paid.findViewById(R.id.swipe)).open(false);
        // Deleting the ride notice must leave the welcome as the only row, both on screen and on
        // the server.
        paid.findViewById(R.id.delete_notification).performClick();
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(list.getContext().getString(R.string.notification_remove), ShadowToast.getTextOfLatestToast());
        // Idles so the remaining row is rebound at position 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(list.getChildAt(0)).startsWith("Welcome to Minetro"));
        assertEquals(1, stored().length());
        assertTrue(stored().getJSONObject(0).getString("notification").startsWith("Welcome to Minetro"));
    }

    @Test
    public void openedNotificationShowsItsDetailAndCanBeDeletedThere() throws Exception {
        ActivityController<Notification_Activity> inbox = inbox();
        RecyclerView list = inbox.get().recyclerview_notification;
        // Tapping the row starts the detail for a result, and the inbox is then paused and stopped
        // as it would be when covered by the detail.
        list.getChildAt(0).findViewById(R.id.parent_linearlayout).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(inbox.get()).getNextStartedActivityForResult();
        inbox.pause().stop();

        Notification_Detail_Activity detail = Robolectric.buildActivity(Notification_Detail_Activity.class,
                asked.intent).setup().get();
        // The detail loads its text into a WebView, so the test waits until loadDataWithBaseURL
        // has been called.
        TestServer.waitFor(() -> shadowOf(detail.webview).getLastLoadDataWithBaseURL() != null);
        // The ride notice's body contains a paragraph ending in " km.".
        assertTrue(shadowOf(detail.webview).getLastLoadDataWithBaseURL().data.contains(" km.</p>"));
        // Opening the detail marks the notification read on the server.
        assertEquals("read", stored().getJSONObject(0).getString("nt_status"));
        detail.findViewById(R.id.delete_image).performClick();
        TestServer.waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        shadowOf(inbox.get()).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        // Restarting and resuming the inbox after the result lets it reload; the test polls both
        // the adapter count and the laid-out children.
        inbox.restart().resume();
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertTrue(text(list.getChildAt(0)).startsWith("Welcome to Minetro"));
        assertEquals(1, stored().length());
    }

    /** The inbox of a customer with two notifications, both listed. */
    private ActivityController<Notification_Activity> inbox() throws Exception {
        JSONObject customer = AppStart.signIn("customer", null);
        Phone driver = new Phone("driver", null, Phone.PICK_LAT, Phone.PICK_LNG);
        user = customer.getString("id");
        driver.ride(customer, true);
        ActivityController<Notification_Activity> inbox = Robolectric.buildActivity(Notification_Activity.class)
                .setup();
        RecyclerView list = inbox.get().recyclerview_notification;
        TestServer.waitFor(() -> list.getChildCount() == 2);
        return inbox;
    }

    /**
     * Reads page 1 of the user's notifications from the server, and its indices line up with the
     * screen's rows in the checks above.
     */
    private JSONArray stored() throws Exception {
        return TestServer.post("notification_list", "user_id", user, "page", 1).getJSONArray("data");
    }

    /**
     * Reads a row's notification_text as a string.
     */
    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.notification_text)).getText().toString();
    }
}
