/*
 * Robolectric tests for the notifications screen opened from the menu. openNotifications logs in,
 * clicks the notifications menu item and waits until the fragment has a view, then returns its
 * list. The owner test checks each row's category, address-plus-message and time, and that a tap
 * starts a portal page carrying the stored session ID, or nothing at all. The tenant test checks
 * that an empty result shows the empty view instead of the list.
 */
package au.com.alleno.propertytracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import au.com.alleno.propertytracker.fragments.NotificationsFragment;
import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class NotificationsTest extends AppTestBase {

    private ListView openNotifications(String user, String password) {
        loggedIn(user, password);
        shadowOf(activity).clickMenuItem(R.id.action_notifications);
        // Both the fragment and its view are checked, so the findViewById below runs only once the
        // fragment's layout exists.
        waitFor(() -> fragment(NotificationsFragment.class) != null && fragment(NotificationsFragment.class).getView() != null);
        return (ListView) activity.findViewById(R.id.notificationsList);
    }

    @Test
    public void menuListsEveryNotificationAndATapOpensItsPage() {
        ListView list = openNotifications(OWNER, OWNER_PASSWORD);
        // The count is polled rather than read once, since the list fills after the screen opens.
        waitFor(() -> list.getAdapter().getCount() == 4);
        // Row 1 joins the address and the message with a newline; row 2 has no address line, so
        // its middle text is the message alone.
        assertEquals(List.of("Inspection", "3/40 Ridge Road\nThe routine inspection is booked.", "14:05 20 Nov"),
                texts(list.getAdapter().getView(1, null, list)));
        assertEquals(List.of("Reminder", "Your rent is due on Friday.", "08:00 10 Dec"), texts(list.getAdapter().getView(2, null, list)));
        assertEquals(View.INVISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.divider).getVisibility());

        String session = PropertyTrackerSharedPrefs.getSessionId(activity);
        String portal = "http://portal.harbour-realty.example";
        ShadowActivity shadow = shadowOf(activity);
        // The view argument is null because only the position matters. Each tap's URL is the
        // portal base, then a route for that row, then the session ID read above.
        list.performItemClick(null, 0, 0);
        assertEquals(portal + "/#/owner/property/1001/maintenance?SessionID=" + session, shadow.getNextStartedActivity().getDataString());
        list.performItemClick(null, 1, 0);
        assertEquals(portal + "/#/owner/property/1002/inspections?SessionID=" + session, shadow.getNextStartedActivity().getDataString());
        list.performItemClick(null, 2, 0);
        assertEquals(portal + "/#/reminders?SessionID=" + session, shadow.getNextStartedActivity().getDataString());
        // Row 3 starts no activity, so getNextStartedActivity returns null.
        list.performItemClick(null, 3, 0);
        assertEquals(null, shadow.getNextStartedActivity());
    }

    @Test
    public void noNotificationsShowsTheEmptyView() {
        openNotifications(TENANT, TENANT_PASSWORD);
        // The tenant has no notifications, so the empty view becomes visible while the list stays
        // invisible.
        waitFor(() -> activity.findViewById(R.id.noNotifications).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.notificationsList).getVisibility());
    }
}
