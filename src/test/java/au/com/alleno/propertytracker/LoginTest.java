/*
 * Drives the login form against the API server. A good login stores a session and replaces the
 * form with the portfolio; blank input, rejected credentials and a missing network each give their
 * own toast; the forgot-password link opens a browser page.
 */
package au.com.alleno.propertytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import au.com.alleno.propertytracker.fragments.LoginFragment;
import au.com.alleno.propertytracker.fragments.MainFragment;
import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void logInStoresTheSessionAndOpensThePortfolio() {
        launch();
        logIn(OWNER, OWNER_PASSWORD);
        waitFor(() -> portfolioRows() > 0);
        assertNotNull(PropertyTrackerSharedPrefs.getSessionId(activity));
        assertNotNull(fragment(MainFragment.class));
        assertNull(fragment(LoginFragment.class));
    }

    @Test
    public void emptyRejectedAndOfflineLoginsShowTheirToasts() {
        launch();
        // A blank password is refused at once with login_error before any request is sent, so no
        // waitFor is needed.
        logIn(OWNER, "   ");
        assertEquals(activity.getString(R.string.login_error), toastText());

        logIn(OWNER, "wrong-pass");
        // The server's rejection message comes back as the toast, and no session is stored.
        waitFor(() -> "The user name or password is incorrect.".equals(toastText()));
        assertNull(PropertyTrackerSharedPrefs.getSessionId(activity));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, even empty fields get the no_internet toast, so connectivity is
        // checked before the fields.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        logIn("", "");
        assertEquals(activity.getString(R.string.no_internet), toastText());
        assertNotNull(fragment(LoginFragment.class));
    }

    @Test
    public void forgotPasswordOpensTheWebAppPage() {
        launch();
        activity.findViewById(R.id.forgotPasswordText).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The intent must open the web app's forgot-password route.
        assertEquals("https://portal.trackerhost.example/#/forgotpassword", intent.getDataString());
    }
}
