package au.com.prirerex.utils;

import android.os.Bundle;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonApiUtils {

    /**
     * GETs the URL and reads its body as a JSON object.
     */
    public static JSONObject readJsonFromUrl(String url) throws IOException, JSONException {
        return new JSONObject(FileUtils.getStringFromInputStream(new URL(url).openStream()));
    }

    /**
     * Puts each key of the bundle, with its value, into a JSON object.
     */
    public static JSONObject bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
