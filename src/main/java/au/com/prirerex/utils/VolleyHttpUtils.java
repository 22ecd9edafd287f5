/*
 * Builds a Volley JSON request whose response is parsed into a JSONObject and whose headers come
 * from the caller's map, with a single 30-second attempt. postCall only constructs the request;
 * the caller must add it to a RequestQueue.
 */
package au.com.prirerex.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.WaveHttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyHttpUtils {

    public interface AddToRequestQueueListener {
        void AddToRequestQueue(Request request, String tag, boolean shouldCache);
    }

    public static JsonObjectRequest postCall(String url, JSONObject jsonObject, final HashMap<String, String> headersParam, Response.Listener response, Response.ErrorListener error) {

        final HashMap<String, String> setHeaders = headersParam;

        // With this constructor Volley sends POST when jsonObject is non-null and GET when it is
        // null.
        JsonObjectRequest req = new JsonObjectRequest(url, jsonObject, response, error) {

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Response parsed;
                try {
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    VolleyLog.d("response.data: %s", jsonString);
                    // The charset comes from the response headers, falling back to utf-8; a bad
                    // charset or malformed JSON becomes a ParseError for the error listener. The
                    // cache entry comes from WaveHttpHeaderParser.parseIgnoreCacheHeaders.
                    parsed = Response.success(new JSONObject(jsonString), WaveHttpHeaderParser.parseIgnoreCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    parsed = Response.error(new ParseError(e));
                } catch (JSONException jsonException) {
                    parsed = Response.error(new ParseError(jsonException));
                }

                return parsed;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns the caller's map itself, so changes made to it before the request is
                // sent are included.
                return setHeaders;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return req;
    }


}
