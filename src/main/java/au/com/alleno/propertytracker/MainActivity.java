/*
 * Hosts every screen as a fragment in R.id.container, swapping them in response to fragment
 * callbacks and menu items, and sends dial, mail, map and web links out as intents. Login state
 * lives in PropertyTrackerSharedPrefs: onCreate picks the login or main screen by whether a
 * session id is stored, OnLoggedIn asks for a push token, and logOut empties the back stack and
 * then drops the session. Every Volley request goes through AddToRequestQueue onto the activity's
 * single RequestQueue. Two local broadcasts feed in push messages, which are shown as toasts, and
 * new push tokens, which registerDevice posts to the API for the current session.
 */
package au.com.alleno.propertytracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import au.com.alleno.propertytracker.controllers.PropertyTrackerController;
import au.com.alleno.propertytracker.controllers.PropertyTrackerGenericController;
import au.com.alleno.propertytracker.fragments.BaseFragment;
import au.com.alleno.propertytracker.fragments.ContactFragment;
import au.com.alleno.propertytracker.fragments.ContactsFragment;
import au.com.alleno.propertytracker.fragments.DetailsFragment;
import au.com.alleno.propertytracker.fragments.LoginFragment;
import au.com.alleno.propertytracker.fragments.MainFragment;
import au.com.alleno.propertytracker.fragments.NotificationsFragment;
import au.com.alleno.propertytracker.fragments.PropertyFragment;
import au.com.alleno.propertytracker.gcm.RegistrationIntentService;
import au.com.alleno.propertytracker.models.Branding;
import au.com.alleno.propertytracker.models.Contact;
import au.com.alleno.propertytracker.models.PTError;
import au.com.alleno.propertytracker.models.PTNotification;
import au.com.alleno.propertytracker.models.PTUrls;
import au.com.alleno.propertytracker.models.Property;
import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;
import au.com.prirerex.utils.ToastUtils;
import au.com.prirerex.utils.VolleyHttpUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The app's one activity: it shows the fragments and does for them what they ask of their host.
 */
