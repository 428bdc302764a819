/*
 * Drives the account screens as a user would: sign up, log in, reset a forgotten password by the
 * code the backend stores, and edit the profile. Each test makes its own accounts, through
 * AppCase.user for a completed profile or anonymous() for a bare signup. It then types into
 * fields, clicks buttons and waits with until and next for Volley replies on the main looper.
 * Results are checked on field errors, toasts, the next started screen and the Backend tables.
 * Login state lives in the "peltanix" shared preferences, so logout() empties them before Login is
 * reached.
 */
package com.peltanix.userapp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.peltanix.userapp.activity.Forgot;
import com.peltanix.userapp.activity.ForgotPassword;
import com.peltanix.userapp.activity.HomeScreen;
import com.peltanix.userapp.activity.Login;
import com.peltanix.userapp.activity.Signup;
import com.peltanix.userapp.activity.Splash;
import com.peltanix.userapp.activity.UserProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2-5: sign up, log in, reset a forgotten password, complete the profile. */
public class AccountTest extends AppCase {
    /**
     * Raised before each use, so the first fresh number ends in 0000001.
     */
    static int numbers = 0;

    /** A mobile number nobody has signed up with (user() takes 9...). */
    private static String fresh() {
        // The number is "711" followed by the counter zero-padded to seven digits, e.g. 7110000001
        // on the first call; the leading 7 keeps it apart from the numbers user() builds from "9".
        return String.format("711%07d", ++numbers);
    }

