/*
 * Each test feeds small JSON objects, written in JSONObject's lenient syntax with unquoted keys
 * and single quotes, to one model. It then checks what the model derives: image and web app URLs
 * built from the API and portal addresses, owned or rented state, parsed dates and colours,
 * contact equality and order, and the fallbacks for blank or missing values.
 */
package au.com.alleno.propertytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import au.com.alleno.propertytracker.models.Branding;
import au.com.alleno.propertytracker.models.Contact;
import au.com.alleno.propertytracker.models.PTNotification;
import au.com.alleno.propertytracker.models.PTUrls;
import au.com.alleno.propertytracker.models.Property;
import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;

import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;

/** The models and PropertyTrackerUtils, with the app's host for the links. */
public class ModelsTest extends AppTestBase {

    /**
     * Wraps the checked JSONException, so literals can be written inline in expressions.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void propertyTracksTheSessionOwnershipAndNames() throws Exception {
        // Tenant_Names mixes \r\n, \n and \r breaks, and each becomes ", "; the blank TenantNames
        // is passed over in its favour.
        Property owned = new Property(json("{PropertyEID:'42', ImageEID:'0507', TenantNames:'', Tenant_Names:'A\\r\\nB\\nC\\rD'}"));
        // Built from the API address, a slash, the session, the image stream path and the
        // ImageEID.
        assertEquals(api.getUrl() + "/abc/api/Common/GetImageStream?documentEID=0507", owned.getImageUrlObj("abc").toString());
        assertEquals("A, B, C, D", owned.getTenantNames());
        // No OccupancyEID means OWNED; having one means RENTED.
        assertEquals("OWNED", owned.getOwnedRented());
        assertTrue(owned.hasImage());
        assertEquals("RENTED", new Property(json("{OccupancyEID:'7'}")).getOwnedRented());

        Property dated = new Property(json("{Lease_To:'2027-02-28', PaidTo:'', OriginalLeaseFrom:'not a date'}"));
        // Date's constructor counts years from 1900 and months from 0, so 127, 1, 28 names the
        // same day as the Lease_To text.
        assertEquals(new Date(127, 1, 28), dated.getLeaseTo());
        // An empty string and an unparseable one both give null instead of throwing.
        assertNull(dated.getPaidTo());
        assertNull(dated.getOriginalLeaseFrom());
    }

    @Test
    public void linksFillTheIdsAndSessionIntoTheBrandingPortal() {
        launch();
        // The session is set directly, skipping the login form.
        PropertyTrackerSharedPrefs.setSessionId(activity, "S1");
        Property rented = new Property(json("{PropertyEID:'42', OccupancyEID:'7'}"));
        String portal = PropertyTrackerConfig.WEBAPP_URL;
        // An OccupancyEID puts the documents link on the tenant path with both ids, and the
        // session always goes into the SessionID query.
        assertEquals(portal + "/#/tenant/property/42/occupancy/7/documents?SessionID=S1", rented.getWebAppDocumentsLink(activity));
        // The owner flag, not the occupancy, puts maintenance on the owner path.
        assertEquals(portal + "/#/owner/property/42/maintenance?SessionID=S1", rented.getWebAppMaintenanceLink(activity, true));
        assertEquals(portal + "/#/owner/property/42/financials?SessionID=S1", PTUrls.getFinancialsUrl(activity, rented));

        // Branding set on the activity makes later links use its PortalURL in place of WEBAPP_URL.
        activity.setBranding(new Branding(json("{TitleBackColour:'0B5394', PortalURL:'http://agency.example'}"), 0xFF000000));
        assertEquals("http://agency.example/#/reminders?SessionID=S1", PTUrls.getRemindersUrl(activity));
    }

    @Test
    public void brandingParsesColoursAndFallsBack() {
        Branding branding = new Branding(json("{TitleBackColour:'1A2B3C', LogoURL:'', PortalURL:'  ', FindAProperty:'No_link_available', SellAProperty:'http://sell.example'}"), 0xFF112233);
        // A six-digit hex colour gets full alpha, so "1A2B3C" becomes 0xFF1A2B3C; the missing fore
        // colour falls back to white, and the band colour falls back to the passed-in default.
        assertEquals(0xFF1A2B3C, branding.TitleBackColour);
        assertEquals(0xFFFFFFFF, branding.TitleForeColour);
        assertEquals(0xFF112233, branding.BandBackColour);
        // An empty LogoURL means no logo, and getLogoURL builds a placeholder image URL from the
        // default colour.
        assertFalse(branding.hasLogo());
        assertEquals("https://fakeimg.pl/200x110/112233/FFFFFF/?text=LOGO", branding.getLogoURL());
        // A blank PortalURL falls back to WEBAPP_URL, and the No_link_available marker reads as an
        // empty link.
        assertEquals(PropertyTrackerConfig.WEBAPP_URL, branding.getPortalURL());
        assertEquals("", branding.getFindAProperty());
        assertEquals("http://sell.example", branding.getSellAProperty());
    }

    @Test
    public void contactsEqualByIdAndSortByPostcodeThenSuburb() {
        Contact a = new Contact(json("{ContactEID:'C1', PostCode:'7005', Suburb:'Sandy Bay', PhotoDocumentEID:'P1'}"));
        Contact sameId = new Contact(json("{ContactEID:'C1', PostCode:'7000', Suburb:'Hobart'}"));
        Contact b = new Contact(json("{ContactEID:'C2', PostCode:'7005', Suburb:'Sandy Bay'}"));
        // Equality looks only at ContactEID, while ordering uses postcode and then suburb, so a
        // and b compare as 0 yet are not equal.
        assertEquals(a, sameId);
        assertFalse(a.equals(b));
        assertEquals(0, a.compareTo(b));
        // Postcode 7000 sorts before 7005.
        assertTrue(sameId.compareTo(a) < 0);
        // Contact photos use the same image stream path as property images, with the
        // PhotoDocumentEID.
        assertEquals(api.getUrl() + "/S/api/Common/GetImageStream?documentEID=P1", a.getContactImageUrl("S"));
    }

    @Test
    public void pushBundleBecomesANotification() {
        Bundle bundle = new Bundle();
        bundle.putString("ActionType", "Owner");
        bundle.putString("MessageDetail", "Hello");
        PTNotification notification = new PTNotification(bundle);
        // Notifications are built from a Bundle or from JSON; an ActionType of "Owner" is matched
        // case-sensitively, so "owner" is not an owner.
        assertTrue(notification.isOwner());
        assertEquals("Hello", notification.get("MessageDetail"));
        assertFalse(new PTNotification(json("{ActionType:'owner'}")).isOwner());
    }

    @Test
    public void jsonReadersHandleNullsAndTypes() throws Exception {
        JSONObject object = json("{a:null, n:3, d:'2.5', s:' x ', date:'', bad:'2026-13-45x'}");
        assertNull(PropertyTrackerUtils.getValueOrNull(object, "a"));
        assertNull(PropertyTrackerUtils.getValueOrNull(null, "a"));
        // getString trims its value and gives "" for a missing key.
        assertEquals("x", PropertyTrackerUtils.getString(object, "s"));
        assertEquals("", PropertyTrackerUtils.getString(object, "missing"));
        assertEquals(3, PropertyTrackerUtils.getInt(object, "n"));
        // getInt gives 0 for both a JSON null and a missing key, and narrows a long.
        assertEquals(0, PropertyTrackerUtils.getInt(object, "a") + PropertyTrackerUtils.getInt(object, "missing"));
        assertEquals(5, PropertyTrackerUtils.getInt(json("{}").put("l", 5L), "l"));
        assertEquals(Double.valueOf(3.0), PropertyTrackerUtils.getDouble(object, "n"));
        // getDouble parses numeric strings and widens ints.
        assertEquals(Double.valueOf(2.5), PropertyTrackerUtils.getDouble(object, "d"));
        assertNull(PropertyTrackerUtils.getDouble(object, "a"));
        assertNull(PropertyTrackerUtils.getDate(object, "date"));
        // A text that does not fit the given pattern gives null.
        assertNull(PropertyTrackerUtils.getDate(object, "bad", "yyyy-MM-dd'T'HH:mm"));
        // getString casts rather than converting, so a number value throws ClassCastException.
        try {
            PropertyTrackerUtils.getString(object, "n");
            throw new AssertionError("a number is not a string");
        } catch (ClassCastException expected) {
        }
    }
}
