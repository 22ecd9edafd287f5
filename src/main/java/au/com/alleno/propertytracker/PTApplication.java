package au.com.alleno.propertytracker;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class PTApplication extends Application {

    /**
     * Set by MainActivity while it is in front, so push messages go to it rather than to a
     * system notification.
     */
    public boolean mainActivityForeground = false;

    private Tracker mTracker;

    /**
     * The app's one Tracker, made on first use.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(BuildConfig.APP_IDENTIFIER);
        }
        return mTracker;
    }
}
