/*
 * Checks the support screen's contact text, reached from the login screen. It also checks that
 * with the backend's config system_error set to "1", replies show an error popup. The popup is
 * found as the application shadow's latest popup window, and its text is read from the error view.
 * Tapping the popup opens Support. The popup appears on both forgot-password and sign-up, while
 * their own flows still go on.
 */
package com.peltanix.userapp;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.peltanix.userapp.activity.Forgot;
import com.peltanix.userapp.activity.Login;
import com.peltanix.userapp.activity.Signup;
import com.peltanix.userapp.activity.Support;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: support, and the error popup a system_error "1" reply shows. */
public class SupportTest extends AppCase {
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String said(PopupWindow p) {
        return ((TextView) p.getContentView().findViewById(R.id.error)).getText().toString();
    }

    @Test
    public void supportShowsContacts() {
        Login login = start(Login.class);
        click(login, R.id.contact);
        String contact = text(next(login, Support.class), R.id.contact);
        assertTrue(contact, contact.contains("Telegram number : 9876543210"));
        assertTrue(contact, contact.contains("Telegram support : @example_support"));
        assertTrue(contact, contact.contains("Email address : support@app-host.example"));
    }

    @Test
    public void systemErrorShowsPopupThatOpensSupport() throws Exception {
        String m = user("");
        Backend.one("config").put("system_error", "1");
        try {
            String msg = "Service is under maintenance, tap here to contact support";
            Login login = open(Login.class);
            type(login, R.id.mobile, m);
            click(login, R.id.forgot);
            until(() -> popup() != null);
            PopupWindow first = popup();
            assertTrue(first.isShowing());
            assertEquals(msg, said(first));
            // The popup does not stop the forgot flow: Forgot is still started.
            assertEquals(Forgot.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            // getNextStartedActivity already consumed the Forgot intent, so the next intent must
            // come from tapping the popup.
            first.getContentView().findViewById(R.id.error).performClick();
            assertEquals(Support.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

            Signup signup = open(Signup.class);
            type(signup, R.id.mobile, m);
            type(signup, R.id.pass, "secret1");
            click(signup, R.id.submit);
            // A new popup instance must appear, which shows the sign-up reply raised its own popup
            // instead of leaving the first one.
            until(() -> popup() != first);
            assertEquals(msg, said(popup()));
            // The number is already registered, so sign-up is refused, and its toast still shows
            // next to the popup.
            assertEquals("Mobile number already registered", ShadowToast.getTextOfLatestToast());
        } finally {
            // Reset so later tests do not get the popup.
            Backend.one("config").put("system_error", "0");
        }
    }
}
