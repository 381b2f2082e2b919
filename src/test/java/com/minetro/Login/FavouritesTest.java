/*
 * Covers favourite places from two entry points. On the home screen, the pick-up star adds the
 * current pick-up to the user's favourites and a second tap removes it; both are checked against
 * the server's getfavourite list. In the second case the test walks home, then the favourites
 * list, then the add screen by building each activity from the intent the previous one started. It
 * passes each result back by hand with receiveResult, so every screen reacts as it would on
 * return.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.minetro.R;
import com.minetro.TestServer;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * C3: a pick-up starred on the home screen; C4: the favourites list and a favourite added to it.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    /**
     * Fetches the user's stored favourites from the server on every call, so each poll sees the
     * latest state.
     */
    private static JSONArray favourites(String userId) throws Exception {
        return TestServer.post("getfavourite", "user_id", userId).getJSONArray("data");
    }

    @Test
    public void theStarSavesThePickUpAsAFavouriteAndRemovesItAgain() throws Exception {
        HomeScreenActivityCustomer home = Customers.home("011000201");
        String id = home.iduser;

        // With no drop-off set, the drop-off star only shows the enter-drop toast.
        home.favourite_star_drop_off.performClick();
        assertEquals(home.getString(R.string.enter_drop), ShadowToast.getTextOfLatestToast());

        home.favourite_star_pick_up.performClick();
        // Waits for both the server row and the screen's place id, because the save completes
        // asynchronously.
        TestServer.waitFor(() -> favourites(id).length() == 1 && home.placeIdPickUp != null);
        assertEquals(home.pickUpLocation.getText().toString(), favourites(id).getJSONObject(0).getString("place_name"));
        // The saved latitude is the pick-up's, stored as a string.
        assertEquals("11.5637", favourites(id).getJSONObject(0).getString("lat"));

        home.favourite_star_pick_up.performClick();
        // Tapping the star a second time removes the favourite on the server.
        TestServer.waitFor(() -> favourites(id).length() == 0);
    }

    @Test
    public void aPlaceAddedOnAddFavouriteIsListedAndPicksUpFromTheList() throws Exception {
        HomeScreenActivityCustomer home = Customers.home("011000202");

        home.findViewById(R.id.relativelayout_favourite).performClick();
        Intent listIntent = shadowOf(home).getNextStartedActivity();
        Favourite_Activity list = Robolectric.buildActivity(Favourite_Activity.class, listIntent).setup().get();
        list.findViewById(R.id.add_location).performClick();
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        Add_Fav_Location_Activity add = Robolectric.buildActivity(Add_Fav_Location_Activity.class, addIntent).setup()
                .get();
        AutoCompleteTextView box = add.findViewById(R.id.autoCompletetextfav);
        box.setText("Russian");
        // Typing starts the place search, and waiting for the adapter to fill avoids choosing from
        // an empty list.
        TestServer.waitFor(() -> box.getAdapter().getCount() > 0);
        // Calls the item listener directly as if the first suggestion had been chosen, passing
        // position 0 and null views.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        TestServer.waitFor(() -> box.getText().toString().startsWith("Russian Market"));
        // Keeps the full chosen name, which can be longer than the typed prefix, to compare later
        // with the list row and the home screen.
        String name = box.getText().toString();
        add.findViewById(R.id.layout_save).performClick();
        TestServer.waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Returning the add screen's result to the list leads to exactly one listed row, which the
        // next lines wait for.
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        RecyclerView rows = list.findViewById(R.id.recyclerviewfav);
        TestServer.waitFor(() -> rows.getChildCount() == 1);
        assertEquals(name, ((TextView) rows.getChildAt(0).findViewById(R.id.searched_Place)).getText().toString());

        // Clicking the row sets the list's result, which is then passed to the home screen as its
        // new pick-up.
        rows.getChildAt(0).performClick();
        shadowOf(home).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(name, home.pickUpLocation.getText().toString());
        // The pick-up now carries the chosen place's latitude as well as its name.
        assertEquals("11.5442", home.pickUpLat.getText().toString());
    }
}
