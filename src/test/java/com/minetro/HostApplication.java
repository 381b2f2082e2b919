package com.minetro;

import android.provider.Settings;

/**
 * MyApplication as the host starts it (robolectric.properties): like every device, this one has an ANDROID_ID,
 * which Robolectric leaves unset (the app compares it with the server's device of the last sign-in).
 */
public class HostApplication extends MyApplication {

    public static final String ANDROID_ID = "5b2c1d0e7f3a9c41";

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        super.onCreate();
    }
}
