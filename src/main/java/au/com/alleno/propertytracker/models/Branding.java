/*
 * Wraps a branding JSON record and turns its hex colour strings into opaque ARGB ints, falling
 * back to a caller-supplied primary colour for the title and band backgrounds and to white for the
 * title text. It also supplies the logo, portal and property-link URLs, substituting configured
 * defaults or empty strings where the record holds none.
 */
package au.com.alleno.propertytracker.models;

import android.graphics.Color;

import au.com.alleno.propertytracker.PropertyTrackerConfig;

import org.json.JSONObject;

public class Branding extends PTModel
{
    public int TitleBackColour = 0;
    public int TitleForeColour = 0;
    public int BandBackColour = 0;
    int colorPrimary = Color.WHITE;

    /**
     * The JSON object stays unset and all three colour fields stay 0, so any getter that reads
     * JSON fields depends on how PropertyTrackerUtils handles a null object.
     */
    public Branding(int color)
    {
        this.colorPrimary = color;
    }

    public Branding(JSONObject obj, int color)
    {
        super(obj);
        this.colorPrimary = color;

        TitleBackColour = colorPrimary;
        TitleForeColour = Color.WHITE;
        BandBackColour  = colorPrimary;

        // Prefixing "FF" makes the colour fully opaque before parsing; for example "1A2B3C" parses
        // to 0xFF1A2B3C as a long, and the int cast keeps those 32 bits as a negative ARGB value.
        if (getStringOrNull("TitleBackColour")!=null) TitleBackColour = (int)Long.parseLong("FF" + get("TitleBackColour"),16);
        if (getStringOrNull("TitleForeColour")!=null) TitleForeColour = (int)Long.parseLong("FF" + get("TitleForeColour"),16);
        if (getStringOrNull("BandBackColour")!=null) BandBackColour = (int)Long.parseLong("FF" + get("BandBackColour"),16);
    }

    private void defaults()
    {
        TitleForeColour = Color.WHITE;
        TitleBackColour = colorPrimary; // primary colour
        BandBackColour  = colorPrimary; // primary colour
    }

    /**
     * Same opaque-prefix parse as the constructor, but without a fallback, so a missing or non-hex
     * field makes Long.parseLong throw NumberFormatException.
     */
    public int getColor(String field)
    {
        return (int)Long.parseLong("FF" + get(field),16);
    }


    public boolean hasLogo()
    {
        String logoUrl = get("LogoURL");

        if (logoUrl!=null && logoUrl.length()>0) return true;
        else return false;
    }

    public String getLogoURL()
    {
        String url = "";

        if (hasLogo()) url = get("LogoURL");
        else {
            url = PropertyTrackerConfig.BRANDING_DEFAULT_LOGO;
            // Masking drops the alpha byte so the placeholder gets six uppercase hex digits; for
            // example 0xFF1A2B3C becomes "1A2B3C".
            url = url.replace("{BandBackColour}", String.format("%06X", (0xFFFFFF & BandBackColour)));
            url = url.replace("{TitleForeColour}", String.format("%06X", (0xFFFFFF & TitleForeColour)));
        }

        return url;
    }

    public String getPortalURL()
    {
        String url = get("PortalURL");
        // An empty or whitespace-only portal URL falls back to the configured web app URL.
        if (url.trim().length()==0) url = PropertyTrackerConfig.WEBAPP_URL;
        return url;
    }

    public String getFindAProperty()
    {
        String url = get("FindAProperty");
        // The marker "No_link_available" maps to an empty string.
        if (url.equals("No_link_available")) url = "";
        return url;
    }

    public String getSellAProperty()
    {
        String url = get("SellAProperty");
        if (url.equals("No_link_available")) url = "";
        return url;
    }

}
