/*
 * Shared request builders that turn an API response envelope into callbacks. Each response
 * listener first requires Status to be "0" and reports any other status with the server's
 * MessageToDisplay. It then extracts Data, either as one object or as the array named by dataName,
 * and passes the result on. Parse failures and transport or HTTP failures are reported through the
 * ErrorCallback as PTError values. All requests use the shared PropertyTrackerController.headers.
 */
package au.com.alleno.propertytracker.controllers;

import android.util.Log;

import au.com.alleno.propertytracker.models.PTError;
import au.com.prirerex.utils.VolleyHttpUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyTrackerGenericController extends PropertyTrackerController {

    private static final String TAG = "PTGenericController";

    public interface JSONObjectListCallback {
        void gotJSONObjectList(List<JSONObject> array);
    }

    public interface JSONObjectCallback {
        void gotJSONObject(JSONObject object);
    }

    public interface ErrorCallback {
        void gotError(PTError errorStatus);
    }


    /**
     * Overload for callers that do not care about failures: any error, whether from the server
     * status, parsing or the network, is silently dropped.
     */
    public static Request getJSONObjectRequest(String url, final String dataName, JSONObject jsonObj, final JSONObjectCallback callback) {
        return getJSONObjectRequest(url, dataName, jsonObj, callback, new ErrorCallback() {
            @Override
            public void gotError(PTError errorStatus) {
                // errors are ignored
            }
        });
    }

    public static Request getJSONObjectRequest(String url, final String dataName, JSONObject jsonObj, final JSONObjectCallback callback, ErrorCallback errorCallback) {
        final ErrorCallback mErrorCallback = errorCallback;
        final String mUrl = url;

        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    VolleyLog.v("response: %s", response);
                    // Any Status other than "0" counts as a failure; the callback is then skipped
                    // and the message is passed on instead.
                    if (!response.getString("Status").equals("0")) {
                        // Code 200 marks a failure inside a successful HTTP response, which keeps
                        // it apart from real HTTP status codes and from 0 for network errors.
                        mErrorCallback.gotError(new PTError(200, response.getString("MessageToDisplay")));
                        return;
                    }
                    // This object variant reads the whole Data object, so dataName plays no part
                    // in it.
                    JSONObject data = response.getJSONObject("Data");
                    callback.gotJSONObject(data);
                } catch (JSONException e) {
                    // a response without Status or Data is reported as an error
                    VolleyLog.v("mUrl: %s", mUrl);
                    mErrorCallback.gotError(new PTError(200, e.getMessage()));
                } catch (Exception e) {
                    VolleyLog.v("mUrl: %s", mUrl);
                    e.printStackTrace();
                }
            }
        };
        return VolleyHttpUtils.postCall(url, jsonObj, PropertyTrackerController.headers, response, getErrorResponse(mUrl, mErrorCallback));
    }


    /**
     * Convenience overload that sends an empty JSON object as the body.
     */
    public static Request getJSONObjectListRequest(String url, String dataName, JSONObjectListCallback callback, ErrorCallback errorCallback) {
        JSONObject jsonObj = new JSONObject();
        return getJSONObjectListRequest(url, dataName, jsonObj, callback, errorCallback);
    }

    public static Request getJSONObjectListRequest(String url, final String dataName, JSONObject jsonObj, final JSONObjectListCallback callback, ErrorCallback errorCallback) {
        final ErrorCallback mErrorCallback = errorCallback;
        final String mUrl = url;

        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    VolleyLog.v("response: %s", response);
                    // The same envelope rule as the object variant applies: Status must be "0"
                    // before Data is read.
                    if (!response.getString("Status").equals("0")) {
                        mErrorCallback.gotError(new PTError(200, response.getString("MessageToDisplay")));
                        return;
                    }
                    List<JSONObject> list = new ArrayList<>();
                    JSONObject data = response.getJSONObject("Data");
                    // Reads Data[dataName], e.g. "Properties" reads Data.Properties. A missing Data
                    // or array, or a single non-object element, is reported as an error below.
                    JSONArray array = data.getJSONArray(dataName);
                    VolleyLog.v("size: %s", array.length());

                    // The whole array is converted before the callback fires, so a bad element at
                    // any index means no list is delivered at all.
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.getJSONObject(i));
                    }
                    callback.gotJSONObjectList(list);
                } catch (JSONException e) {
                    VolleyLog.v("mUrl: %s", mUrl);
                    mErrorCallback.gotError(new PTError(200, e.getMessage()));
                } catch (Exception e) {
                    VolleyLog.v("mUrl: %s", mUrl);
                    e.printStackTrace();
                }
            }
        };
        return VolleyHttpUtils.postCall(url, jsonObj, PropertyTrackerController.headers, response, getErrorResponse(mUrl, mErrorCallback));
    }

    /**
     * Maps a failed request to a PTError. With an HTTP response, the code is that status, for
     * example 404 with the message "Unexpected response code 404 for <url>". Without one, as in a
     * timeout or no connection, the code is 0, the message is the error's own message, and url is
     * set on the PTError so the caller knows which request failed.
     */
    public static Response.ErrorListener getErrorResponse(final String url, final ErrorCallback errorCallback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "mUrl " + url);
                error.printStackTrace();
                if (error.networkResponse != null) {
                    String errorMessage = "Unexpected response code " + error.networkResponse.statusCode + " for " + url;
                    errorCallback.gotError(new PTError(error.networkResponse.statusCode, errorMessage));
                } else {
                    PTError errorStatus = new PTError(0, error.getMessage());
                    errorStatus.url = url;
                    errorCallback.gotError(errorStatus);
                }
            }
        };
    }

}
