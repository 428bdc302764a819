// Stand-in for the Firebase client's FirebaseMessaging (not served here; the push server is not rebuilt): records the subscribed topics in a prefs file of its own.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics().edit().putBoolean(topic, true).apply();
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics().edit().remove(topic).apply();
        return Tasks.forResult(null);
    }

    private SharedPreferences topics() {
        return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("firebase_topics", Context.MODE_PRIVATE);
    }
}
