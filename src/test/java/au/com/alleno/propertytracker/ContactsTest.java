/*
 * Logs in as the owner, opens the contacts screen from the menu and checks the list and single
 * contacts against the server's data. It covers how contacts are merged, sorted and headed by
 * postcode, what a contact's screen shows, and which dial and mail intents its rows start.
 */
package au.com.alleno.propertytracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import au.com.alleno.propertytracker.fragments.ContactFragment;
import au.com.alleno.propertytracker.fragments.ContactsFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ContactsTest extends AppTestBase {

    private ListView openContacts() {
        loggedIn(OWNER, OWNER_PASSWORD);
        shadowOf(activity).clickMenuItem(R.id.action_contacts);
        // The list counts as ready only when the fragment has a view and its adapter holds 5
        // items, as the server's data gives.
        waitFor(() -> fragment(ContactsFragment.class) != null && fragment(ContactsFragment.class).getView() != null
                && ((ListView) activity.findViewById(R.id.contactsList)).getAdapter().getCount() == 5);
        return (ListView) activity.findViewById(R.id.contactsList);
    }

    private View openContact(ListView list, int position) {
        // performItemClick with a null view runs the list's item listener for the position, which
        // leads to showContactFragment putting a ContactFragment on the back stack.
        list.performItemClick(null, position, 0);
        waitFor(() -> fragment(ContactFragment.class) != null && fragment(ContactFragment.class).getView() != null);
        return fragment(ContactFragment.class).getView();
    }

    @Test
    public void teamsAreMergedSortedAndHeadedByPostcode() {
        ListView list = openContacts();
        List<List<String>> rows = new ArrayList<>();
        // Only the first 4 rows are compared, each built fresh by getView with no recycled view.
        for (int i = 0; i < 4; i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        // The first contact of each postcode carries the postcode-and-suburb heading, and the 7000
        // group sorts before 7005.
        assertEquals(List.of(
                List.of("7000 Hobart", "Mia Ng", "Property Manager"),
                List.of("Sam Reid", "Accounts"),
                List.of("7005 Sandy Bay", "Priya Shah", "Property Manager"),
                List.of("Ben Cole", "Leasing Consultant")), rows);
    }

    @Test
    public void contactShowsDetailsAndDialsAndMails() {
        // Position 2 is the first contact of the 7005 group, so the screen shows its phone,
        // mobile, email and office lines.
        View view = openContact(openContacts(), 2);
        assertEquals(List.of("Priya Shah", "Property Manager", "Phone", "03 6200 1001", "Mobile", "0400 111 222",
                "Email", "priya@harbour-realty.example", "Harbour Realty Sandy Bay", "200 Sandy Bay Road ",
                "Sandy Bay Hobart 7005"), texts(view));
        ImageView photo = (ImageView) view.findViewById(R.id.User);
        // Picasso loads the photo asynchronously; a circle crop leaves width and height equal.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable); // the photo, cropped to a circle
        Bitmap circle = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(circle.getWidth(), circle.getHeight());

        // The holder clicks reach ContactPhoneClicked and ContactEmailClicked, whose intents
        // Robolectric records instead of starting.
        view.findViewById(R.id.MobileHolder).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number goes into the tel: URI as it is, spaces included.
        assertEquals("tel:0400 111 222", dial.getDataString());

        view.findViewById(R.id.EmailHolder).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:priya@harbour-realty.example", mail.getDataString());
    }

    @Test
    public void emptyMobileHidesItsRow() {
        // The contact at position 3 has no mobile, so that row is GONE and the phone row dials the
        // landline.
        View view = openContact(openContacts(), 3);
        assertEquals(View.GONE, view.findViewById(R.id.MobileHolder).getVisibility());
        view.findViewById(R.id.PhoneHolder).performClick();
        assertEquals("tel:03 6200 1002", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
