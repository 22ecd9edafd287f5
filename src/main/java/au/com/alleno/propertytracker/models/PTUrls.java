/*
 * Builds web app links from the branding portal URL, a configured path and the stored session ID.
 */
package au.com.alleno.propertytracker.models;

import android.content.Context;

import au.com.alleno.propertytracker.MainActivity;
import au.com.alleno.propertytracker.PropertyTrackerConfig;
import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;

public class PTUrls
{

    public static String getFinancialsUrl(Context context, Property property)
    {
        // Throws ClassCastException unless the context is a MainActivity, since the portal base
        // comes from its branding.
        String ret = ((MainActivity) context).getBranding().getPortalURL() + PropertyTrackerConfig.WEBAPP_FINANCIALS_URL + "?SessionID=" + PropertyTrackerSharedPrefs.getSessionId(context);

        // Retrieve the PropertyEID from the property object
        String PropertyEID = property.get("PropertyEID");

        // Place the PropertyEID into the URL
        ret = ret.replaceAll("\\{PropertyEID\\}", PropertyEID);

        return ret;
    }

    public static String getRemindersUrl(Context context)
    {
        // No placeholder substitution here, so the reminders path is used exactly as configured.
        String ret = ((MainActivity) context).getBranding().getPortalURL() + PropertyTrackerConfig.WEBAPP_REMINDERS_URL + "?SessionID=" + PropertyTrackerSharedPrefs.getSessionId(context);
        return ret;
    }
}
