/*
 * Robolectric tests for the owner's portfolio list on the main screen. They cover each row's
 * address, ownership label and notification badge in the branding colour, the row images, the
 * add-property footer that opens the portal, screen-view logging, and the error toast shown when
 * the stored session is not accepted. Adapter position 0 comes before the first property, so
 * row(n) reads position n + 1, and the footer follows the last property.
 */
package au.com.alleno.propertytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.alleno.propertytracker.controllers.PropertyTrackerController;
import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class PortfolioTest extends AppTestBase {

    private ListView list() {
        return (ListView) activity.findViewById(R.id.ownerPortfolioList);
    }

    /**
     * For example, row(0) builds the adapter view at position 1, which holds the first property.
     */
    private View row(int position) {
        return list().getAdapter().getView(position + 1, null, list());
    }

    @Test
    public void portfolioListsOwnedThenRentedPropertiesInTheBrandingColours() {
        loggedIn(OWNER, OWNER_PASSWORD);
        // The row count and the branding colour are awaited together, so the colour checks below
        // see the branding already applied.
        waitFor(() -> portfolioRows() == 3 && activity.getBranding().TitleBackColour == 0xFF0B5394);
        assertEquals(View.VISIBLE, list().getVisibility());
        waitFor(() -> ((ImageView) activity.findViewById(R.id.logo)).getDrawable() != null);
        Map<String, String> images = new HashMap<>();
        // Laid-out children are scanned rather than freshly built adapter views, because image
        // drawables are set on the rows actually shown. A row without a street line is skipped by
        // the null check.
        for (int i = 0; i < list().getChildCount(); i++) {
            TextView street = (TextView) list().getChildAt(i).findViewById(R.id.addressStreetLine);
            if (street != null) {
                images.put(street.getText().toString(),
                        ((ImageView) list().getChildAt(i).findViewById(R.id.propertyImage)).getDrawable().getClass().getSimpleName());
            }
        }
        // The two properties are expected to end up with different drawable types: one loaded
        // through Picasso, one set as a plain bitmap.
        assertEquals("PicassoDrawable", images.get("12 Harbour Street "));
        assertEquals("BitmapDrawable", images.get("3/40 Ridge Road "));

        View first = row(0);
        assertEquals(List.of("12 Harbour Street ", "Sandy Bay Hobart 7005", "OWNED", "2"), texts(first));
        TextView badge = (TextView) first.findViewById(R.id.numberNotifications);
        // The badge uses white text on a background whose colour matches the TitleBackColour
        // awaited above.
        assertEquals(0xFFFFFFFF, badge.getCurrentTextColor());
        assertEquals(0xFF0B5394, ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());

        assertEquals(List.of("3/40 Ridge Road ", "Kingston Hobart 7050", "OWNED"), texts(row(1)));
        // The second property has no notifications, so its badge is invisible and its text list
        // has only three entries.
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.numberNotifications).getVisibility());
        assertEquals(List.of("8 Salamanca Place Unit 4", "Battery Point Hobart 7004", "RENTED", "1"), texts(row(2)));
    }

    @Test
    public void addPropertyFooterOpensTheWebAppWithTheSession() {
        loggedIn(OWNER, OWNER_PASSWORD);
        waitFor(() -> activity.getBranding().TitleBackColour == 0xFF0B5394);
        // With 3 properties at positions 1 to 3, portfolioRows() + 1 is position 4, the
        // add-property footer.
        list().performItemClick(null, portfolioRows() + 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://portal.harbour-realty.example/#/nmproperty/add?SessionID="
                + PropertyTrackerSharedPrefs.getSessionId(activity), intent.getDataString());
    }

    @Test
    public void everyScreenLogsAScreenView() {
        ShadowLog.clear();
        loggedIn(OWNER, OWNER_PASSWORD);
        // Each tracker log message ends with "screenview: " followed by the screen name, so both
        // the login screen and the main screen must have logged one.
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.endsWith("screenview: LoginFragment")));
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.endsWith("screenview: MainFragment")));
    }

    @Test
    public void aFailedCallShowsItsMessage() {
        // The unknown session is stored before launch, so the first call the app makes with it
        // fails, and its message is expected as a toast.
        PropertyTrackerController.login(RuntimeEnvironment.getApplication(), "unknown-session");
        launch();
        waitFor(() -> "Your session has expired. Please log in again.".equals(toastText()));
    }
}
