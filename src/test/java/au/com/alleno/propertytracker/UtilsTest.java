/*
 * Tests for the shared helper classes: date parsing and formatting, page-name extraction, stream
 * reading, shared preferences, dimension conversion, toast replacement, background fetch
 * callbacks, and the conversion of failed Volley requests into PTError. Tests that need a Context
 * call launch() first. The network cases use the test API's URL, an unreachable loopback port 1,
 * and a local HttpServer that answers without Data.
 */
package au.com.alleno.propertytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Toast;

import au.com.alleno.propertytracker.controllers.PropertyTrackerGenericController;
import au.com.alleno.propertytracker.models.PTError;
import au.com.prirerex.utils.AsyncJsonUtils;
import au.com.prirerex.utils.DateUtils;
import au.com.prirerex.utils.DimensUtils;
import au.com.prirerex.utils.FileUtils;
import au.com.prirerex.utils.ImageAsyncTask;
import au.com.prirerex.utils.SharedPrefUtils;
import au.com.prirerex.utils.ToastUtils;
import au.com.prirerex.utils.URLUtilities;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class UtilsTest extends AppTestBase {

    @Test
    public void datesParseFormatAndCount() throws Exception {
        // The deprecated Date constructor takes the year minus 1900 and a zero-based month, so
        // 126, 11, 17 is 17 December 2026.
        assertEquals(new Date(126, 11, 17), DateUtils.getDate("17/12/2026"));
        Date before = new Date();
        // Unparseable text gives back a date no earlier than the moment taken just before the
        // call, not null and not an exception.
        assertFalse(DateUtils.getDate("not a date").before(before));
        try {
            // With an explicit pattern, a mismatch throws; reaching the next line means no
            // exception was raised.
            DateUtils.getDate("17/12/2026", "yyyy-MM-dd");
            throw new AssertionError("parse error expected");
        } catch (Exception expected) {
        }
        assertEquals("", DateUtils.format(null));
        assertEquals("17/12/2026", DateUtils.format(new Date(126, 11, 17)));
        // Null yields an empty string by default, or the given fallback in the three-argument
        // form.
        assertEquals("-", DateUtils.format(null, new SimpleDateFormat("d"), "-"));

        List<String> ordinals = new ArrayList<>();
        // The chosen days cover the suffix cases: 1, 2 and 3 take st, nd and rd; 11 to 13 take th;
        // 21 to 23 take st, nd and rd again.
        for (int day : new int[]{1, 2, 3, 4, 11, 12, 13, 21, 22, 23}) {
            ordinals.add(DateUtils.formatOrdinal(new Date(126, 0, day), "d{ord} MMMM yyyy"));
        }
        assertEquals(List.of("1st January 2026", "2nd January 2026", "3rd January 2026", "4th January 2026",
                "11th January 2026", "12th January 2026", "13th January 2026", "21st January 2026",
                "22nd January 2026", "23rd January 2026"), ordinals);

        // Exactly 60 stays in minutes, 61 uses singular words, and 120 drops the zero minutes.
        assertEquals("60 minutes", DateUtils.hoursAndMinutesFromMinutes(60));
        assertEquals("1 hour 1 minute", DateUtils.hoursAndMinutesFromMinutes(61));
        assertEquals("2 hours", DateUtils.hoursAndMinutesFromMinutes(120));
        // A null start counts as 0 minutes.
        assertEquals(Integer.valueOf(0), DateUtils.minutesBetweenDates(null, before));
        // The end minus the start is -5,459,000 ms, which is -90.98 minutes, truncated to -90.
        assertEquals(Integer.valueOf(-90), DateUtils.minutesBetweenDates(new Date(5400000 + 59000), new Date(0)));
    }

    @Test
    public void pageNamesStreamsAndPreferences() {
        // A null name gives null, and a name split by slashes comes back unchanged. A backslash
        // path keeps its last segment without the extension, and ".htaccess" leaves nothing.
        assertNull(URLUtilities.extractPageName(null));
        assertEquals("docs/v1.2/index", URLUtilities.extractPageName("docs/v1.2/index"));
        assertEquals("file", URLUtilities.extractPageName("dir\\file.txt"));
        assertEquals("page", URLUtilities.extractPageName("page"));
        assertEquals("", URLUtilities.extractPageName(".htaccess"));

        // Line breaks are dropped, so "a\r\nb\n" reads as "ab".
        assertEquals("ab", FileUtils.getStringFromInputStream(new ByteArrayInputStream("a\r\nb\n".getBytes())));

        launch();
        // A missing key gives null, does not exist, and lets getBoolean return its default.
        assertNull(SharedPrefUtils.getString(activity, "k", "file"));
        assertFalse(SharedPrefUtils.exists(activity, "k", "file"));
        assertTrue(SharedPrefUtils.getBoolean(activity, "k", "file", true));
        SharedPrefUtils.setValue(activity, "k", false, "file");
        assertTrue(SharedPrefUtils.exists(activity, "k", "file"));
        assertFalse(SharedPrefUtils.getBoolean(activity, "k", "file", true));
        SharedPrefUtils.setInt(activity, "n", 5, "file");
        // The sum of 5 shows that the "other" file has no "n" and returns 0, while "file" returns
        // 5.
        assertEquals(5, SharedPrefUtils.getInt(activity, "n", "other") + SharedPrefUtils.getInt(activity, "n", "file"));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dimensionIdsGiveTheirPixelSize() {
        launch();
        assertEquals(24, DimensUtils.convertToPx(activity.getResources(), R.dimen.contacts_padding));
    }

    @Test
    public void aNewToastCancelsTheLastOne() {
        launch();
        ToastUtils.displayToast(activity, ToastUtils.TOAST_GOOD, "first");
        Toast first = ShadowToast.getLatestToast();
        assertEquals(activity.getResources().getColor(R.color.alert_background_good), ((ColorDrawable) first.getView().getBackground()).getColor());
        // A type other than TOAST_GOOD, here 7, gets the bad background.
        ToastUtils.displayToast(activity, 7, "second");
        // Showing a second toast cancels the first, and activity.toast then holds the latest one.
        assertTrue(shadowOf(first).isCancelled());
        assertSame(activity.toast, ShadowToast.getLatestToast());
        assertEquals(activity.getResources().getColor(R.color.alert_background_bad), ((ColorDrawable) activity.toast.getView().getBackground()).getColor());
    }

    @Test
    public void backgroundFetchesCallBackEvenWhenTheyFail() throws Exception {
        // One-slot arrays let the callbacks write results from background threads, which waitFor
        // then polls.
        JSONObject[] json = new JSONObject[2];
        new AsyncJsonUtils(result -> json[0] = result, api.getUrl() + "/api/Authentication/Login").execute();
        waitFor(() -> json[0] != null);
        assertEquals(1, json[0].getInt("Status"));

        boolean[] called = new boolean[2];
        // Nothing listens on loopback port 1, so the fetch fails and the callback is still called
        // with null.
        new AsyncJsonUtils(result -> called[0] = result == null, "http://127.0.0.1:1/none").execute();
        View target = new View(org.robolectric.RuntimeEnvironment.getApplication());
        Object[] image = new Object[2];
        // The image fetch yields no bitmap, yet the callback still gets the target view it was
        // built with.
        new ImageAsyncTask((Bitmap img, View view) -> { image[0] = img; image[1] = view; called[1] = true; },
                new URL(api.getUrl() + "/x/api/Common/GetImageStream"), target).execute();
        waitFor(() -> called[0] && called[1]);
        assertNull(image[0]);
        assertSame(target, image[1]);
    }

    @Test
    public void failedCallsBecomeErrorsWithCodeAndUrl() throws Exception {
        launch();
        PTError[] error = new PTError[1];
        String url = "http://127.0.0.1:1/none";
        RequestQueue queue = Volley.newRequestQueue(activity);
        // Volley reports the unreachable URL as PTError code 0, with the URL kept.
        queue.add(PropertyTrackerGenericController.getJSONObjectListRequest(url, "Properties",
                list -> { }, e -> error[0] = e));
        waitFor(() -> error[0] != null);
        assertEquals(0, error[0].code);
        assertEquals(url, error[0].url);

        // Port 0 picks a free ephemeral port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> { // answers without Data
            byte[] body = "{\"Status\":\"0\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String noData = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        PTError[] errors = new PTError[2];
        queue.add(PropertyTrackerGenericController.getJSONObjectListRequest(noData, "Properties",
                list -> { }, e -> errors[0] = e));
        // The object request's error keeps the HTTP status of 200, because the failure comes from
        // the missing Data and not from the transport.
        queue.add(PropertyTrackerGenericController.getJSONObjectRequest(noData, "",
                new JSONObject(), object -> { }, e -> errors[1] = e));
        waitFor(() -> errors[0] != null && errors[1] != null);
        // The server is stopped only after both errors arrive, so neither request is cut off.
        server.stop(0);
        assertEquals(200, errors[1].code);
    }
}
