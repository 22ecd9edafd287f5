/*
 * Robolectric tests for push messages and device registration. message() builds the push payload,
 * and push() delivers it to a newly created listener service, then calls idle() before the caller
 * checks the result. A push shows as a toast while the activity is resumed. After a pause it
 * becomes a system notification, keyed by the message ID, whose tap opens the portal page.
 * runRegistrationService takes the last service start the activity recorded, checks that it
 * targets the registration service, and runs it. The registration test follows login, logout and a
 * second login, checking the token held by the API each time.
 */
package au.com.alleno.propertytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import au.com.alleno.propertytracker.fragments.LoginFragment;
import au.com.alleno.propertytracker.gcm.PTGcmListenerService;
import au.com.alleno.propertytracker.gcm.RegistrationIntentService;
import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTestBase {

    /**
     * Every field is a string. MessageEID 4321 becomes the notification ID read back below.
     * ActionType, PropertyEID and Category shape the page the tap opens.
     */
    private static Bundle message() {
        Bundle data = new Bundle();
        data.putString("MessageEID", "4321");
        data.putString("Category", "Maintenance");
        data.putString("ActionType", "Owner");
        data.putString("PropertyEID", "1001");
        data.putString("MessageDetail", "The plumber is booked.");
        return data;
    }

    private static void push(Bundle data) {
        Robolectric.buildService(PTGcmListenerService.class).create().get().onMessageReceived("/topics/global", data);
        idle();
    }

    /** Runs the registration service the app started last, with the extras it was given. */
    private Intent runRegistrationService() {
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), intent.getComponent().getClassName());
        // The recorded intent is handed to the service by hand, with flags 0 and start ID 1,
        // because Robolectric records a service start but does not run the service.
        Robolectric.buildService(RegistrationIntentService.class, intent).create().startCommand(0, 1);
        return intent;
    }

    @Test
    public void pushShowsInTheAppOrAsANotificationThatOpensIt() {
        loggedIn(OWNER, OWNER_PASSWORD);
        push(message());
        assertEquals("The plumber is booked.", toastText());

        // Pausing the activity switches delivery from a toast to a system notification.
        controller.pause();
        push(message());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(4321);
        assertEquals("The plumber is booked.", shadowOf(notification).getContentText());

        // The intent saved in the notification's PendingIntent is fed to newIntent, which mirrors
        // a user tapping the notification.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        controller.newIntent(tap);
        assertEquals("http://portal.harbour-realty.example/#/owner/property/1001/maintenance?SessionID="
                + PropertyTrackerSharedPrefs.getSessionId(activity), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void deviceRegistersAfterLoginUnregistersOnLogOutAndRegistersAgain() {
        loggedIn(OWNER, OWNER_PASSWORD);
        // After login the service is asked to create a token.
        assertTrue(runRegistrationService().getBooleanExtra("createToken", false));
        String session = PropertyTrackerSharedPrefs.getSessionId(activity);
        waitFor(() -> PropertyTrackerSharedPrefs.getRegistered(activity));
        String token = PropertyTrackerSharedPrefs.getToken(activity);
        // The API must now hold the stored token under the current session.
        assertEquals(token, api.getDeviceToken(session));

        shadowOf(activity).clickMenuItem(R.id.action_logout);
        // The default here is true, so only an explicit false extra passes.
        assertFalse(runRegistrationService().getBooleanExtra("createToken", true));
        // Logout is complete only when the API has dropped the token and the sent-to-server flag
        // is cleared. The session, the registered flag and the main screen are gone as well.
        waitFor(() -> api.getDeviceToken(session) == null && !PropertyTrackerSharedPrefs.getTokenRequestSentToServer(activity));
        assertNull(PropertyTrackerSharedPrefs.getSessionId(activity));
        assertFalse(PropertyTrackerSharedPrefs.getRegistered(activity));
        assertNotNull(fragment(LoginFragment.class));

        logIn(OWNER, OWNER_PASSWORD);
        waitFor(() -> portfolioRows() > 0);
        runRegistrationService();
        waitFor(() -> PropertyTrackerSharedPrefs.getRegistered(activity));
        String newToken = PropertyTrackerSharedPrefs.getToken(activity);
        // Logging in again issues a fresh token, which is registered under the new session.
        assertNotEquals(token, newToken);
        assertEquals(newToken, api.getDeviceToken(PropertyTrackerSharedPrefs.getSessionId(activity)));
    }
}
