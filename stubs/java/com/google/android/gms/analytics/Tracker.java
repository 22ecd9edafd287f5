/*
 * Stand-in for Google Play services' analytics Tracker: each hit is written to the log under the
 * tag "Tracker" (its type and screen name) instead of being sent to Google.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private final Map<String, String> fields = new HashMap<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        Log.i("Tracker", trackingId + " " + hit.get("&t") + ": " + hit.get("&cd"));
    }
}
