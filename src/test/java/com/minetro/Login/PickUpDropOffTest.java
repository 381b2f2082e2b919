/*
 * Checks how a customer's home screen fills in its pick-up and drop-off: by dragging the map, by
 * choosing a place-search suggestion and by choosing a saved favourite. Each test gets a signed-in
 * home screen from the Customers helper. It opens the drop-off search as a separate activity built
 * from the started intent. It then hands that activity's result back to the home screen with
 * receiveResult, because Robolectric does not route results between activities.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;

import com.minetro.R;
import com.minetro.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * C2: pick-up and drop-off set by the pin, by a place search and from the favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class PickUpDropOffTest {

    /**
     * Calling get once before the tests makes sure the shared test server is running before any
     * screen talks to it.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    /** A finger dragged over the map by the given pixels. */
    static void drag(HomeScreenActivityCustomer home, float dx, float dy) {
        // Sends a down, a move and an up event 50 ms apart to the touch overlay, starting from the
        // fixed point (300, 300), so the gesture moves exactly dx, dy pixels; all three events
        // share one down time, as a single gesture must.
        View touch = home.findViewById(R.id.touchView);
        long t = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300 + dx, 300 + dy, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
    }

    @Test
    public void thePinSetsThePickUpAndASearchSetsTheDropOff() throws Exception {
        HomeScreenActivityCustomer home = Customers.home("011000101");

        // Moving the camera changes the pick-up, so the test reads the camera target rather than a
        // fixed latitude, then waits for the address lookup to name the place.
        drag(home, 363, 582);
        double lat = home.googleMap.getCameraPosition().target.latitude;
        TestServer.waitFor(() -> home.pickUpLocation.getText().toString().startsWith("Wat Phnom, "));
        // The stored latitude must equal the camera target's latitude as printed by
        // String.valueOf, so any rounding in the app would fail here.
        assertEquals(String.valueOf(lat), home.pickUpLat.getText().toString());

        home.findViewById(R.id.rlDropOff).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        DropOff dropOff = Robolectric.buildActivity(DropOff.class, search).setup().get();
        AutoCompleteTextView box = dropOff.findViewById(R.id.autoCompletetextViewDropOff);
        // Focus comes first so that the text change runs the autocomplete filter that queries the
        // server.
        box.requestFocus();
        box.setText("Central Market");
        TestServer.waitFor(() -> box.getAdapter().getCount() > 0);
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The chosen place is handled asynchronously, so the test waits for the search screen to
        // finish before reading its result.
        TestServer.waitFor(dropOff::isFinishing);
        shadowOf(home).receiveResult(search, shadowOf(dropOff).getResultCode(), shadowOf(dropOff).getResultIntent());
        assertEquals("Central Market", home.DropOffLocation.getText().toString());
        assertEquals("11.5696", home.dropOffLat.getText().toString());
        // The payment tab shows once both pick-up and drop-off are set.
        assertEquals(View.VISIBLE, home.cash_tab.getVisibility());
    }

    @Test
    public void aFavouriteChosenOnTheSearchScreenBecomesTheStarredDropOff() throws Exception {
        HomeScreenActivityCustomer home = Customers.home("011000102");
        // The favourite is stored on the server before the search screen opens, so its list loads
        // this one entry.
        TestServer.post("favourite", "user_id", home.iduser, "place_name", "Home", "place_add", "Home", "lat",
                "11.5442", "long", "104.918");

        home.findViewById(R.id.rlDropOff).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        DropOff dropOff = Robolectric.buildActivity(DropOff.class, search).setup().get();
        RecyclerView list = dropOff.findViewById(R.id.recyclerviewPickUp);
        // Waiting for exactly one row shows the list holds only this user's favourite.
        TestServer.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        shadowOf(home).receiveResult(search, shadowOf(dropOff).getResultCode(), shadowOf(dropOff).getResultIntent());
        assertEquals("Home", home.DropOffLocation.getText().toString());
        assertEquals("11.5442", home.dropOffLat.getText().toString());
        // The resource the star drawable was created from shows the drop-off is marked as a
        // favourite.
        assertEquals(R.drawable.favourite_star_filled, shadowOf(home.favourite_star_drop_off.getDrawable())
                .getCreatedFromResId());
    }
}
