/*
 * Covers joining a match from the matches list and from the detail screen. The tests check how the
 * entry fee is split across the bonus, deposit and winning wallets on the backend user row, the
 * refund on cancel, the room reveal, the player list badge, and refusals by both the client and
 * the server. Each test builds its user through player(), which signs up, optionally approves a
 * game username and level, sets the three wallets and leaves game 1 picked. wallets() renders that
 * row as bonus, deposit and winning for compact assertions, and each press() confirms one dialog.
 * Tests that edit seeded matches or results restore them in finally.
 */
package com.peltanix.userapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltanix.userapp.activity.Detail;
import com.peltanix.userapp.activity.HomeScreen;
import com.peltanix.userapp.activity.MainActivity;
import com.peltanix.userapp.activity.Profiles;
import com.peltanix.userapp.activity.Wallet;
import com.peltanix.userapp.fragment.Live;
import com.peltanix.userapp.fragment.Upcoming;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JoinTest extends AppCase {
    @Test
    public void joinFromCardSplitsTheFeeAndCancelRefundsEachWallet() throws Exception {
        Map<String, String> u = player("0", "8", "2", "10");
        MainActivity main = open(MainActivity.class);
        card(main, 0).findViewById(R.id.join).performClick();
        press(); // Done: 5 of the bonus (the match's cap), 2 deposit, 3 winning
        Detail detail = next(main, Detail.class);
        until(() -> text(detail, R.id.viewdetail).equals("View your tournament room id and password"));
        // Working the split through: bonus 8 minus 5 leaves 3, deposit 2 drops to 0, and winning
        // 10 minus 3 leaves 7; the deposit cached in prefs follows.
        assertEquals("3 0 7", wallets(u));
        assertEquals("0", prefs().getString("deposit", null));

        // Cancelling asks for confirmation; each wallet gets its own share back, returning to 8 2
        // 10, and a fresh detail screen offers Join again.
        click(detail, R.id.cancel);
        press();
        Detail again = next(detail, Detail.class);
        assertEquals("Joining cancelled, entry fee refunded", ShadowToast.getTextOfLatestToast());
        assertEquals("8 2 10", wallets(u));
        until(() -> !text(again, R.id.title2).isEmpty());
        assertEquals("Join", text(again, R.id.viewdetail));
    }

    @Test
    public void joinFromDetailShowsTheRoomThereAndInTheLiveList() throws Exception {
        Map<String, String> u = player("40", "5", "5", "15");
        Map<String, String> m = Backend.one("matches", "sn", "102");
        String time = m.get("time");
        try {
            // Moving match 102 five minutes ahead keeps it upcoming and joinable; its seeded time
            // is put back in finally.
            m.put("time", "" + (Instant.now().getEpochSecond() + 300));
            MainActivity main = open(MainActivity.class);
            card(main, 1).findViewById(R.id.info_view).performClick();
            Detail detail = next(main, Detail.class);
            until(() -> text(detail, R.id.title2).equals("A102 Duo Night"));
            click(detail, R.id.viewdetail);
            // Match 102 is hosted by a channel, so a trust warning comes before the fee dialog and
            // needs its own press.
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("This Match Host By An Unofficial Channel"));
            press(); // I have Trust on Host
            press(); // Done: no bonus for this match, 5 deposit, 15 winning
            Detail joined = next(detail, Detail.class);
            until(() -> text(joined, R.id.viewdetail).startsWith("View your"));
            // The bonus stays at 5 while deposit and winning are both emptied, covering the fee of
            // 20.
            assertEquals("5 0 0", wallets(u));
            click(joined, R.id.viewdetail);
            assertTrue(room().startsWith("Room id - 5510102\nPassword - duo102\n"));

            // A time one minute in the past moves the joined match onto the Live page, whose row
            // must reveal the same room.
            m.put("time", "" + (Instant.now().getEpochSecond() - 60));
            View live = row(page(open(MainActivity.class), Live.class, R.id.live), 0);
            assertEquals("Duo Night\nMatch id -A102", ((TextView) live.findViewById(R.id.title2)).getText().toString());
            live.findViewById(R.id.viewdetail).performClick();
            assertEquals("Room id - 5510102\nPassword - duo102", room());
        } finally {
            m.put("time", time);
        }
    }

    @Test
    public void detailListsEachPlayerWithTheEarnerBadgeBelowRank11() throws Exception {
        // The added earner rows are kept in their own list so that finally removes exactly those
        // from the shared results.
        List<Map<String, String>> results = Backend.t("results"), more = new ArrayList<>();
        for (int i = 0; i < 10; i++) { // ten earners between the seed's 290 and 20: NovaK falls to rank 13
            Map<String, String> r = new HashMap<>();
            r.put("sn", "0"); r.put("pubg", "Top" + i); r.put("rank", "1"); r.put("kills", "0"); r.put("earning", "100");
            more.add(r);
        }
        results.addAll(more);
        try {
            // Both seeded earners get an account, a game 1 username, and 10 deposit spent on
            // joining match 101, so both appear in its player list.
            for (String name : new String[]{"ShadowX", "NovaK"}) {
                String mobile = user("");
                post("https://api.example/webservices/upload.php", "mobile", mobile, "gid", "1", "username", name);
                Backend.one("users", "mobile", mobile).put("deposit", "10");
                post("https://api.example/webservices/join.php", "id", "101", "mobile", mobile, "bonus", "0", "deposit", "10", "winning", "0");
            }
            // Detail is started straight from an intent carrying sn 101, without going through the
            // matches list.
            Detail detail = Robolectric.buildActivity(Detail.class, new Intent(RuntimeEnvironment.getApplication(), Detail.class).putExtra("sn", "101")).setup().get();
            RecyclerView list = detail.findViewById(R.id.list);
            until(() -> list.getAdapter() != null);
            // Rows are keyed by player name so that the assertions do not depend on list order.
            Map<String, View> rows = new HashMap<>();
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                View r = row(list, i);
                rows.put(text(r, R.id.playerlist), r);
            }
            // ShadowX, still first by earnings, shows the badge, while NovaK at rank 13 has it
            // hidden, because only ranks below 11 get it.
            assertEquals("PUBGM Earner#1", text(rows.get("ShadowX"), R.id.title));
            assertEquals(View.VISIBLE, rows.get("ShadowX").findViewById(R.id.title).getVisibility());
            assertEquals(View.GONE, rows.get("NovaK").findViewById(R.id.title).getVisibility());
        } finally {
            results.removeAll(more);
        }
    }

    @Test
    public void clientCountsTheBonusOnlyUpToTheMatchsUsableBonus() throws Exception {
        Map<String, String> u = player("0", "8", "3", "0"); // 8 + 3 >= 10, but only 5 of the bonus counts
        MainActivity main = open(MainActivity.class);
        card(main, 0).findViewById(R.id.join).performClick();
        press();
        // With the cap, 5 bonus plus 3 deposit plus 0 winning is 8, under the fee of 10, so the
        // join is refused and no wallet changes.
        assertEquals("You don't have enough balance in your account", ShadowToast.getTextOfLatestToast());
        assertEquals("8 3 0", wallets(u));
    }

    @Test
    public void serverRefusesASplitThatNoLongerFitsTheMatch() throws Exception {
        Map<String, String> u = player("0", "8", "10", "0");
        Map<String, String> m = Backend.one("matches", "sn", "101");
        MainActivity main = open(MainActivity.class);
        View card = card(main, 0);
        try {
            m.put("bonus", "0"); // changed after the list was loaded: the app still uses 5 of the bonus
            card.findViewById(R.id.join).performClick();
            press();
            // The app still offers 5 bonus and 5 deposit, which no longer fits a match whose bonus
            // is now 0, so the server refuses and the wallets stay as seeded.
            until(() -> "The entry fee split doesn't match this match, please try again".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("8 10 0", wallets(u));
        } finally {
            m.put("bonus", "5");
        }
    }

    @Test
    public void joinRepliesLeadToGamerProfileAndToWallet() throws Exception {
        Map<String, String> u = player(null, "0", "10", "0");
        String mobile = u.get("mobile");
        MainActivity main = open(MainActivity.class);
        card(main, 0).findViewById(R.id.join).performClick();
        press();
        // With no game username yet, the join reply opens a Profile not complete dialog whose
        // button leads to Profiles.
        until(() -> "Profile not complete".equals(title()));
        press();
        next(main, Profiles.class);

        post("https://api.example/webservices/upload.php", "mobile", mobile, "gid", "1", "username", "Ace" + mobile);
        u.put("deposit", "0"); // spent elsewhere: the app's cached 10 is stale
        card(main, 0).findViewById(R.id.join).performClick();
        press();
        // The cached 10 passes the client's own check, so it is the server that answers Not enough
        // balance, and that dialog leads to Wallet.
        until(() -> "Not enough balance".equals(title()));
        press();
        next(main, Wallet.class);
        // Neither refused attempt may leave a join row behind.
        assertNull(Backend.one("joins", "mid", "101", "mobile", mobile));
    }

    @Test
    public void fullMatchShowsBookingClosed() throws Exception {
        player("0", "0", "10", "0");
        Map<String, String> m = Backend.one("matches", "sn", "101");
        try {
            // With maxplayer at 0 the match counts as full, so the button reads Booking Closed and
            // tapping it only shows a toast.
            m.put("maxplayer", "0");
            Detail detail = Robolectric.buildActivity(Detail.class, new Intent(RuntimeEnvironment.getApplication(), Detail.class).putExtra("sn", "101")).setup().get();
            until(() -> text(detail, R.id.viewdetail).equals("Booking Closed"));
            click(detail, R.id.viewdetail);
            assertEquals("Booking is already closed for this match", ShadowToast.getTextOfLatestToast());
        } finally {
            m.put("maxplayer", "100");
        }
    }

    /** A user with these wallets and (unless level is null) an approved game username and level for game 1, started to the home screen, game 1 picked. */
    private static Map<String, String> player(String level, String bonus, String deposit, String winning) throws Exception {
        String mobile = user("");
        if (level != null) {
            post("https://api.example/webservices/upload.php", "mobile", mobile, "gid", "1", "username", "Ace" + mobile);
            // The level is sent in the username field of the addrank request.
            post("https://api.example/webservices/addrank.php", "mobile", mobile, "gid", "1", "username", level);
        }
        Map<String, String> u = Backend.one("users", "mobile", mobile);
        u.put("bonus", bonus);
        u.put("deposit", deposit);
        u.put("winning", winning);
        start(HomeScreen.class);
        // The prefs are written as picking Battle Arena on the home screen would leave them, so
        // the matches screen opens on game 1.
        prefs().edit().putString("gid", "1").putString("gamename", "Battle Arena").apply();
        return u;
    }

    private static String wallets(Map<String, String> u) {
        // Reads the backend row itself, so server-side debits and refunds show without reloading
        // anything in the app.
        return u.get("bonus") + " " + u.get("deposit") + " " + u.get("winning");
    }

    /** Presses the positive button of the dialog on screen once its 5 second countdown has run. */
    private static void press() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the click runs what the button posted, so its effects are in place before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title() {
        // String.valueOf turns a null title into the text null instead of throwing, so until can
        // poll while no titled dialog is showing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    private static String room() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static View card(MainActivity main, int position) {
        // A card is a row of the Upcoming page's recycler at that position in the list.
        return row(page(main, Upcoming.class, R.id.up), position);
    }

}
