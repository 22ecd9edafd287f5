package au.com.alleno.propertytracker.controllers;

import android.content.Context;

import au.com.alleno.propertytracker.PropertyTrackerConfig;
import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;

import java.util.HashMap;

/**
 * Base of the controllers: the API constants, the JSON headers every request sends, and the
 * session kept after logging in.
 */
public class PropertyTrackerController extends PropertyTrackerConfig {

    public static final HashMap<String, String> headers = new HashMap<String, String>();

    static {
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("Accept", "*/*");
        headers.put("Accept-Encoding", "gzip, deflate");
    }

    /**
     * Stores the session, so every later request is made for it.
     */
    public static void login(Context context, String SessionID) {
        PropertyTrackerSharedPrefs.setSessionId(context, SessionID);
    }
}
