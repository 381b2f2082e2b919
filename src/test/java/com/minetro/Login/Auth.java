package com.minetro.Login;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.minetro.R;
import com.minetro.TestServer;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;

/**
 * What the sign-in and sign-up tests share: the server, the app as installed, and the login screen.
 */
abstract class Auth {

    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    static LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The view of a login or sign-up screen's tab: 0 customer, 1 driver. */
    static View tab(FragmentActivity screen, int index) {
        return screen.getSupportFragmentManager().getFragments().get(index).getView();
    }

    /** Types the login and password into a login tab and taps its button. */
    static void signIn(View tab, int passwordId, String login, String password) {
        ((EditText) tab.findViewById(R.id.customer_email)).setText(login);
        ((EditText) tab.findViewById(passwordId)).setText(password);
        tab.findViewById(R.id.btn_login).performClick();
    }
}
