/*
 * Checks a customer's home screen at the Royal Palace pin. A driver's phone is put online near the
 * pin first. Customers.home then signs in a new customer, who should see the reverse-geocoded
 * address, the camera on the pin, the driver's marker and an unread notification counted in the
 * drawer.
 */
package com.minetro.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.minetro.Phone;
import com.minetro.R;
import com.minetro.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * C1: the customer's home locates them, shows the cars near the pin and refreshes the account.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerHomeTest {

    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Test
    public void homeLocatesTheCustomerShowsNearbyCarsAndRefreshesTheAccount() throws Exception {
        // The driver stands 0.0025 degrees north of the customer's pin (11.5662 − 11.5637). The
        // marker expected for this car type is premium_driver.
        new Phone("driver", "021000001", 11.5662, 104.9301, "car_type", "2", "company", "1");
        HomeScreenActivityCustomer home = Customers.home("011000001");
        // The address is found from the pin, so only the leading place name is asserted.
        assertTrue(home.pickUpLocation.getText().toString().startsWith("Royal Palace, "));
        assertEquals("11.5637", home.pickUpLat.getText().toString());
        assertEquals(11.5637, home.googleMap.getCameraPosition().target.latitude, 1e-9);
        // The driver's marker is matched by both its icon and its exact latitude, since other
        // markers may share the map.
        TestServer.waitFor(() -> home.googleMap.getMarkers().stream().anyMatch(m -> m.getIconResource()
                == R.drawable.premium_driver && m.getPosition().latitude == 11.5662));

        // The unread count is fetched after the screen opens, so the test waits for it.
        TestServer.waitFor(() -> home.unreadNotify == 1);
        home.findViewById(R.id.navigation).performClick();
        // Opening the drawer shows the notification row with that count.
        assertEquals(View.VISIBLE, home.findViewById(R.id.notify_slide_layout).getVisibility());
        assertEquals("1", ((TextView) home.findViewById(R.id.notify_slide_count)).getText().toString());
    }
}
