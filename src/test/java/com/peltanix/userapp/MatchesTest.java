package com.peltanix.userapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.peltanix.userapp.activity.MainActivity;
import com.peltanix.userapp.activity.ResultDetail;
import com.peltanix.userapp.fragment.Live;
import com.peltanix.userapp.fragment.Result;
import com.peltanix.userapp.fragment.Upcoming;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;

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
    public void reusedCardsShowOnlyTheirOwnRowAndAFailedSubscribeClosesItsDialog() throws Exception {
        String mobile = user("");
        post("https://api.example/webservices/subscribe.php", "vid", "7", "mobile", mobile);
        Map<String, String> owl = channel(), solo = Backend.one("matches", "sn", "103"), cancelled = Backend.one("matches", "sn", "105");
        Map<String, String> joined = new HashMap<>(), ended = new HashMap<>(Backend.one("matches", "sn", "104")), other = new HashMap<>(ended);
        String time = solo.get("time");
        joined.put("mid", "104");
        joined.put("mobile", mobile);
        ended.put("sn", "106");
        ended.put("result", "1");
        other.put("sn", "107");
        other.put("result", "1");
        other.put("vid", "8");
        Backend.t("joins").add(joined);
        Backend.t("matches").addAll(Arrays.asList(ended, other));
        try {
            solo.put("time", "" + (Instant.now().getEpochSecond() - 60));
            cancelled.put("title", "Morning Squads (Cancelled)");
            cancelled.put("isreason", "1");
            cancelled.put("canreason", "Room failed");
            prefs().edit().putString("gid", "1").putString("gamename", "Battle Arena").apply();
            MainActivity main = open(MainActivity.class);
            View up = bind(page(main, Upcoming.class, R.id.up), null, 0, 1).itemView; // 101: no channel, a bonus; then 102: a channel, none
            assertEquals(View.VISIBLE, up.findViewById(R.id.subs).getVisibility());
            assertEquals(View.GONE, up.findViewById(R.id.bonus_view).getVisibility());
            View live = bind(page(main, Live.class, R.id.live), null, 0, 1).itemView; // 103: not joined; then 104: joined
            assertEquals(View.VISIBLE, live.findViewById(R.id.viewdetail).getVisibility());

            ((ViewGroup) main.findViewById(R.id.nav)).getChildAt(2).performClick();
            RecyclerView list = page(main, Result.class, R.id.live);
            RecyclerView.ViewHolder result = bind(list, null, 0, 1); // 105: cancelled, no channel; then 106: ProHost, subscribed
            assertEquals(View.VISIBLE, result.itemView.findViewById(R.id.subs).getVisibility());
            assertEquals("", text(result.itemView, R.id.cancel));
            bind(list, result, 2); // 107: NightOwl, not subscribed
            assertEquals("Subscribe", text(result.itemView, R.id.subaction));

            Backend.t("subs").add(null); // the stand-in answers the subscribe with an HTTP 500
            result.itemView.findViewById(R.id.subaction).performClick();
            until(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Network error please try again", ShadowToast.getTextOfLatestToast());
        } finally {
            Backend.t("subs").remove(null);
            Backend.t("joins").remove(joined);
            Backend.t("matches").removeAll(Arrays.asList(ended, other));
            Backend.t("channels").remove(owl);
            solo.put("time", time);
            cancelled.put("title", "Morning Squads");
            cancelled.put("isreason", "0");
            cancelled.put("canreason", "");
        }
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
