package com.minetro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minetro.booking.DataBaseHelper;
import com.minetro.server.MinetroServer;

import java.util.concurrent.Callable;

/**
 * The replacement server, started once on free ports of this machine, with the app's settings pointed at it
 * before the app reads them; and waiting for the app's background work.
 */
public final class TestServer {

    private static MinetroServer server;

    private TestServer() {
    }

    public static synchronized MinetroServer get() {
        if (server == null) {
            server = MinetroServer.start();
            System.setProperty("minetro.server", server.restUrl());
            System.setProperty("minetro.socket", server.socketUrl());
            System.setProperty("minetro.maps", server.mapsUrl());
        }
        DataBaseHelper.dbHandler = null;
        return server;
    }

    /**
     * Runs the main looper until the condition holds (background requests post their results to it).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
