/*
 * Opens the spin screen from the home menu and checks that it lists six wheel entries. It spins
 * once and compares the shown prize with the bonus the backend stored and with the copy in
 * preferences. A second spin on the same day must be refused, with both values left unchanged.
 */
package com.peltanix.userapp;

import android.view.ViewGroup;
import android.widget.ListView;

import com.peltanix.userapp.activity.HomeScreen;
import com.peltanix.userapp.activity.Spin;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;

public class SpinTest extends AppCase {
    @Test
    public void menuSpinCreditsBonusOnceADay() throws Exception {
        String m = user("");
        HomeScreen home = start(HomeScreen.class);
        ((ViewGroup) home.findViewById(R.id.nav)).getChildAt(2).performClick();
        until(() -> home.findViewById(R.id.spinn) != null);
        click(home, R.id.spinn);
        Spin s = next(home, Spin.class);
        assertEquals(6, ((ListView) s.findViewById(R.id.list)).getAdapter().getCount());
        click(s, R.id.spin);
        // The result text stays empty until the backend replies, so this waits for the spin to
        // finish.
        until(() -> !text(s, R.id.result).isEmpty());
        String bonus = Backend.one("users", "mobile", m).get("bonus");
        assertEquals("You won " + bonus + " \u20b9", text(s, R.id.result));
        assertEquals(bonus, prefs().getString("bonus", null));
        click(s, R.id.spin);
        until(() -> "You have already used today's spin".equals(ShadowToast.getTextOfLatestToast()));
        // The bonus is the same in the backend and in preferences, which proves the refused spin
        // credited nothing.
        assertEquals(bonus, Backend.one("users", "mobile", m).get("bonus"));
        assertEquals(bonus, prefs().getString("bonus", null));
    }
}
