package au.com.prirerex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Downloads an image off the UI thread and hands it, with its target view, to a listener.
 */
public class ImageAsyncTask extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = "ImageAsyncTask";

    // interface that responds back to sending method
    public interface OnTaskCompleted {
        void onTaskCompleted(Bitmap img, View view);
    }

    private OnTaskCompleted listener;
    private Bitmap img;
    /**
     * Must be an https URL. openConnection's result is cast to HttpsURLConnection, and the
     * ClassCastException an http URL causes is caught below, leaving img null.
     */
    private URL url;
    private View view;

    public ImageAsyncTask(OnTaskCompleted listener, URL url, View view)
    {
        this.listener = listener;
        this.url = url;
        this.view = view;
    }

    @Override
    protected void onPreExecute()
    {
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        // Download and decode the image; img stays null on failure
        try {
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            InputStream is = connection.getInputStream();
            img = BitmapFactory.decodeStream(is);
            is.close();
            connection.disconnect();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // This is always true, so the listener runs even after a failure, with a null img. view is
        // passed back unchanged so one listener can tell its targets apart.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        // Call back to listener that we finished
        if(result)
            listener.onTaskCompleted(img, view);
    }
}
