package au.com.alleno.propertytracker.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import au.com.alleno.propertytracker.MainActivity;
import au.com.alleno.propertytracker.PTApplication;
import au.com.alleno.propertytracker.R;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.Random;
import java.util.Set;

/**
 * Receives GCM messages. If the main activity is in the foreground, the message goes to it by
 * local broadcast; otherwise a system notification is posted.
 */
public class PTGcmListenerService extends GcmListenerService {

    private static final String TAG = "PTGcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Set<String> keys = data.keySet();
        for (String key: keys) {
            try {
                Log.d(TAG, "key: " + key + " value:" + data.get(key));
            } catch(Exception e) {

            }
        }

        // Handle the message
        // This could include notifying the app via intent

        // example: how to open the message and display it in the app
        // wrap the message in an intent
        Intent messageIntent = new Intent("push_message");
        // The whole bundle goes under "data", so the receiver sees every key the sender set.
        messageIntent.putExtra("data", data);
        // send a local broadcast
        if(((PTApplication)getApplication()).mainActivityForeground) {
            // Only receivers in this app registered for the "push_message" action get this.
            LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
        }
        else {
            sendNotification(data);
        }

    }

    // Creates a notification   - this code creates a notification and clicking the notification opens the app.
    private void sendNotification(Bundle data) {

        // Clicking the notification opens the main activity
        Intent intent = new Intent(this, MainActivity.class);

        // Add the message data to the intent
        intent.putExtra("data", data);

        // Transform the message ID into an integer for the notification ID
        int MessageEID = new Random().nextInt(9999 - 1000) + 1000;
        // A message with MessageEID uses it as the notification ID, so a repeat of the same
        // MessageEID replaces its earlier notification. Without it, the random ID falls in
        // 1000..9998 (nextInt(8999) gives 0..8998, plus 1000).
        if(data.getString("MessageEID")!=null) MessageEID = Integer.parseInt(data.getString("MessageEID"));

        // The ID doubles as the request code, so notifications with different IDs keep separate
        // extras. FLAG_ONE_SHOT lets the intent fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, MessageEID, intent, PendingIntent.FLAG_ONE_SHOT);

        // Configure the notification
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.small_app_icon)
                .setColor(Color.WHITE)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(data.getString("MessageDetail"))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // Display the notification
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(MessageEID, notificationBuilder.build());
    }

}
