/*
 * Fetches the signed-in owner's property list. It builds the portfolio URL from the session ID,
 * and the generic list request reads the "Properties" array from the response's Data. The
 * resulting objects are then handed to the fragment callback.
 */
package au.com.alleno.propertytracker.controllers;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OwnerPortfolioController extends PropertyTrackerController {


    public interface FragmentCallback {
        void gotOwnerPortfolio(List<JSONObject> portfolio);
    }


    public static Request getOwnerPortfolio(String SessionID, final FragmentCallback callback, PropertyTrackerGenericController.ErrorCallback errorCallback) {
        // SessionID becomes a path segment, so it is placed between API_URL and the endpoint path.
        final String url = API_URL + "/" + SessionID + PORTFOLIO_PATH;
        JSONObject jsonObj = new JSONObject();

        PropertyTrackerGenericController.JSONObjectListCallback jsonListCallback = new PropertyTrackerGenericController.JSONObjectListCallback() {
            @Override
            public void gotJSONObjectList(List<JSONObject> array) {
                // Copies the parsed objects into a new list before passing them on, so the caller
                // gets its own list instance.
                List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    list.add(array.get(i));
                }
                callback.gotOwnerPortfolio(list);
            }
        };

        // The body is an empty JSON object, and server or network failures go to errorCallback.
        return PropertyTrackerGenericController.getJSONObjectListRequest(url, "Properties", jsonObj, jsonListCallback, errorCallback);
    }


}
