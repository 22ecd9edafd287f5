/*
 * Stand-in for Google Play services' GCM listener. Nothing delivers push messages on this
 * machine: whoever plays the push service calls onMessageReceived on the started service.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
