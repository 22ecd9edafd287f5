package au.com.alleno.propertytracker.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import au.com.alleno.propertytracker.BuildConfig;
import au.com.alleno.propertytracker.PropertyTrackerConfig;
import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Fetches or deletes the GCM token, depending on the createToken extra. As an IntentService, it
 * handles one intent at a time on a worker thread.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String GCM_SENDER_ID = BuildConfig.gcm_defaultSenderId;
    private static final String[] TOPICS = {"global"};
    /**
     * Overwritten by every intent that carries createToken.
     */
    public boolean createToken = true;

    private OnTokenSentListener mOnTokenSentListener;

    public interface OnTokenSentListener {
        public void OnTokenSent(String token);
    }

    public RegistrationIntentService() {
        super(TAG);
        Log.d(TAG, "begin");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // An intent without the createToken extra does nothing.
        if (intent.hasExtra("createToken")) {
            createToken = intent.getBooleanExtra("createToken", true);
            if (createToken)
                getToken();
            else
                deleteToken();
        }
    }

    private void getToken() {

        PreferenceManager.getDefaultSharedPreferences(this);

        // Once the flag is true, later create requests skip fetching entirely.
        boolean sentToken = PropertyTrackerSharedPrefs.getTokenRequestSentToServer(this);

        if (!sentToken) {
            Log.i(TAG, "createToken: " + createToken);

            try {
                // Initially this call goes out to the network to retrieve the token, subsequent calls
                // are local.

                InstanceID instanceID = InstanceID.getInstance(this);
                // This is a blocking call, which is fine here because onHandleIntent runs off the
                // main thread.
                String token = instanceID.getToken(GCM_SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                Log.i(TAG, "GCM Registration Token received");

                // You should store a boolean that indicates whether the generated token has been
                // sent to your server. If the boolean is false, send the token to your server,
                // otherwise your server should have already received the token.
                PropertyTrackerSharedPrefs.setTokenRequestSentToServer(this, true);

                // Notify UI that registration has completed.
                Intent registrationComplete = new Intent(PropertyTrackerConfig.PREF_REGISTRATION_COMPLETE);
                // The flag is set only after getToken returns. If it throws, the flag stays false
                // and the next create request tries again.
                registrationComplete.putExtra("token", token);
                // Receivers listen for "PropertyTrackerRegistrationComplete" and read the token
                // from the "token" extra.
                LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

            } catch (Exception e) {
                Log.d(TAG, "Failed to complete token refresh", e);
            }

        }
    }

    private void deleteToken() {
        Log.i(TAG, "deleteToken");
        PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // The token-sent flag is cleared, so the next create request fetches a new token.
            instanceID.deleteToken(GCM_SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            PropertyTrackerSharedPrefs.setTokenRequestSentToServer(this, false);

            // Notify UI that de-registration has completed.
            Intent registrationComplete = new Intent(PropertyTrackerConfig.PREF_DEREGISTRATION_COMPLETE);
            // An empty token tells receivers that de-registration finished.
            registrationComplete.putExtra("token", "");
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }

    }

    private void sendRegistrationToServer(String token) {

    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // Each name gets the "/topics/" prefix, e.g. "global" becomes "/topics/global". An
            // IOException stops the loop, leaving earlier topics subscribed.
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
