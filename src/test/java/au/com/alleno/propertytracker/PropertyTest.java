/*
 * Robolectric tests for the property screen, opened by tapping a portfolio row. They check the
 * tenancy text and image gallery, the rows hidden when a property lacks data, the map link, the
 * details screen with its rent history and its owner or tenant links, and the notifications
 * limited to one property. openProperty logs in as the owner, waits for the three rows, and taps
 * position row + 1 because position 0 comes before the first property.
 */
package au.com.alleno.propertytracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import au.com.alleno.propertytracker.fragments.DetailsFragment;
import au.com.alleno.propertytracker.fragments.ImageFragment;
import au.com.alleno.propertytracker.fragments.NotificationsFragment;
import au.com.alleno.propertytracker.fragments.PropertyFragment;
import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;

import java.util.List;

import org.junit.Test;

public class PropertyTest extends AppTestBase {

    /** Logs in as the owner and opens the portfolio's row, waiting for the fetched property. */
    private View openProperty(int row) {
        loggedIn(OWNER, OWNER_PASSWORD);
        waitFor(() -> portfolioRows() == 3);
        ((ListView) activity.findViewById(R.id.ownerPortfolioList)).performItemClick(null, row + 1, 0);
        // Waiting for the PropertyFragment root to be visible, and not merely attached, means the
        // assertions run against filled-in data.
        waitFor(() -> fragment(PropertyFragment.class) != null && fragment(PropertyFragment.class).getView() != null
                && fragment(PropertyFragment.class).getView().findViewById(R.id.PropertyFragment).getVisibility() == View.VISIBLE);
        return fragment(PropertyFragment.class).getView();
    }

    @Test
    public void propertyShowsItsTenancyAndGallery() {
        View view = openProperty(0);
        // image_count gets one child per image, matching the three "." entries that open the text
        // list and the pager's count of 3.
        waitFor(() -> ((LinearLayout) view.findViewById(R.id.image_count)).getChildCount() == 3);
        // The text order follows the layout. Tenant names are joined by a comma, dates use the
        // ordinal day form, and money has two decimals.
        assertEquals(List.of(".", ".", ".", "Tenants", "Tom Tenant, Tina Tenant", "Tenancy started", "1st March 2024",
                "Lease expiry", "28th February 2027", "Rent", "$550.00 per week", "Paid to", "20th December 2026",
                "Part payment", "$120.50", "Status", "Leased", "Location", "More details", "Notifications"),
                texts(view.findViewById(R.id.PropertyFragment)));
        // The action bar title is the street line, including the trailing space also seen in the
        // portfolio row.
        assertEquals("12 Harbour Street ", activity.getSupportActionBar().getTitle());
        assertEquals(3, ((ViewPager) view.findViewById(R.id.pager)).getAdapter().getCount());
        // Gallery pages are child fragments of PropertyFragment, so they are searched there. One
        // ImageFragment showing a Picasso-loaded drawable is enough.
        waitFor(() -> fragment(PropertyFragment.class).getChildFragmentManager().getFragments().stream().anyMatch(page ->
                page instanceof ImageFragment && ((ImageView) page.getView()).getDrawable().getClass().getSimpleName().equals("PicassoDrawable")));
    }

    @Test
    public void vacatingPropertyWithoutImagesHidesTheGalleryAndMissingRows() {
        // The second property has no images, so its whole pager holder is GONE rather than empty.
        View view = openProperty(1);
        waitFor(() -> view.findViewById(R.id.pagerHolder).getVisibility() == View.GONE);
        // The tenancy-date rows, paid-to row and part-payment row are absent, the Tenants label
        // stays without names, and Status reads as vacating with its date.
        assertEquals(List.of("Tenants", "Rent", "$420.00 per week", "Status", "Vacating 15th January 2027",
                "Location", "More details", "Notifications"), texts(view.findViewById(R.id.PropertyFragment)));
    }

    @Test
    public void locationOpensTheAddressInAMapsApp() {
        openProperty(0).findViewById(R.id.LocationLink).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The map URI centres on 0,0 and searches the address with spaces encoded as %20. The
        // doubled %20 comes from the street line's trailing space followed by the suburb
        // separator. z=16 sets the zoom.
        assertEquals("geo:0,0?q=12%20Harbour%20Street%20%20Sandy%20Bay%20Hobart%207005&z=16", intent.getDataString());
    }

    @Test
    public void moreDetailsShowsRentHistoryAndOwnerLinks() {
        openProperty(0).findViewById(R.id.MoreDetailsLink).performClick();
        // The wait covers the details fragment and all 4 rent history rows, because the history
        // fills after the screen opens.
        waitFor(() -> fragment(DetailsFragment.class) != null && fragment(DetailsFragment.class).getView() != null
                && ((ListView) activity.findViewById(R.id.rentHistoryList)).getAdapter().getCount() == 4);
        ListView list = (ListView) activity.findViewById(R.id.rentHistoryList);
        // Only the newest row carries a rise: $1,300.00 per year is 52 weeks times a weekly rise
        // of $25.00. Rows without a rise, such as row 2, show only the rent and the date.
        assertEquals(List.of("$550.00 PW", "1st March 2026", "4.8% ($1,300.00 PA)"), texts(list.getAdapter().getView(0, null, list)));
        assertEquals(List.of("$500.00 PW", "1st March 2024"), texts(list.getAdapter().getView(2, null, list)));
        assertEquals(View.INVISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.divider).getVisibility());

        String session = PropertyTrackerSharedPrefs.getSessionId(activity);
        // Owner links follow /owner/property/<id>/, here for property 1001.
        activity.findViewById(R.id.FinancialsLink).performClick();
        assertEquals("http://portal.harbour-realty.example/#/owner/property/1001/financials?SessionID=" + session,
                shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.ServicesLink).performClick();
        assertEquals("http://portal.harbour-realty.example/#/owner/property/1001/services?SessionID=" + session,
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rentedPropertyDetailsHideOwnerPartsAndLinkTenantPages() {
        // Row 2 is the rented property. Its details hide the financials link and the rent history
        // header.
        View view = openProperty(2);
        view.findViewById(R.id.MoreDetailsLink).performClick();
        waitFor(() -> fragment(DetailsFragment.class) != null && fragment(DetailsFragment.class).getView() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.FinancialsLink).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.RentHistoryHeader).getVisibility());
        activity.findViewById(R.id.InspectionsLink).performClick();
        // The tenant inspections link adds the occupancy ID after the property ID.
        assertEquals("http://portal.harbour-realty.example/#/tenant/property/1003/occupancy/5003/inspections?SessionID="
                + PropertyTrackerSharedPrefs.getSessionId(activity), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void notificationsLinkOpensThePropertysNotifications() {
        openProperty(0).findViewById(R.id.NotificationsLink).performClick();
        // Opened from the property, the notifications list holds only that property's 2 entries
        // instead of the full list from the menu.
        waitFor(() -> fragment(NotificationsFragment.class) != null
                && ((ListView) activity.findViewById(R.id.notificationsList)).getAdapter().getCount() == 2);
        ListView list = (ListView) activity.findViewById(R.id.notificationsList);
        assertEquals(List.of("Maintenance", "12 Harbour Street\nA leaking tap was reported.", "09:30 1 Dec"),
                texts(list.getAdapter().getView(0, null, list)));
    }
}
