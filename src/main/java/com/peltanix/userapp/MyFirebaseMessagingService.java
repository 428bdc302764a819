/*
 * Turns Firebase Cloud Messaging data messages into high-priority system notifications and keeps
 * the latest registration token. Each received message's "message" field becomes the text of a
 * notification that opens Splash when tapped. The notification channel is created again on every
 * send, and the static channel helper returns the channel id for the builder, or null before
 * Android O.
 */
package com.peltanix.userapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.peltanix.userapp.activity.Splash;

import java.util.Date;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public MyFirebaseMessagingService() {
    }
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token goes into its own preferences file, "token", under "fcm_token", separate from
        // the app's main preferences; apply writes it asynchronously.
        SharedPreferences sp = getSharedPreferences("token", Context.MODE_PRIVATE);
        sp.edit().putString("fcm_token", token).apply();
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload is read; when it has no "message" key, msg is null and the
        // notification shows only the title.
        String msg=remoteMessage.getData().get("message");
        sendNotification(msg);
    }
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, Splash.class);
        // With request code 0 and FLAG_CANCEL_CURRENT, any PendingIntent already made for this
        // Splash intent is cancelled and replaced by a fresh one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // This is null on devices before Android O, where NotificationCompat ignores the channel
        // id.
        String channelId = createNotificationChannel(this);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(messageBody)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(messageBody))
                        .setSmallIcon(R.drawable.logo)
                        .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                        .setVibrate(new long[]{1000, 1000})
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI,AudioManager.STREAM_NOTIFICATION)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The id is whole seconds since the epoch, reduced modulo Integer.MAX_VALUE to fit an int;
        // for example 12,345 ms gives 12. Messages arriving within the same second share an id, so
        // the later one replaces the earlier.
        int id = (int) (((new Date(System.currentTimeMillis())).getTime() / 1000L) % Integer.MAX_VALUE);
        notificationManager.notify(id, notificationBuilder.build());
    }
    public static String createNotificationChannel(Context context) {
        // Channels exist only from Android O on. Creating a channel whose id already exists does
        // not reset the user's settings for it, so calling this for every message keeps one "Main
        // Channel".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Main Channel";
            CharSequence channelName = context.getString(R.string.app_name);
            String channelDescription = context.getString(R.string.app_name) + " Alert";
            int channelImportance = NotificationManager.IMPORTANCE_DEFAULT;
            boolean channelEnableVibrate = true;
            boolean channelEnableLights = true;

            AudioAttributes att = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, channelImportance);
            notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI,att);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableVibration(channelEnableVibrate);
            notificationChannel.enableLights(channelEnableLights);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            assert notificationManager != null;
            notificationManager.createNotificationChannel(notificationChannel);
            return channelId;
        } else {
            return null;
        }
    }
}
