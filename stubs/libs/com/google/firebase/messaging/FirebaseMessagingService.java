// Stand-in for the Firebase client's FirebaseMessagingService (not served here): a Service that turns a com.google.firebase.MESSAGING_EVENT intent into a RemoteMessage for onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    /**
     * Never called here; Firebase calls it with each new token.
     */
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction()))
            onMessageReceived(new RemoteMessage(intent.getExtras() != null ? intent.getExtras() : new Bundle()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
