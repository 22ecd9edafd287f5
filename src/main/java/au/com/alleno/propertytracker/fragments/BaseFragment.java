package au.com.alleno.propertytracker.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import au.com.alleno.propertytracker.PTApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Base for fragments that record screen views. Subclasses call trackerLog from onResume, so a hit
 * is sent every time the screen is shown again, not only when it is first created.
 */
public class BaseFragment extends Fragment {
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called here rather than in the constructor because getActivity() is only available once
        // the fragment is attached. trackerLog relies on mTracker having been set by this call.
        getTracker();
    }

    /**
     * Gets the Tracker from the application and stores it in mTracker
     */
    public void getTracker() {

        //Get reference to Tracker so that analytics can be recorded
        PTApplication application = (PTApplication)getActivity().getApplication();
        mTracker = application.getDefaultTracker();

    }

    /**
     * Sends a screen view hit to Google Analytics
     * @param Tag screen name to record
     */
    public void trackerLog(String Tag){
        //setScreenName that can help identify traffic flows
        mTracker.setScreenName(Tag);
        //Now send log with this setup
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }




    //<editor-fold desc="OnExternalLinkClicked">

    /**
     * This interface allow us send events from the fragment to the main activity when an
     * External link is clicked
     */

    public interface OnExternalLinkClicked{

        /**
         * Opens the given link in the browser.
         * @param link passes in a link as a string to the method
         */
        void externalBrowserIntent(String link);
    }
    //</editor-fold>
}
