/*
 * Fetches the signed-in tenant's property list, mirroring the owner portfolio flow but using the
 * tenant portfolio endpoint. The URL is built from the session ID, and the generic list request
 * extracts Data.Properties. The objects are then forwarded to the fragment callback, and failures
 * go to errorCallback.
 */
package au.com.alleno.propertytracker.controllers;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TenantPortfolioController extends PropertyTrackerController {


    public interface FragmentCallback {
        void gotTenantPortfolio(List<JSONObject> portfolio);
    }


    public static Request getTenantPortfolio(String SessionID, final FragmentCallback callback, PropertyTrackerGenericController.ErrorCallback errorCallback) {
        // The session ID sits between API_URL and the path, so an empty ID leaves a double slash
        // in the URL.
        final String url = API_URL + "/" + SessionID + TENANT_PORTFOLIO_PATH;
        JSONObject jsonObj = new JSONObject();

        PropertyTrackerGenericController.JSONObjectListCallback jsonListCallback = new PropertyTrackerGenericController.JSONObjectListCallback() {
            @Override
            public void gotJSONObjectList(List<JSONObject> array) {
                // A fresh copy of the parsed list is delivered rather than the generic
                // controller's own list.
                List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    list.add(array.get(i));
                }
                callback.gotTenantPortfolio(list);
            }
        };

        // Reads the same "Properties" key as the owner portfolio, with an empty JSON body.
        return PropertyTrackerGenericController.getJSONObjectListRequest(url, "Properties", jsonObj, jsonListCallback, errorCallback);
    }



}
