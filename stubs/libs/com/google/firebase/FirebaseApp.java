// Stand-in for the Firebase client's FirebaseApp (not served here; the real one needs Google's servers): gives the other Firebase stand-ins the running application.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return DEFAULT; // nothing to configure: no Google project is reached
    }

    public static FirebaseApp getInstance() {
        return DEFAULT;
    }

    // The real client starts itself with the application (a content provider); the stand-in looks the application up when used.
    public Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
