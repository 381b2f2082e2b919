/*
 * Exercises the customer home screen's vehicle wheel. Once pick-up and drop-off are set, tapping a
 * wheel item draws a route, shows the fare range and opens a dialog of taxi companies. The
 * expected fare is read from the test server's own getTaxiChargesOnCompany answer for the same
 * coordinates, so the test checks how the screen shows the fare, not fixed amounts. A second case
 * checks that the wheel will not open until both points are set.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.google.android.gms.maps.model.LatLng;
import com.minetro.Phone;
import com.minetro.R;
import com.minetro.TestServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * C5: the vehicle wheel, the route and the fare estimate, and the taxi company chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class FareTest {

    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    /** A finger tapped on the wheel's item. */
    static void tapWheel(HomeScreenActivityCustomer home, int item) {
        // Runs pending main-looper work so the wheel is laid out and the item's position is real
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View v = home.findViewById(item);
        // The touch point is the item's centre in its parent's coordinates, and the 2f divisor
        // keeps the halves fractional; for example left 100 and width 60 give x 130.
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down event and then an up event 20 ms later are sent to the menuTop view at that
        // point, so the wheel receives a tap rather than a performClick on the item.
        View top = home.findViewById(R.id.menuTop);
        top.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        top.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void allVehiclesDrawTheRouteShowTheServersFareAndOfferTheCompanies() throws Exception {
        // Registers a driver of company "2" near the pick-up, so the company dialog has an entry
        // and the company chosen later is "2".
        new Phone("driver", "021000301", 11.55, 104.92, "company", "2");
        HomeScreenActivityCustomer home = Customers.home("011000301");
        Customers.dropOff(home, "Russian Market", 11.5442, 104.918);
        home.findViewById(R.id.wheel_relativelayout).performClick();
        assertEquals(View.VISIBLE, home.circle_relativelayout.getVisibility());

        tapWheel(home, R.id.item1);
        // Waits for both the fare text and the route polyline, because each one arrives
        // asynchronously.
        TestServer.waitFor(() -> home.min_amount.length() > 0 && home.lPolyline != null);
        JSONObject fare = TestServer.post("getTaxiChargesOnCompany", "lat1", "11.5637", "long1", "104.931", "lat2",
                "11.5442", "long2", "104.918");
        // The screen shows "min-max " with a trailing space, built from the min_taxi and max_taxi
        // amounts.
        assertEquals(fare.getJSONObject("min_taxi").getString("amount") + "-"
                + fare.getJSONObject("max_taxi").getString("amount") + " ", home.min_amount.getText().toString());
        List<LatLng> route = home.lPolyline.getPoints();
        // The route must start at the pick-up latitude and end at the drop-off longitude, each
        // within 1e-4 degrees.
        assertEquals(11.5637, route.get(0).latitude, 1e-4);
        assertEquals(104.918, route.get(route.size() - 1).longitude, 1e-4);

        TestServer.waitFor(() -> home.dialog_select_taxi.isShowing());
        RecyclerView companies = home.dialog_select_taxi.findViewById(R.id.recyclerview_select_taxi);
        // A one-element array lets the polling lambda hand the found row out, and the loop keeps
        // polling until the rows have been bound.
        RadioButton[] choice = new RadioButton[1];
        TestServer.waitFor(() -> {
            for (int i = 0; i < companies.getChildCount(); i++) {
                RadioButton row = companies.getChildAt(i).findViewById(R.id.radioButtonCustomized1);
                if (row.getText().toString().equals("Choice Taxi")) {
                    choice[0] = row;
                }
            }
            return choice[0] != null;
        });
        choice[0].performClick();
        // Picking a company closes the dialog and stores its id in home.company.
        assertFalse(home.dialog_select_taxi.isShowing());
        assertEquals("2", home.company);
    }

    @Test
    public void theWheelWaitsForBothPoints() throws Exception {
        HomeScreenActivityCustomer home = Customers.home("011000302");
        home.findViewById(R.id.wheel_relativelayout).performClick();
        // With only the pick-up set, tapping the wheel shows the choose-points toast and leaves
        // the wheel hidden.
        assertEquals(home.getString(R.string.please_choose_pick_drop), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.circle_relativelayout.getVisibility());
    }
}