public class MainActivity extends AppCompatActivity implements
        LoginFragment.OnLoggedInListener,
        VolleyHttpUtils.AddToRequestQueueListener,
        BaseFragment.OnExternalLinkClicked,
        PropertyTrackerGenericController.ErrorCallback,
        MainFragment.OnMainFragmentInteractionListener,
        MainFragment.OnPropertySelectedListener,
        MainFragment.BrandingListener,
        PropertyFragment.OnLocationClickedListener,
        PropertyFragment.OnMoreDetailsClickedListener,
        PropertyFragment.OnNotificationsClickedListener,
        NotificationsFragment.NotificationClicked,
        ContactsFragment.OnContactSelectedListener,
        ContactFragment.ContactPhoneListener,
        ContactFragment.ContactEmailListener {

    /**
     * The toast on screen, cancelled by ToastUtils when the next one shows.
     */
    public Toast toast;
    /**
     * The activity's title as read in onCreate; restoreActionBar sets it back on the action bar.
     */
    public CharSequence mTitle;

    /**
     * Made in onCreate and kept for the activity's life; AddToRequestQueue adds to it and
     * requestQueueCancelAll empties it.
     */
    private RequestQueue requestQueue;
    /**
     * Built on the main thread during construction, so runnables posted to it run on the main
     * looper after the current message, such as a fragment transaction, has finished.
     */
    private final Handler handler = new Handler();
    /**
     * Holds the theme's primary colour from onCreate until setBranding replaces it; getBranding
     * reads back the latest value.
     */
    private Branding branding;
    /**
     * Starts true and is set true again on each login; the public getter and setter let fragments
     * read and change it.
     */
    private boolean refreshData = true;

    /**
     * Registered for "push_message" in onCreate, so a push that arrives while the activity exists
     * is shown as a good-news toast of its MessageDetail.
     */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PTNotification notification = new PTNotification(intent.getBundleExtra("data"));
            ToastUtils.displayToast(MainActivity.this, ToastUtils.TOAST_GOOD, notification.get("MessageDetail"));
        }
    };

    /**
     * Registered for PREF_REGISTRATION_COMPLETE; the broadcast carries the new push token under
     * "token", which is registered with the API for the current session.
     */
    private final BroadcastReceiver registrationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            registerDevice(intent.getStringExtra("token"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTitle = getTitle();
        // Default branding from the theme colour, so getBranding never returns null before the
        // API's branding arrives.
        branding = new Branding(getResources().getColor(R.color.colorPrimary));
        requestQueue = Volley.newRequestQueue(this);

        // Both receivers stay registered from here until onDestroy, whether or not the activity is
        // in front.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(pushReceiver, new IntentFilter("push_message"));
        broadcastManager.registerReceiver(registrationReceiver, new IntentFilter(PropertyTrackerConfig.PREF_REGISTRATION_COMPLETE));

        // Only on a fresh start: after re-creation the FragmentManager restores its own fragments
        // and back stack, and replacing them here would discard that restored screen.
        if (savedInstanceState == null) {
            // A stored session id means the user is still logged in, so the login form is skipped.
            if (PropertyTrackerSharedPrefs.getSessionId(this) == null) {
                showFragment(LoginFragment.newInstance(), false);
            } else {
                showFragment(MainFragment.newInstance(), false);
            }
        }
        // Runs on every create, including re-creation, with whatever intent started the activity.
        handlePushIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // From here on getIntent returns this newer intent, including after a later re-creation.
        setIntent(intent);
        handlePushIntent(intent);
    }

    @Override
    protected void onResume() {
        // The flag below is true only between onResume and onPause, that is, while this activity
        // is in front.
        super.onResume();
        ((PTApplication) getApplication()).mainActivityForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((PTApplication) getApplication()).mainActivityForeground = false;
    }

    @Override
    protected void onDestroy() {
        // Matches the two registrations in onCreate; without this, LocalBroadcastManager would
        // keep references to the destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        super.onDestroy();
    }

    /**
     * A tapped push notification opens the app with the message under "data".
     */
    private void handlePushIntent(Intent intent) {
        // Intents without a "data" bundle, such as an ordinary launch, do nothing here.
        Bundle data = intent.getBundleExtra("data");
        if (data != null) {
            handleNotification(new PTNotification(data));
        }
    }

    /**
     * Replaces whatever is in the container. With addToBackStack, Back returns to the previous
     * screen; without it, as for the login and main screens, the swap cannot be undone by going
     * back.
     */
    private void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // The commit is asynchronous: the new fragment appears after the current main-looper
        // message, which logOut forces sooner with executePendingTransactions.
        transaction.commit();
    }

    public Branding getBranding() {
        return branding;
    }

    public boolean isRefreshData() {
        return refreshData;
    }

    public void setRefreshData(boolean refreshData) {
        this.refreshData = refreshData;
    }

    public void requestQueueCancelAll() {
        // The filter accepts every request, so pending requests of every tag are cancelled.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    public void restoreActionBar() {
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    public void OnLoggedIn() {
        // A new session needs fresh data, whatever an earlier session left in this flag.
        refreshData = true;
        // Re-runs onCreateOptionsMenu, which shows the menu now that a session id is stored.
        supportInvalidateOptionsMenu();
        // Kept off the back stack, so Back from the portfolio does not return to the login form.
        showFragment(MainFragment.newInstance(), false);
        // createToken true asks RegistrationIntentService for a push token; logOut starts it with
        // false.
        startService(new Intent(this, RegistrationIntentService.class).putExtra("createToken", true));
    }

    /**
     * A fragment queues its first requests in onCreate, which the support library runs before the
     * leaving fragment's onPause cancels the queue, so requests join the queue once the running
     * fragment transaction is done.
     */
    @Override
    public void AddToRequestQueue(final Request request, String tag, boolean shouldCache) {
        // The tag groups requests for cancelling; shouldCache decides whether Volley may answer
        // from its response cache.
        request.setTag(tag);
        request.setShouldCache(shouldCache);
        // Calls made outside a transaction, such as from registerDevice, are deferred the same
        // way, and posts run in order, so requests join the queue in the order they were asked
        // for.
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestQueue.add(request);
            }
        });
    }

    @Override
    public void externalBrowserIntent(String link) {
        // Takes any URI scheme: showLocationFragment sends geo: links through here, and
        // handleNotification sends web app pages.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    @Override
    public void gotError(PTError errorStatus) {
        // Each controller error becomes a bad-news toast of its message, and nothing else happens.
        ToastUtils.displayToast(this, ToastUtils.TOAST_BAD, errorStatus.message);
    }

    @Override
    public void OnMainFragmentInteractionListener(String s) {
    }

    @Override
    public void OnPropertySelected(String propertyEID, String occupancyEID, Property property) {
        // Added to the back stack, so Back returns to the property list.
        showFragment(PropertyFragment.newInstance(propertyEID, occupancyEID, property), true);
    }

    @Override
    public void setBranding(Branding branding) {
        // Stored first, so fragments that later call getBranding see the new colours.
        this.branding = branding;
        // Only the action bar background changes here; TitleBackColour is already an ARGB int.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(branding.TitleBackColour));
        ImageView logo = (ImageView) findViewById(R.id.logo);
        // A layout without R.id.logo makes findViewById return null, and then no logo is loaded.
        if (logo != null) {
            // Picasso loads asynchronously; getLogoURL supplies a generated placeholder image when
            // the branding has no logo.
            Picasso.with(this).load(branding.getLogoURL()).into(logo);
        }
    }

    @Override
    public void showLocationFragment(Property property) {
        // Street and suburb lines joined by one space, for example "12 Main St" and "Hobart 7000"
        // give "12 Main St Hobart 7000".
        String address = property.getAddressStreetLine() + " " + property.getAddressSuburbLine();
        // A geo URI at 0,0 with a query makes the map app search for the address; Uri.encode
        // escapes spaces and commas, and MAP_ZOOM_LEVEL sets the zoom.
        externalBrowserIntent("geo:0,0?q=" + Uri.encode(address) + "&z=" + PropertyTrackerConfig.MAP_ZOOM_LEVEL);
    }

    @Override
    public void showMoreDetailsFragment(Property property) {
        showFragment(DetailsFragment.newInstance(property), true);
    }

    @Override
    public void showNotificationsFragment(Property property) {
        showFragment(NotificationsFragment.newInstance(property), true);
    }

    /**
     * Opens the web app's page for the notification's property: its maintenance or inspections,
     * else the reminders.
     */
    @Override
    public void handleNotification(PTNotification notificationObj) {
        // The notification's embedded object is read as a Property, so its ids fill in the web app
        // link.
        Property property = new Property(notificationObj.getObject());
        String category = notificationObj.get("Category");
        String link;
        // The category is matched exactly and case-sensitively; any other value, for example
        // "maintenance", falls through to the reminders page.
        if (category.equals("Maintenance")) {
            // isOwner is passed through to choose the owner's or the other party's version of the
            // page.
            link = property.getWebAppMaintenanceLink(this, notificationObj.isOwner());
        } else if (category.equals("Inspection")) {
            link = property.getWebAppInspectionsLink(this, notificationObj.isOwner());
        } else {
            link = PTUrls.getRemindersUrl(this);
        }
        externalBrowserIntent(link);
    }

    @Override
    public void showContactFragment(Contact contact) {
        showFragment(ContactFragment.newInstance(contact), true);
    }

    @Override
    public void ContactPhoneClicked(String phoneNumber) {
        // ACTION_DIAL only fills in the dialer and the user still places the call, so no call
        // permission is needed.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    @Override
    public void ContactEmailClicked(String ContactEmail) {
        // ACTION_SENDTO with a mailto: URI offers only email apps, with the address filled in.
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + ContactEmail)));
    }

    /**
     * The menu is there only while a session is stored.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning false keeps the inflated menu from showing; supportInvalidateOptionsMenu after
        // login and logout re-runs this check.
        return PropertyTrackerSharedPrefs.getSessionId(this) != null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_notifications) {
            showFragment(NotificationsFragment.newInstance(), true);
        } else if (id == R.id.action_contacts) {
            showFragment(new ContactsFragment(), true);
        } else if (id == R.id.action_logout) {
            logOut();
        } else {
            // Items not handled here go to the default handling; the three handled ones return
            // true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Keeps the push token and registers this device with the API for the session.
     */
    private void registerDevice(String token) {
        // Saved before the request is sent, so logOut can send this token to deregister even if
        // the registration fails.
        PropertyTrackerSharedPrefs.setToken(this, token);
        // The URL is API_URL, a slash, the session id and REGISTER_DEVICE_PATH; for example,
        // session S1 gives API_URL + "/S1" + the path.
        String url = PropertyTrackerConfig.API_URL + "/" + PropertyTrackerSharedPrefs.getSessionId(this) + PropertyTrackerConfig.REGISTER_DEVICE_PATH;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Token", token);
        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Only a Status of "0" counts as success; optString also turns a numeric 0 into
                // "0", so both forms match.
                if ("0".equals(response.optString("Status"))) {
                    PropertyTrackerSharedPrefs.setRegistered(MainActivity.this, true);
                }
            }
        };
        // Queued like the fragments' requests, under the tag RegisterDevice and never cached;
        // failures go to the shared error response for this URL.
        AddToRequestQueue(VolleyHttpUtils.postCall(url, new JSONObject(params), PropertyTrackerController.headers, response,
                PropertyTrackerGenericController.getErrorResponse(url, this)), "RegisterDevice", false);
    }

    /**
     * Shows the login form, then unregisters the device, ends the session on the server, deletes
     * the push token and forgets the session.
     */
    private void logOut() {
        // Read before setSessionId(null) below, because the two logout calls still need the old
        // session in their URLs.
        String session = PropertyTrackerSharedPrefs.getSessionId(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops every back-stack entry at once, so once the login form replaces the container, Back
        // cannot return to a logged-in screen.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFragment(LoginFragment.newInstance(), false);
        // the leaving fragments cancel every queued request, so the calls below are queued after
        fragmentManager.executePendingTransactions();

        // Deregistration sends the token that registerDevice saved.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Token", PropertyTrackerSharedPrefs.getToken(this));
        // Both calls share a callback that does nothing with the answer.
        PropertyTrackerGenericController.JSONObjectCallback ignored = new PropertyTrackerGenericController.JSONObjectCallback() {
            @Override
            public void gotJSONObject(JSONObject data) {
            }
        };
        String baseUrl = PropertyTrackerConfig.API_URL + "/" + session;
        AddToRequestQueue(PropertyTrackerGenericController.getJSONObjectRequest(baseUrl + PropertyTrackerConfig.DEREGISTER_DEVICE_PATH, "", new JSONObject(params), ignored), "UnregisterDevice", false);
        AddToRequestQueue(PropertyTrackerGenericController.getJSONObjectRequest(baseUrl + PropertyTrackerConfig.LOGOUT_PATH, "", new JSONObject(), ignored), "Logoff", false);
        startService(new Intent(this, RegistrationIntentService.class).putExtra("createToken", false));

        // Cleared last: the requests above already hold their URLs, and the menu refresh that
        // follows hides the menu because no session is stored.
        PropertyTrackerSharedPrefs.setSessionId(this, null);
        PropertyTrackerSharedPrefs.setRegistered(this, false);
        supportInvalidateOptionsMenu();
    }
}
