/*
 * Loads a single property's details, using the tenant endpoint when an occupancy ID is given and
 * the owner endpoint otherwise. The IDs are sent both as query parameters and in the JSON body.
 * The response's Data object is passed to the callback without the Status check that
 * PropertyTrackerGenericController performs.
 */
package au.com.alleno.propertytracker.controllers;

import android.util.Log;

import au.com.prirerex.utils.VolleyHttpUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.util.HashMap;

import org.json.JSONObject;

public class PropertyController extends PropertyTrackerController {

    public static final String TAG = "PropertyController";

    public interface FragmentCallback {
        void gotProperty(JSONObject property);
    }


    public static Request getProperty(String SessionID, final String PropertyEID, String OccupancyEID, final FragmentCallback callback, PropertyTrackerGenericController.ErrorCallback errorCallback) {


        final String url;
        // Both IDs go into the body even on the owner path, where OccupancyEID is then an empty
        // string.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("PropertyEID", PropertyEID);
        params.put("OccupancyEID", OccupancyEID);

        // OccupancyEID must not be null; for example, "" gives GetOwnerProperty?PropertyEID=P1,
        // while "O2" gives GetTenantProperty?PropertyEID=P1&OccupancyEID=O2.
        if (OccupancyEID.length() > 0) {
            url = API_URL + "/" + SessionID + TENANT_PROPERTY_PATH + "?PropertyEID=" + PropertyEID + "&OccupancyEID=" + OccupancyEID;
        }
        else {
            url = API_URL + "/" + SessionID + OWNER_PROPERTY_PATH + "?PropertyEID=" + PropertyEID;
        }

        JSONObject jsonObj = new JSONObject(params);

        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // When Data is missing or not an object, the property ID is logged and the
                // callback still runs, but with null, so callers must handle a null property.
                JSONObject property = null;
                try {
                    VolleyLog.v("response: %s", response);
                    property = response.getJSONObject("Data");
                } catch (Exception e) {
                    Log.e(TAG, PropertyEID);
                    e.printStackTrace();
                }
                callback.gotProperty(property);
            }
        };

        // Only transport or HTTP failures reach errorCallback, through getErrorResponse; an
        // application-level error in the response body ends up as a null property.
        return VolleyHttpUtils.postCall(url, jsonObj, PropertyTrackerController.headers, response, PropertyTrackerGenericController.getErrorResponse(url, errorCallback));
    }


}
