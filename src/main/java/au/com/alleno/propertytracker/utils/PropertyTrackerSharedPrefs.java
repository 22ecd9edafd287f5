/*
 * Stores and reads the app's session id, token, registration flag and token-sent flag, each under
 * its own key in one preferences file named by PropertyTrackerConfig.PREF_IDENTIFIER, by
 * delegating to SharedPrefUtils. The string getters return null until the matching setter has run,
 * and the two flag getters return false until set.
 */
package au.com.alleno.propertytracker.utils;

import android.content.Context;

import au.com.alleno.propertytracker.PropertyTrackerConfig;
import au.com.prirerex.utils.SharedPrefUtils;

public class PropertyTrackerSharedPrefs {

    public static String getSessionId(Context context) {
        // Null when no session id has been stored yet.
        return SharedPrefUtils.getString(context, PropertyTrackerConfig.PREF_SESSION_ID, PropertyTrackerConfig.PREF_IDENTIFIER);
    }

    public static void setSessionId(Context context, String sessionId) {
        SharedPrefUtils.setValue(context, PropertyTrackerConfig.PREF_SESSION_ID, sessionId, PropertyTrackerConfig.PREF_IDENTIFIER);
    }

    public static String getToken(Context context) {
        return SharedPrefUtils.getString(context, PropertyTrackerConfig.PREF_TOKEN, PropertyTrackerConfig.PREF_IDENTIFIER);
    }

    public static void setToken(Context context, String token) {
        SharedPrefUtils.setValue(context, PropertyTrackerConfig.PREF_TOKEN, token, PropertyTrackerConfig.PREF_IDENTIFIER);
    }

    /**
     * Returns false when the key has never been written, because exists short-circuits before the
     * read; otherwise returns the stored flag.
     */
    public static boolean getRegistered(Context context) {
        return SharedPrefUtils.exists(context, PropertyTrackerConfig.PREF_ALLENO_REG_COMPLETE, PropertyTrackerConfig.PREF_IDENTIFIER) && SharedPrefUtils.getBoolean(context, PropertyTrackerConfig.PREF_ALLENO_REG_COMPLETE, PropertyTrackerConfig.PREF_IDENTIFIER);
    }

    public static void setRegistered(Context context, boolean value) {
        SharedPrefUtils.setBoolean(context, PropertyTrackerConfig.PREF_ALLENO_REG_COMPLETE, value, PropertyTrackerConfig.PREF_IDENTIFIER);
    }

    public static boolean getTokenRequestSentToServer(Context context) {
        return SharedPrefUtils.exists(context, PropertyTrackerConfig.PREF_SENT_TOKEN_TO_SERVER, PropertyTrackerConfig.PREF_IDENTIFIER) && SharedPrefUtils.getBoolean(context, PropertyTrackerConfig.PREF_SENT_TOKEN_TO_SERVER, PropertyTrackerConfig.PREF_IDENTIFIER);
    }

    /**
     * The boxed Boolean selects the boolean overload of setValue by unboxing, so a null value
     * throws NullPointerException.
     */
    public static void setTokenRequestSentToServer(Context context, Boolean value) {
        SharedPrefUtils.setValue(context, PropertyTrackerConfig.PREF_SENT_TOKEN_TO_SERVER, value, PropertyTrackerConfig.PREF_IDENTIFIER);
    }
}
