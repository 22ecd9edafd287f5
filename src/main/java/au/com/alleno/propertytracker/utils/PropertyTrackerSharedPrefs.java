package au.com.alleno.propertytracker.utils;

import android.content.Context;

import au.com.prirerex.utils.SharedPrefUtils;

/**
 * Every value lives in the "PropertyTrackerSharedPreferences" file. The string getters return
 * null, and the boolean getters return false, until a value has been written.
 */
public class PropertyTrackerSharedPrefs {

    public static String getSessionId(Context context) {
        return SharedPrefUtils.getString(context, "PropertyTrackerSessionId", "PropertyTrackerSharedPreferences");
    }

    public static void setSessionId(Context context, String sessionId) {
        SharedPrefUtils.setValue(context, "PropertyTrackerSessionId", sessionId, "PropertyTrackerSharedPreferences");
    }

    public static String getToken(Context context) {
        return SharedPrefUtils.getString(context, "PropertyTrackerToken", "PropertyTrackerSharedPreferences");
    }

    public static void setToken(Context context, String token) {
        SharedPrefUtils.setValue(context, "PropertyTrackerToken", token, "PropertyTrackerSharedPreferences");
    }

    public static boolean getRegistered(Context context) {
        // Reads false until setRegistered has been called.
        return SharedPrefUtils.exists(context, "PropertyTrackerAlleNoRegistrationComplete", "PropertyTrackerSharedPreferences") && SharedPrefUtils.getBoolean(context, "PropertyTrackerAlleNoRegistrationComplete", "PropertyTrackerSharedPreferences");
    }

    public static void setRegistered(Context context, boolean value) {
        SharedPrefUtils.setBoolean(context, "PropertyTrackerAlleNoRegistrationComplete", value, "PropertyTrackerSharedPreferences");
    }

    public static boolean getTokenRequestSentToServer(Context context) {
        return SharedPrefUtils.exists(context, "PropertyTrackerTokenToServer", "PropertyTrackerSharedPreferences") && SharedPrefUtils.getBoolean(context, "PropertyTrackerTokenToServer", "PropertyTrackerSharedPreferences");
    }

    /**
     * value must not be null, because it is unboxed to call the boolean overload of setValue.
     */
    public static void setTokenRequestSentToServer(Context context, Boolean value) {
        SharedPrefUtils.setValue(context, "PropertyTrackerTokenToServer", value, "PropertyTrackerSharedPreferences");
    }
}
