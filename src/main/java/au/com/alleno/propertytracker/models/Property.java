package au.com.alleno.propertytracker.models;

import android.content.Context;

import au.com.alleno.propertytracker.MainActivity;
import au.com.alleno.propertytracker.PropertyTrackerConfig;
import au.com.alleno.propertytracker.PropertyTrackerUtils;
import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;

import java.net.URL;
import java.util.Date;

import org.json.JSONObject;

public class Property extends PTModel {

    public Property(JSONObject obj)
    {
        super(obj);
    }


    public String getOwnedRented()
    {
        String orString = "OWNED";
        if (!isOwned()) orString = "RENTED";

        return orString;
    }

    public boolean isOwned()
    {
        boolean _isOwned = true;
        // Any non-empty OccupancyEID marks the property as rented. Missing or empty means owned.
        if (get("OccupancyEID").length()>0) _isOwned = false;

        return _isOwned;
    }

    public String getAddressStreetLine()
    {
        return PropertyTrackerUtils.getString(object,"Property_Address_Line_1") + " " + PropertyTrackerUtils.getString(object,"Property_Address_Line_2");
    }

    public String getAddressSuburbLine()
    {
        return PropertyTrackerUtils.getString(object,"Property_Suburb_Address") + " " +
        PropertyTrackerUtils.getString(object,"Property_City_Address") + " " +
        PropertyTrackerUtils.getString(object,"Property_Post_Code");
    }

    public String getTenantNames()
    {
        String tenants = get("TenantNames");

        // Two key spellings are accepted; the camel-case one wins when non-empty.
        if (tenants.length()==0) tenants = get("Tenant_Names");

        // CRLF is replaced first so "A\r\nB" gives "A, B" rather than "A, , B".
        return tenants.replaceAll("\\r\\n", ", ").replaceAll("\\r", ", ").replaceAll("\\n", ", ");
    }

    public Date getOriginalLeaseFrom()
    {
        Date originalLeaseFrom = getDate("OriginalLeaseFrom");

        // Same fallback as the other dates: camel-case key, then underscore key, else null.
        if (originalLeaseFrom==null) originalLeaseFrom = getDate("Original_Lease_From");

        return originalLeaseFrom;
    }

    public Date getLeaseTo()
    {
        Date leaseTo = getDate("LeaseTo");

        if (leaseTo==null) leaseTo = getDate("Lease_To");

        return leaseTo;
    }

    public Date getPaidTo()
    {
        Date paidTo = getDate("PaidTo");

        if (paidTo==null) paidTo = getDate("Paid_To");

        return paidTo;
    }


    public boolean hasImage()
    {
        boolean _hasImage = false;
        if (get("ImageEID").length()>0) _hasImage = true;

        return _hasImage;
    }

    public String getImageUrl(String SessionId)
    {
        return getImageUrl(SessionId, get("ImageEID"));
    }


    public String getWebAppDocumentsLink(Context context)
    {
        // Detect whether it is an Owned or Rented property and then pick the appropriate link.

        String ret = "";
        // Tenant templates need OccupancyEID; owner templates use PropertyEID only.
        if (isOwned()) ret = PropertyTrackerConfig.WEBAPP_DOCUMENTS_URL;
        else  ret = PropertyTrackerConfig.WEBAPP_TENANT_DOCUMENTS_URL;

        return getExternalLink(ret, context);
    }

    public String getWebAppMaintenanceLink(Context context)
    {
        // Detect whether it is an Owned or Rented property and then pick the appropriate link.

        return getWebAppMaintenanceLink(context, isOwned());
    }

    /**
     * Lets callers force the owner or tenant variant regardless of OccupancyEID.
     */
    public String getWebAppMaintenanceLink(Context context, boolean _isOwned)
    {
        // Pick the owner or tenant link.

        String ret = "";
        if (_isOwned) ret = PropertyTrackerConfig.WEBAPP_MAINTENANCE_URL;
        else  ret = PropertyTrackerConfig.WEBAPP_TENANT_MAINTENANCE_URL;

        return getExternalLink(ret, context);
    }

    public String getWebAppServicesLink(Context context)
    {
        // Detect whether it is an Owned or Rented property and then pick the appropriate link.

        String ret = "";
        if (isOwned()) ret = PropertyTrackerConfig.WEBAPP_SERVICES_URL;
        else  ret = PropertyTrackerConfig.WEBAPP_TENANT_SERVICES_URL;


        return getExternalLink(ret, context);
    }

    public String getWebAppInspectionsLink(Context context)
    {
        // Detect whether it is an Owned or Rented property and then pick the appropriate link.

        return getWebAppInspectionsLink(context, isOwned());
    }

    public String getWebAppInspectionsLink(Context context, boolean _isOwned)
    {
        // Pick the owner or tenant link.

        String ret = "";
        if (_isOwned) ret = PropertyTrackerConfig.WEBAPP_INSPECTIONS_URL;
        else  ret = PropertyTrackerConfig.WEBAPP_TENANT_INSPECTIONS_URL;

        return getExternalLink(ret, context);
    }

    public String getExternalLink(String templateUrl, Context context)
    {
        // The context must be a MainActivity. With PropertyEID 42,
        // "/#/owner/property/{PropertyEID}/documents" becomes portal +
        // "/#/owner/property/42/documents?SessionID=" + session.
        String ret = ((MainActivity) context).getBranding().getPortalURL() + templateUrl + "?SessionID=" + PropertyTrackerSharedPrefs.getSessionId(context);

        // Retrieve the PropertyEID from the property object
        String PropertyEID = get("PropertyEID");
        // Place the PropertyEID into the URL
        ret = ret.replaceAll("\\{PropertyEID\\}", PropertyEID);

        // Retrieve the OccupancyEID from the property object
        String OccupancyEID = get("OccupancyEID");
        // Place the OccupancyEID into the URL
        ret = ret.replaceAll("\\{OccupancyEID\\}", OccupancyEID);

        // Owner templates have no {OccupancyEID}, so that replacement leaves them unchanged. The
        // '$' and '\' rule of replaceAll applies to both IDs.
        return ret;

    }

    public URL getImageUrlObj(String SessionId)
    {
        URL url = null;

        try {

            url = new URL(getImageUrl(SessionId));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return url;

    }
}
