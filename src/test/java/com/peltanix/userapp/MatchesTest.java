package com.peltanix.userapp;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.peltanix.userapp.activity.MainActivity;
import com.peltanix.userapp.activity.ResultDetail;
import com.peltanix.userapp.fragment.Live;
import com.peltanix.userapp.fragment.Result;
import com.peltanix.userapp.fragment.Upcoming;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MatchesTest extends AppCase {
    @Test
    public void gameShowsUpcomingLiveAndResultsAndAResultsDetail() throws Exception {
        MainActivity main = game();
        View upcoming = row(page(main, Upcoming.class, R.id.up), 0);
        assertEquals("Squad Showdown\nMatch id -A101", text(upcoming, R.id.title2));
        assertEquals("10 ₹", text(upcoming, R.id.fee));
        assertEquals("You can use 5 ₹ from bonus wallet !", text(upcoming, R.id.bonus));
        assertEquals(3, page(main, Upcoming.class, R.id.up).getAdapter().getItemCount());
        View live = row(page(main, Live.class, R.id.live), 0);
        assertEquals("Evening Squads\nMatch id -A104", text(live, R.id.title2));
        assertEquals("ProHost", text(live, R.id.name));
        assertEquals(View.GONE, live.findViewById(R.id.viewdetail).getVisibility());

        View result = results(main);
        assertEquals("Morning Squads\nMatch id -A105", text(result, R.id.title2));
        assertEquals("not joined", text(result, R.id.joinornot));
        result.findViewById(R.id.viewdetail).performClick();
        ResultDetail detail = next(main, ResultDetail.class);
        until(() -> ((ListView) detail.findViewById(R.id.winnerlist)).getAdapter() != null);
        assertEquals("Match ID - A105", text(detail, R.id.matchid));
        assertEquals("Prizes are credited to the winners' wallets.", text(detail, R.id.msg));
        assertEquals("ShadowX", players(detail, R.id.winnerlist));
        assertEquals("ShadowX RazorQ NovaK", players(detail, R.id.alllist));
    }

    @Test
    public void cancelledResultShowsItsReasonInsteadOfTheDetailLink() throws Exception {
        Map<String, String> m = Backend.one("matches", "sn", "105");
        try {
            m.put("title", "Morning Squads (Cancelled)");
            m.put("isreason", "1");
            m.put("canreason", "Room <b>server</b> failed");
            View result = results(game());
            assertEquals(View.GONE, result.findViewById(R.id.viewdetail).getVisibility());
            assertEquals("Room server failed", text(result, R.id.cancel));
        } finally {
            m.put("title", "Morning Squads");
            m.put("isreason", "0");
            m.put("canreason", "");
        }
    }

    @Test
    public void resultDetailOfAnUnknownMatchSaysSo() throws Exception {
        user("");
        Robolectric.buildActivity(ResultDetail.class, new Intent().putExtra("sn", "999")).setup();
        until(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The matches screen of game 1, as picking it on the home screen leaves the prefs. */
    private static MainActivity game() throws Exception {
        user("");
        prefs().edit().putString("gid", "1").putString("gamename", "Battle Arena").apply();
        return open(MainActivity.class);
    }

    /** Goes to the results tab and returns its first row. */
    private static View results(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.nav)).getChildAt(2).performClick();
        return row(page(main, Result.class, R.id.live), 0);
    }

    private static String players(ResultDetail detail, int list) {
        ListView l = detail.findViewById(list);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            s.append(i == 0 ? "" : " ").append(text(l.getAdapter().getView(i, null, l), R.id.uid));
        return s.toString();
    }
}