    /** A user just signed up (username Anonymous), logged in on this install. */
    private static String anonymous() throws Exception {
        String m = fresh();
        // Signs up with the install's Firebase token as session but skips user()'s second request
        // to updateuser.php, so the profile stays incomplete.
        post("https://api.example/webservices/signup.php", "mobile", m, "pass", "secret1", "refer", "",
                "session", FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), "device", "Robolectric");
        // Saves the number where Login leaves it, so a start at Splash carries on as this user.
        prefs().edit().putString("mobilenumber", m).apply();
        return m;
    }

    private static void toast(String msg) {
        // until gives up after 400 rounds of idling plus a 25 ms sleep, about ten seconds at
        // least.
        until(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String error(Activity a, int id) {
        // String.valueOf turns a missing error into "null", so an assertion fails with a message
        // instead of throwing.
        return String.valueOf(((TextView) a.findViewById(id)).getError());
    }

    /** Types the digits into the Pinview's boxes, one by one. */
    private static void pin(Forgot f, String digits) {
        ViewGroup boxes = f.findViewById(R.id.pinview);
        // Needs at least six characters and six child boxes; fewer boxes make getChildAt return
        // null, fewer characters make substring throw.
        for (int i = 0; i < 6; i++) ((TextView) boxes.getChildAt(i)).setText(digits.substring(i, i + 1));
    }

    /** The reset code the backend sent to the user's phone. */
    private static String sms(String mobile) {
        // The code is read from the otp column of this mobile's users row, so no phone is needed.
        return Backend.one("users", "mobile", mobile).get("otp");
    }

    private static Login logout() {
        // commit writes at once, so the prefs are empty before Splash reads them.
        prefs().edit().clear().commit();
        // With no saved number, Splash is expected to open Login, which start asserts.
        return start(Login.class);
    }

    private static void logIn(Login login, String mobile, String pass) {
        type(login, R.id.mobile, mobile);
        type(login, R.id.pass, pass);
        click(login, R.id.submit);
    }

    @Test
    public void signUpWithReferralCode() throws Exception {
        // The referrer is a completed user; its referral code comes from its users row.
        String code = Backend.one("users", "mobile", user("")).get("code");
        Login login = logout();
        click(login, R.id.backtosignup);
        Signup signup = next(login, Signup.class);
        String m = fresh();
        type(signup, R.id.mobile, m);
        type(signup, R.id.pass, "secret1");
        type(signup, R.id.refer, code);
        click(signup, R.id.submit);
        // The new account passes through Splash, which the test expects to open UserProfile, not
        // HomeScreen.
        UserProfile profile = next(next(signup, Splash.class), UserProfile.class);
        until(() -> text(profile, R.id.username).equals("Anonymous"));
        assertEquals(m, text(profile, R.id.mobile));
        // The app stores the home reply as JSON; a bonus of "10" shows the referral code was
        // accepted.
        assertEquals("10", new JSONObject(prefs().getString("home", null)).getString("bonus"));
    }

    @Test
    public void signUpRefusals() throws Exception {
        String taken = user("");
        Signup signup = open(Signup.class);
        // Five digits are refused on the field before any request is made.
        type(signup, R.id.mobile, "98765");
        click(signup, R.id.submit);
        assertEquals("Enter valid mobile number", error(signup, R.id.mobile));
        type(signup, R.id.mobile, taken);
        // "12345" is five characters, one short of the six required, so the password is refused on
        // the field too.
        type(signup, R.id.pass, "12345");
        click(signup, R.id.submit);
        assertEquals("Enter password of at least 6 characters", error(signup, R.id.pass));
        type(signup, R.id.pass, "secret1");
        click(signup, R.id.submit);
        // Only now, with both fields valid, does a request go out and the backend refuse the taken
        // number.
        toast("Mobile number already registered");
        type(signup, R.id.mobile, fresh());
        // A free number with an unknown code checks that the code is validated on its own.
        type(signup, R.id.refer, "NOSUCHCODE");
        click(signup, R.id.submit);
        toast("Invalid referral code");
        // No refusal started another screen.
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void logIn() throws Exception {
        String m = user("");
        Login login = logout();
        logIn(login, m, "secret1");
        // A completed profile leads through Splash to HomeScreen.
        next(next(login, Splash.class), HomeScreen.class);
        assertEquals(m, prefs().getString("mobilenumber", null));
    }

    @Test
    public void logInRefusalsAndAnonymousUser() throws Exception {
        String m = anonymous();
        Login login = logout();
        // With both fields empty only the mobile error is expected, then the password error once a
        // number is typed.
        click(login, R.id.submit);
        assertEquals("Enter mobile number", error(login, R.id.mobile));
        type(login, R.id.mobile, m);
        click(login, R.id.submit);
        assertEquals("Enter password", error(login, R.id.pass));
        logIn(login, m, "wrong11");
        toast("Invalid mobile number or password");
        assertNull(shadowOf(login).getNextStartedActivity());
        logIn(login, m, "secret1");
        // The anonymous user's login opens UserProfile directly, without Splash.
        next(login, UserProfile.class);
    }

    @Test
    public void accountScreensOnNetworkError() throws Exception {
        String m = user("");
        Login login = logout();
        // The down flag makes the backend fail requests; the finally block clears it even when an
        // assertion fails.
        Backend.one("config").put("down", "1");
        try {
            logIn(login, m, "secret1");
            toast("Network error please try again");
            // The loading dialog must be closed on the error path as well.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            click(login, R.id.forgot);
            // The reset request fails too; only its dialog closing is awaited.
            until(() -> !ShadowDialog.getLatestDialog().isShowing());
            prefs().edit().putString("mobilenumber", m).apply();
            UserProfile profile = open(UserProfile.class);
            // With the profile load failed, the form is shown and the loading view hidden.
            until(() -> profile.findViewById(R.id.scroll).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, profile.findViewById(R.id.load).getVisibility());
        } finally {
            Backend.one("config").put("down", "0");
        }
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        String m = user("");
        Login login = logout();
        type(login, R.id.mobile, m);
        click(login, R.id.forgot);
        Forgot forgot = next(login, Forgot.class);
        // No code travels in the intent, so the digits must come from the backend.
        assertNull(forgot.getIntent().getStringExtra("otp"));
        pin(forgot, sms(m));
        ForgotPassword reset = next(forgot, ForgotPassword.class);
        type(reset, R.id.pass, "newpass1");
        type(reset, R.id.cpass, "newpass1");
        click(reset, R.id.submit);
        login = next(reset, Login.class);
        assertEquals("Password changed, please login", ShadowToast.getTextOfLatestToast());
        logIn(login, m, "newpass1");
        next(next(login, Splash.class), HomeScreen.class);
    }

    @Test
    public void resetRefusals() throws Exception {
        String m = user("");
        Login login = logout();
        type(login, R.id.mobile, "98765");
        click(login, R.id.forgot);
        assertEquals("Enter valid mobile number first", error(login, R.id.mobile));
        type(login, R.id.mobile, fresh());
        click(login, R.id.forgot);
        toast("Mobile number is not registered");
        type(login, R.id.mobile, m);
        click(login, R.id.forgot);
        Forgot forgot = next(login, Forgot.class);
        String otp = sms(m);
        // Adds one modulo a million and pads back to six digits, so the result always differs from
        // the real code: "123456" gives "123457", "999999" wraps to "000000".
        pin(forgot, String.format("%06d", (Integer.parseInt(otp) + 1) % 1000000));
        // The pin screen moves on with any six digits; the code is checked only when the new
        // password is sent.
        ForgotPassword reset = next(forgot, ForgotPassword.class);
        type(reset, R.id.pass, "newpass1");
        type(reset, R.id.cpass, "newpass1");
        click(reset, R.id.submit);
        toast("Enter Valid OTP");
        assertNull(shadowOf(reset).getNextStartedActivity());
        // The refused reset left the stored password as it was.
        assertEquals("secret1", Backend.one("users", "mobile", m).get("pass"));
        // The same Forgot screen takes the right code and opens a second ForgotPassword.
        pin(forgot, otp);
        reset = next(forgot, ForgotPassword.class);
        type(reset, R.id.pass, "newpass1");
        type(reset, R.id.cpass, "newpass2");
        click(reset, R.id.submit);
        // A confirmation that differs is refused on its field.
        assertEquals("Enter same password in confirm field", error(reset, R.id.cpass));
    }

    @Test
    public void completeProfile() throws Exception {
        String m = anonymous();
        // A start at Splash takes the anonymous user to UserProfile.
        UserProfile profile = start(UserProfile.class);
        until(() -> text(profile, R.id.username).equals("Anonymous"));
        // The number in the name keeps it apart from names set in other tests.
        type(profile, R.id.username, "Neo" + m);
        click(profile, R.id.submit);
        toast("Profile updated successfully");
        // After the update, a start at Splash reaches HomeScreen, and the prefs are expected to
        // hold the new name.
        start(HomeScreen.class);
        assertEquals("Neo" + m, prefs().getString("username", null));
    }

    @Test
    public void profileChecksAndPasswordChange() throws Exception {
        String m = user("");
        UserProfile profile = open(UserProfile.class);
        // user() sets the username to "P" plus the number.
        until(() -> text(profile, R.id.username).equals("P" + m));
        type(profile, R.id.pass, "newpass1");
        type(profile, R.id.email, "nobody");
        // The email is checked before the passwords are compared, so only the email error appears
        // here.
        click(profile, R.id.submit);
        assertEquals("Enter valid email", error(profile, R.id.email));
        type(profile, R.id.email, "neo@example.com");
        type(profile, R.id.cpass, "newpass2");
        click(profile, R.id.submit);
        toast("Enter same password in confirm field");
        type(profile, R.id.cpass, "newpass1");
        click(profile, R.id.submit);
        toast("Profile updated successfully");
        // The new password reached the users row.
        assertEquals("newpass1", Backend.one("users", "mobile", m).get("pass"));
    }
}
