/*
 * Checks which screen start-up lands on. It expects Login with no user and HomeScreen after
 * sign-up. It expects Update when the backend's config version is raised to 54. It expects Login,
 * with a logout toast and the stored number cleared, once the user's session is ended on the
 * backend.
 */
package com.peltanix.userapp;

import com.peltanix.userapp.activity.HomeScreen;
import com.peltanix.userapp.activity.Login;
import com.peltanix.userapp.activity.Update;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class StartTest extends AppCase {
    @Test
    public void loggedOutStartOpensLogin() {
        start(Login.class);
    }

    @Test
    public void loggedInStartOpensHome() throws Exception {
        user("");
        start(HomeScreen.class);
    }

    @Test
    public void newerVersionOpensUpdate() {
        // The finally block restores "53" so the raised version does not leak into other tests
        // that share the config.
        Backend.one("config").put("version", "54");
        try {
            Update update = start(Update.class);
            assertEquals("https://downloads.example/app.apk", update.getIntent().getStringExtra("link"));
        } finally {
            Backend.one("config").put("version", "53");
        }
    }

    @Test
    public void sessionEndedElsewhereOpensLoginWithMessage() throws Exception {
        String mobile = user("");
        // Posting mobile and key returns the user's sessions as a JSON array.
        JSONArray sessions = new JSONArray(post("https://api.tournaments.example/webservices/getses.php", "mobile", mobile, "key", ""));
        // Posting only the first session's sn ends that session, so the next start finds it gone.
        post("https://api.tournaments.example/webservices/getses.php", "sn", sessions.getJSONObject(0).getString("sn"));
        start(Login.class);
        assertEquals("You are logged out from this device, please login again", ShadowToast.getTextOfLatestToast());
        // Logging out also clears the saved mobile number.
        assertNull(prefs().getString("mobilenumber", null));
    }
}
