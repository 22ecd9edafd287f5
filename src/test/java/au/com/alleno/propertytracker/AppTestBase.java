/*
 * Tests extend this class and share one API server for the whole JVM, set up in the static block
 * before any activity exists. Each test builds a fresh MainActivity with launch and drives it by
 * filling in views and clicking them. HTTP answers come back on other threads and are delivered
 * through the main looper, so tests block in waitFor until what they expect is on screen.
 */
package au.com.alleno.propertytracker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import au.com.alleno.propertytracker.fragments.MainFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubapi.ApiStandIn;

/**
 * Starts the web API stand-in (stubs/data.json) once, points the app at it through the
 * propertytracker.api_url setting, and drives MainActivity as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Credentials the tests log in with; the server's data must hold a matching owner and tenant.
     */
    public static final String OWNER = "olivia.owner", OWNER_PASSWORD = "owner-pass";
    public static final String TENANT = "tom.tenant", TENANT_PASSWORD = "tenant-pass";

    protected static ApiStandIn api;

    static {
        try {
            // Port 0 lets the system pick a free port, and getUrl then gives the address to use.
            api = ApiStandIn.start("stubs/data.json", 0);
        } catch (Exception e) {
            // A failed start fails class loading, so every test in the run errors out.
            throw new IllegalStateException(e);
        }
        // Set before any activity starts, so every API and image URL the app builds begins with
        // this server's address.
        System.setProperty("propertytracker.api_url", api.getUrl());
    }

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected MainActivity launch() {
        // setup runs create, start, post-create, resume and visible, so the first fragment is
        // already committed.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs pending main-looper work, such as posted requests and fragment commits.
        idle();
        return activity;
    }

    /** Starts the app, logs in through the form and waits for the portfolio's rows. */
    protected MainActivity loggedIn(String user, String password) {
        launch();
        logIn(user, password);
        // Rows appear only after the portfolio request is answered, so reaching them proves the
        // whole login round trip.
        waitFor(() -> portfolioRows() > 0);
        return activity;
    }

    protected void logIn(String user, String password) {
        ((TextView) activity.findViewById(R.id.username_text)).setText(user);
        ((TextView) activity.findViewById(R.id.password_text)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
    }

    protected int portfolioRows() {
        MainFragment main = fragment(MainFragment.class);
        // Zero while the main fragment or its view is missing; otherwise the adapter count less 3,
        // so for example a count of 5 gives 2 rows.
        return main == null || main.getView() == null ? 0
                : ((android.widget.ListView) main.getView().findViewById(R.id.ownerPortfolioList)).getAdapter().getCount() - 3;
    }

    @SuppressWarnings("unchecked")
    protected <T> T fragment(Class<T> type) {
        // Returns the first attached fragment of the type, or null; subclasses match too, because
        // isInstance is used.
        for (Object fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return (T) fragment;
        }
        return null;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, as the app's answers come in; the clock
     * moves on too, for the libraries' delayed batches.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten seconds of wall-clock time; each round advances the looper 20 ms, then sleeps 20 ms
        // of real time so the background HTTP threads can deliver.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            // Checked after the condition, so a condition met in the last round still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads R.id.textView in the toast's own view, which the app's toasts are built with; null
        // when no toast has been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.textView)).getText().toString();
    }

    /** The texts of the shown views, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden and gone views are skipped along with their children, so only what a user could
        // see is listed.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Empty texts are left out, so blank labels do not shift positions in the expected lists.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth-first, so a parent's text comes before its children's.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
