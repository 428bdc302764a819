/*
 * Covers tournaments: the listing, joining with the fee split over wallets, refusal without
 * balance or after the end, and how the leaderboard marks rows. wallets creates a user and sets
 * the bonus, deposit and winning balances on the backend record. details opens TournamentDetails
 * for seed tournament mid 1 and waits for the join button. Before each test the Robolectric clock
 * is set to real time, because the backend's times are real epoch seconds.
 */
package com.peltanix.userapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.peltanix.userapp.activity.GamePlayer;
import com.peltanix.userapp.activity.MainActivity;
import com.peltanix.userapp.activity.TournamentDetails;
import com.peltanix.userapp.fragment.Tournaments;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TournamentTest extends AppCase {
    @Before
    public void realClock() {
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli()); // the screen compares times with the backend's
    }

    @Test
    public void listJoinSplitsFeeThenPlayOpensGame() throws Exception {
        // The balances here are bonus 5, deposit 7 and winning 1.
        String m = wallets("5", "7", "1"); // the bonus part is judged against the bonus wallet, not winnings
        // Game id 1 is the same 1 that ends the game URL asserted at the end of this test.
        prefs().edit().putString("gid", "1").putString("gamename", "Battle Arena").putString("gameicon", "arena.png").apply();
        MainActivity main = open(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.nav)).getChildAt(3).performClick();
        // A one-element array lets the lambda store the list it finds, since captured locals must
        // be effectively final.
        RecyclerView[] list = new RecyclerView[1];
        until(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof Tournaments && f.getView() != null) list[0] = f.getView().findViewById(R.id.list);
            return list[0] != null && list[0].getAdapter() != null;
        });
        @SuppressWarnings("unchecked") RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list[0].getAdapter();
        // Creating and binding a holder by hand reads row 0 without depending on layout having
        // placed any children.
        RecyclerView.ViewHolder row = a.createViewHolder(list[0], 0);
        a.bindViewHolder(row, 0);
        assertEquals("1000", ((TextView) row.itemView.findViewById(R.id.pool)).getText().toString());
        assertEquals("You can use 2 \u20b9 from bonus wallet !", ((TextView) row.itemView.findViewById(R.id.bonus)).getText().toString());
        row.itemView.performClick();
        TournamentDetails d = next(main, TournamentDetails.class);
        until(() -> d.findViewById(R.id.join).getVisibility() == View.VISIBLE);
        click(d, R.id.join);
        until(() -> d.findViewById(R.id.play).getVisibility() == View.VISIBLE);
        Map<String, String> u = Backend.one("users", "mobile", m);
        // Worked split of the fee of 10: 2 comes from bonus (5 to 3), then 7 from deposit and 1
        // from winning, leaving 3 0 0.
        assertEquals("3 0 0", u.get("bonus") + " " + u.get("deposit") + " " + u.get("winning"));
        // The bonus copy kept in preferences is updated to match the backend.
        assertEquals("3", prefs().getString("bonus", null));
        assertEquals("Play", text(d, R.id.play_text));
        click(d, R.id.play);
        GamePlayer g = next(d, GamePlayer.class);
        assertEquals("https://app-server.example/games/play/1", shadowOf((android.webkit.WebView) g.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void joinRefusedWithoutBalance() throws Exception {
        // deposit and winnings short of the fee; then winnings enough but the bonus wallet short of the bonus part
        for (String[] w : new String[][]{{"5", "3", "0"}, {"0", "0", "10"}}) {
            // The String[] is passed straight to wallets as its varargs.
            String m = wallets(w);
            TournamentDetails d = details();
            // Reset so the assertion cannot pass on a toast left from the previous pass of the
            // loop.
            ShadowToast.reset();
            click(d, R.id.join);
            assertEquals("You don't have enough balance in your account", ShadowToast.getTextOfLatestToast());
            // Null shows that no join row was written for this user.
            assertNull(Backend.one("tjoins", "mobile", m));
        }
    }

    @Test
    public void finishedTournamentRefusesJoin() throws Exception {
        String m = wallets("5", "10", "10");
        Map<String, String> t = Backend.one("tournaments", "mid", "1");
        String start = t.get("starttime"), end = t.get("endtime");
        long now = Instant.now().getEpochSecond();
        // Start two hours ago and end a minute ago, in epoch seconds, so the tournament is already
        // over when the screen loads.
        t.put("starttime", "" + (now - 7200));
        t.put("endtime", "" + (now - 60));
        try {
            TournamentDetails d = details();
            assertEquals(View.GONE, d.findViewById(R.id.easyCountDownTextview).getVisibility());
            click(d, R.id.join);
            assertEquals("Game ended", ShadowToast.getTextOfLatestToast());
            assertNull(Backend.one("tjoins", "mobile", m));
        } finally {
            // Restores the seed's times whatever the outcome of the test.
            t.put("starttime", start);
            t.put("endtime", end);
        }
    }

    @Test
    public void leaderboardMarksOnlyTheUsersOwnRow() throws Exception {
        String other = user(""), me = wallets("0", "0", "0");
        Map<String, String> mine = new HashMap<>(), theirs = new HashMap<>();
        mine.put("mid", "1");
        mine.put("mobile", me);
        mine.put("score", "9");
        theirs.put("mid", "1");
        theirs.put("mobile", other);
        theirs.put("score", "3");
        // Both joins are added to the backend table directly; the finally block removes these same
        // map objects.
        Backend.t("tjoins").addAll(Arrays.asList(mine, theirs));
        try {
            RecyclerView list = Robolectric.buildActivity(TournamentDetails.class, new Intent().putExtra("mid", "1")).setup().get().findViewById(R.id.recycler);
            until(() -> list.getAdapter() != null);
            View row = bind(list, null, 0, 1).itemView; // the user's row; then the other player's
            // The last bound row, which the comment above says is the other player's, must stay
            // transparent.
            assertEquals(Color.TRANSPARENT, ((ColorDrawable) row.getBackground()).getColor());
        } finally {
            Backend.t("tjoins").removeAll(Arrays.asList(mine, theirs));
        }
    }

    /** A new user with these bonus, deposit and winning balances. */
    private static String wallets(String... bdw) throws Exception {
        String m = user("");
        // This edits the backend's user map in place, so the new balances apply from the next
        // request.
        Map<String, String> u = Backend.one("users", "mobile", m);
        u.put("bonus", bdw[0]);
        u.put("deposit", bdw[1]);
        u.put("winning", bdw[2]);
        return m;
    }

    /** The seed's tournament, loaded. */
    private static TournamentDetails details() {
        TournamentDetails d = Robolectric.buildActivity(TournamentDetails.class, new Intent().putExtra("mid", "1")).setup().get();
        until(() -> d.findViewById(R.id.join).getVisibility() == View.VISIBLE);
        return d;
    }
}
