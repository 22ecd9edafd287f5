package au.com.prirerex.utils;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Reads JSON from a URL off the UI thread and hands the result to a listener.
 */
public class AsyncJsonUtils extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = "AsyncJsonUtils";

    // interface that responds back to sending method
    public interface OnTaskCompleted {
        void onTaskCompleted(JSONObject json);
    }

    private OnTaskCompleted listener;
    private JSONObject json;
    private String url;

    /**
     * Only this url is fetched. Any strings passed to execute() are ignored.
     */
    public AsyncJsonUtils(OnTaskCompleted listener, String url)
    {
        this.listener = listener;
        this.url = url;
    }

    @Override
    protected void onPreExecute()
    {
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        // Fetch the JSON from the URL; json stays null on failure
        try {
            json = JsonApiUtils.readJsonFromUrl(url);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // This is always true, so the listener runs even when the fetch failed. In that case it
        // receives null and must handle it.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        // Call back to listener that we finished
        if(result)
            listener.onTaskCompleted(json);
    }
}
