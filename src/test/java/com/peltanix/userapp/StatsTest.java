/*
 * Checks the stats and top-players screens, both reached by fromMenu. fromMenu starts the home
 * screen, switches to the third nav page, waits for the card and taps it. The stats test gives a
 * user a seed result and a joined match by briefly reopening finished match 105. The top-players
 * test checks the seed's ranking of earners.
 */
package com.peltanix.userapp;

import android.view.ViewGroup;
import android.widget.ListView;

import com.peltanix.userapp.activity.HomeScreen;
import com.peltanix.userapp.activity.MyStats;
import com.peltanix.userapp.activity.TopPlayers;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;

/** Jobs 16 and 17: my stats and the top players, opened from the home screen's menu. */
public class StatsTest extends AppCase {
    /** Opens the menu page and taps a card; returns the list of the screen it opens. */
    private static ListView fromMenu(int card, Class<? extends android.app.Activity> screen) {
        HomeScreen home = start(HomeScreen.class);
        ((ViewGroup) home.findViewById(R.id.nav)).getChildAt(2).performClick();
        // The menu page builds its views after the tab switch, so the card does not exist right
        // away.
        until(() -> home.findViewById(card) != null);
        click(home, card);
        return next(home, screen).findViewById(R.id.list);
    }

    @Test
    public void myStatsShowsFeeAndPrizeOfAJoinedMatch() throws Exception {
        String m = user("");
        String api = "https://api.example/webservices/";
        post(api + "upload.php", "mobile", m, "gid", "1", "username", "RazorQ"); // seed results: RazorQ won 60 in match 105
        // A deposit of 10 covers the fee of the join below, which is paid wholly from deposit.
        Backend.one("users", "mobile", m).put("deposit", "10");
        Map<String, String> match = Backend.one("matches", "sn", "105");
        String time = match.get("time");
        try { // reopen the finished match for a moment to join it
            match.put("result", "0");
            // Times are in seconds: now plus 7200 is two hours ahead, so the join is accepted as
            // for a match not yet started.
            match.put("time", "" + (System.currentTimeMillis() / 1000 + 7200));
            post(api + "join.php", "mobile", m, "id", "105", "bonus", "0", "deposit", "10", "winning", "0");
        } finally {
            // The finally block restores result 1 and the old time even if the join fails. The
            // match then shows as finished, with its prize in stats, and other tests see the seed
            // unchanged.
            match.put("result", "1");
            match.put("time", time);
        }
        ListView list = fromMenu(R.id.statics, MyStats.class);
        // The row shows the match title, the fee of 10 from the join and the 60 won by RazorQ in
        // the seed.
        assertEquals(Arrays.asList("Morning Squads", "10 ₹", "60 ₹"), row(list, 0, R.id.rank, R.id.uid, R.id.earning));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void topPlayersRankTheSeedsEarners() throws Exception {
        user("");
        ListView list = fromMenu(R.id.topplayer, TopPlayers.class);
        int[] ids = {R.id.rank, R.id.uid, R.id.earning, R.id.title};
        // Rows are ordered by earnings, descending: 290, 60, 20, with the rank number repeated in
        // each title.
        assertEquals(Arrays.asList("1", "ShadowX", "290 ₹", "PUBGM Earner#1"), row(list, 0, ids));
        assertEquals(Arrays.asList("2", "RazorQ", "60 ₹", "PUBGM Earner#2"), row(list, 1, ids));
        assertEquals(Arrays.asList("3", "NovaK", "20 ₹", "PUBGM Earner#3"), row(list, 2, ids));
        assertEquals(3, list.getAdapter().getCount());
    }
}
