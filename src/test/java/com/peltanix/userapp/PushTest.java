/*
 * Starts the messaging service directly with a messaging-event intent carrying a "message" extra.
 * It then reads the notification manager's shadow to check that exactly one notification was
 * posted, with that text, and that its tap intent targets Splash.
 */
package com.peltanix.userapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.peltanix.userapp.activity.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppCase {
    @Test
    public void pushMessageIsPostedAndOpensSplash() {
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("message", "Weekend cup starts Saturday at 6 PM")).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("Weekend cup starts Saturday at 6 PM", all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The pending intent's saved intent shows which activity a tap on the notification would
        // open.
        assertEquals(Splash.class.getName(), shadowOf(all.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
