/*
 * Forwards each GPS status broadcast to the single static listener, with whether GPS is enabled
 * read fresh from NetworkUtill at that moment; with no listener set, the broadcast is only logged.
 */
package com.minetro.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minetro.util.CommonUtill;
import com.minetro.util.NetworkUtill;

/**
 * Detect and listen GPS status
 */
public class GPSStatusReceiver extends BroadcastReceiver {

    public static GPSStatusListener gpsStatusListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        CommonUtill.print("GPSStatusReceiver ==");
        if (gpsStatusListener != null) {
            gpsStatusListener.onGPSStatusChanged(NetworkUtill.isGPSEnabled(context));
        }
    }

    public interface GPSStatusListener {
        void onGPSStatusChanged(boolean isGPSEnabled);
    }


}
