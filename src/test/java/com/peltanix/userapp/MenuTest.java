/*
 * Checks the home screen's More page: its header, the cards that start other screens or share,
 * logout, and the sessions screen with its remote logout and its timeout. more() taps the third
 * bottom tab, idles the main looper and returns the HeadMenu fragment's view. tap() clicks one
 * card and returns the activity intent it started, so the tests inspect intents instead of the
 * screens they open.
 */
package com.peltanix.userapp;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.peltanix.userapp.activity.HomeScreen;
import com.peltanix.userapp.activity.Login;
import com.peltanix.userapp.activity.MySubs;
import com.peltanix.userapp.activity.Sessions;
import com.peltanix.userapp.activity.Wallet;
import com.peltanix.userapp.fragment.HeadMenu;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 and 15: the home screen's "more" page (HeadMenu) and the sessions it links to. */
public class MenuTest extends AppCase {
    /** Taps the bottom bar's "More" tab; returns the menu page. */
    private static View more(HomeScreen home) {
        ((ViewGroup) home.findViewById(R.id.nav)).getChildAt(2).performClick();
        // Idling lets the tab change attach the menu fragment before its view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof HeadMenu) return f.getView();
        throw new AssertionError("no menu page");
    }

    /** Taps a card of the menu; returns the intent it started. */
    private static Intent tap(HomeScreen home, View menu, int card) {
        menu.findViewById(card).performClick();
        // This is null when the click started no activity.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void headerShowsUsernameAndEarnerBadge() throws Exception {
        String m = user("");
        // an approved game username with published prize money (seed results: 3rd of 3 earners)
        post("https://api.example/webservices/upload.php", "mobile", m, "gid", "1", "username", "NovaK");
        View menu = more(start(HomeScreen.class));
        TextView badge = menu.findViewById(R.id.title);
        // The badge only appears after the earnings load, so it is polled instead of read at once.
        until(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("PUBGM Earner#3", badge.getText().toString());
        // The expected name is P followed by the mobile that user() returned.
        assertEquals("P" + m, ((TextView) menu.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void linksAndShare() throws Exception {
        user("");
        HomeScreen home = start(HomeScreen.class);
        View menu = more(home);
        assertEquals(Wallet.class.getName(), tap(home, menu, R.id.wallet).getComponent().getClassName());
        assertEquals(MySubs.class.getName(), tap(home, menu, R.id.channels).getComponent().getClassName());
        Intent faq = tap(home, menu, R.id.faq);
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("https://app-host.example/faq", faq.getDataString());
        Intent share = tap(home, menu, R.id.share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://app-host.example/"));
        // The refer card starts nothing; it moves the home pager to its second page, index 1.
        menu.findViewById(R.id.refer).performClick();
        assertEquals(1, ((ViewPager) home.findViewById(R.id.mainPage)).getCurrentItem());
    }

    @Test
    public void logoutOpensLogin() throws Exception {
        user("");
        HomeScreen home = start(HomeScreen.class);
        assertEquals(Login.class.getName(), tap(home, more(home), R.id.logout).getComponent().getClassName());
        // Logout must also clear the stored mobile number.
        assertNull(prefs().getString("mobilenumber", null));
    }

    @Test
    public void sessionsListAndLogOutAnotherDevice() throws Exception {
        String m = user("");
        // A second login with another session token and device name gives the user two sessions,
        // one of them this test's own device.
        post("https://api.example/webservices/login.php", "mobile", m, "pass", "secret1", "session", "other-token", "device", "Other Phone");
        HomeScreen home = start(HomeScreen.class);
        more(home).findViewById(R.id.session).performClick();
        ListView list = next(home, Sessions.class).findViewById(R.id.list);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row order is not fixed, so the other device's index is found by its name.
        int other = list.getAdapter().getItem(0).equals("Other Phone") ? 0 : 1;
        View row = list.getAdapter().getView(other, null, list);
        assertEquals("Other Phone", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // Tapping the earning view of that row logs the device out; the adapter and the ListView
        // must agree on the count even before the reply arrives.
        row.findViewById(R.id.earning).performClick();
        assertEquals(list.getAdapter().getCount(), list.getCount()); // told at once that its rows went
        until(() -> list.getAdapter().getCount() == 1);
        // Only the test's own device, named Robolectric, remains.
        assertEquals("Robolectric", list.getAdapter().getItem(0));
        assertEquals("Device logged out successfully", ShadowToast.getTextOfLatestToast());
        JSONObject reply = new JSONObject(post("https://api.example/games/api/homescreen.php", "mobile", m, "session", "other-token", "ver", "53", "lastNotice", "0"));
        // Asking the home screen service with the logged-out token returns session 0, so the
        // server dropped that session.
        assertEquals("0", reply.getString("session"));
    }

    @Test
    public void sessionsGiveUpOnAStalledServer() throws Exception {
        user("");
        synchronized (Backend.class) { // the server takes the request and never answers
            open(Sessions.class);
            // The toast has to come from the app's own timeout, and its progress dialog must be
            // closed while the lock is still held.
            until(() -> "Network error please try again".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
