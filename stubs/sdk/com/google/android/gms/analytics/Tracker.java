// Stand-in for Google Analytics (not served here): keeps the last hit in memory and sends nothing.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class Tracker {
    private String screenName;
    private Map<String, String> lastHit;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        lastHit = new HashMap<>(hit);
        if (screenName != null) {
            lastHit.put("&cd", screenName);
        }
    }

    @Override
    public String toString() {
        return "Tracker{lastHit=" + lastHit + "}";
    }
}
