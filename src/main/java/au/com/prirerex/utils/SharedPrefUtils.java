/*
 * Wraps Android SharedPreferences in static calls: every method opens the file named by
 * prefIdentifier in MODE_PRIVATE and reads or writes one key. Readers give fixed defaults for
 * missing keys (null, 0, false); writers use apply(), which updates memory at once and writes to
 * disk in the background, so a read right after a set sees the new value.
 */
package au.com.prirerex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtils {

public static String getString(Context context, String preferenceName, String prefIdentifier)
{
    SharedPreferences sharedPreferences = context.getSharedPreferences(prefIdentifier, Context.MODE_PRIVATE);
    // A key stored with a different type, such as a boolean, makes this throw ClassCastException;
    // the same holds for getInt and getBoolean.
    return sharedPreferences.getString(preferenceName,null);
}

    public static int getInt(Context context, String preferenceName, String prefIdentifier)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefIdentifier, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(preferenceName, 0);
    }

    public static boolean exists(Context context, String preferenceName, String prefIdentifier)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefIdentifier, Context.MODE_PRIVATE);
        // Tells a stored false or 0 apart from a missing key, which the typed getters cannot do.
        return sharedPreferences.contains(preferenceName);
    }

    public static boolean getBoolean(Context context, String preferenceName, String prefIdentifier)
    {
        // Missing keys read as false.
        boolean defaultValue = false;
        return getBoolean(context, preferenceName, prefIdentifier, defaultValue);
    }

    public static boolean getBoolean(Context context, String preferenceName, String prefIdentifier, boolean defaultValue)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefIdentifier, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(preferenceName, defaultValue);
    }

    public static void setBoolean(Context context, String preferenceName, boolean value, String prefIdentifier)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefIdentifier, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putBoolean(preferenceName, value);
        sharedPreferencesEditor.apply();
    }

    /**
     * Passing null as value removes the key, after which getString returns null again.
     */
    public static void setValue(Context context, String preferenceName, String value, String prefIdentifier)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefIdentifier, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putString(preferenceName, value);
        sharedPreferencesEditor.apply();
    }

    public static void setInt(Context context, String preferenceName, int value, String prefIdentifier)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefIdentifier, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putInt(preferenceName, value);
        sharedPreferencesEditor.apply();
    }

    /**
     * Same effect as setBoolean; this overload is chosen when a caller passes a boolean or Boolean
     * to setValue.
     */
    public static void setValue(Context context, String preferenceName, boolean value, String prefIdentifier)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefIdentifier, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putBoolean(preferenceName, value);
        sharedPreferencesEditor.apply();
    }
}
