/*
 * Covers the referral page, shown as the home screen's second nav item. The first test signs up
 * user a, then user b with a's code, and logs a back in. It then checks the shown code, the share
 * chooser, a's single referral and the milestone list. The second test closes the home screen
 * while the backend is held and checks that the code still reaches preferences. The third opens
 * the page from the wallet's refer card.
 */
package com.peltanix.userapp;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.peltanix.userapp.activity.HomeScreen;
import com.peltanix.userapp.activity.MyRefers;
import com.peltanix.userapp.activity.Refer;
import com.peltanix.userapp.activity.ReferMilestone;
import com.peltanix.userapp.activity.Wallet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the "earn" page of the home screen (Refer), sharing the code, my referrals and the milestones. */
public class ReferTest extends AppCase {
    @Test
    public void codeShareReferralsAndMilestones() throws Exception {
        String a = user("");
        String code = Backend.one("users", "mobile", a).get("code");
        // Signing b up with a's code links b as a's referral, which the MyRefers row below
        // expects.
        String b = user(code);
        // a logs in again on this install (b's sign-up took over its session)
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // The instance id's token is sent as the session, so the backend's session for a matches
        // this install.
        post("https://api.example/webservices/login.php", "mobile", a, "pass", "secret1", "session", token, "device", "Robolectric");
        // Screens read the signed-in number from this preference, so it must point back at a.
        prefs().edit().putString("mobilenumber", a).apply();
        HomeScreen home = start(HomeScreen.class);
        ((ViewGroup) home.findViewById(R.id.nav)).getChildAt(1).performClick();
        until(() -> text(home, R.id.codeview).equals(code));
        click(home, R.id.invite);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The spacing before the code and the newline after it are both pinned by this check of
        // the shared text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("My referral code is   " + code + "\n"));
        click(home, R.id.myref);
        ListView refs = next(home, MyRefers.class).findViewById(R.id.list);
        // b's row shows rank 1, the pubg column as "P" followed by b's number, the name "Test" and
        // 0 matches.
        assertEquals(Arrays.asList("1", "P" + b, "Test", "0"), row(refs, 0, R.id.rank, R.id.pubg, R.id.name, R.id.match));
        assertEquals(1, refs.getAdapter().getCount());
        click(home, R.id.refer_milestone);
        ListView miles = next(home, ReferMilestone.class).findViewById(R.id.list);
        assertEquals(Arrays.asList("1", "10% of deposit amount", "User deposit money first time"), row(miles, 0, R.id.rank, R.id.pubg, R.id.name));
        assertEquals(30, miles.getAdapter().getCount());
    }

    @Test
    public void codeArrivingAfterHomeClosedIsKept() throws Exception {
        String code = Backend.one("users", "mobile", user("")).get("code");
        start(HomeScreen.class);
        // This first wait proves the page stores the code in refer_code; removing it afterwards
        // means the later wait can only pass on a fresh write.
        until(() -> code.equals(prefs().getString("refer_code", null)));
        prefs().edit().remove("refer_code").apply();
        // The lock is released only after destroy, so the refer_code write awaited below must come
        // from a reply handled after the screen is gone.
        synchronized (Backend.class) { // the backend answers once the home screen is closed
            ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class).setup();
            until(() -> home.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof Refer && f.getView() != null));
            home.pause().stop().destroy();
        }
        // Passing here shows the reply is still saved to preferences with no live screen.
        until(() -> code.equals(prefs().getString("refer_code", null)));
    }

    @Test
    public void walletReferCardOpensEarnPage() throws Exception {
        String code = Backend.one("users", "mobile", user("")).get("code");
        HomeScreen start = start(HomeScreen.class);
        click(start, R.id.deposit_card);
        Wallet w = next(start, Wallet.class);
        click(w, R.id.referandearn);
        HomeScreen home = next(w, HomeScreen.class);
        // Page index 1 together with the selected second nav child shows that the wallet's card
        // opened the earn page, not just the home screen.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.mainPage)).getCurrentItem());
        assertTrue(((ViewGroup) home.findViewById(R.id.nav)).getChildAt(1).isSelected());
        until(() -> text(home, R.id.codeview).equals(code));
    }
}
