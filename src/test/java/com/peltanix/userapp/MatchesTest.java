/*
 * Exercises the matches screen for game 1: its Upcoming, Live and Result pages, the result detail
 * screen, rebinding of recycled rows, subscriptions, broadcast receivers and cleanup of requests
 * still open. Most tests start through game(), which leaves gid and gamename in prefs as the home
 * screen would. The local page() waits until a fragment of a given class has a view, and results()
 * switches the bottom bar to the results tab. Seeded matches, joins and config flags that a test
 * edits are put back in finally, since later tests read the same data.
 */
package com.peltanix.userapp;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.peltanix.userapp.activity.MainActivity;
import com.peltanix.userapp.activity.ResultDetail;
import com.peltanix.userapp.fragment.Live;
import com.peltanix.userapp.fragment.Result;
import com.peltanix.userapp.fragment.Upcoming;
import com.peltanix.userapp.utils.Functions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MatchesTest extends AppCase {
    @Test
    public void gameShowsUpcomingLiveAndResultsAndAResultsDetail() throws Exception {
        MainActivity main = game().get();
        View upcoming = row(page(main, Upcoming.class, R.id.up), 0);
        assertEquals("Squad Showdown\nMatch id -A101", text(upcoming, R.id.title2));
        assertEquals("10 ₹", text(upcoming, R.id.fee));
        assertEquals("You can use 5 ₹ from bonus wallet !", text(upcoming, R.id.bonus));
        // The seed has three upcoming matches for game 1.
        assertEquals(3, page(main, Upcoming.class, R.id.up).getAdapter().getItemCount());
        View live = row(page(main, Live.class, R.id.live), 0);
        assertEquals("Evening Squads\nMatch id -A104", text(live, R.id.title2));
        assertEquals("ProHost", text(live, R.id.name));
        // The detail link stays hidden on match 104 because this fresh user has not joined it.
        assertEquals(View.GONE, live.findViewById(R.id.viewdetail).getVisibility());

        View result = results(main);
        assertEquals("Morning Squads\nMatch id -A105", text(result, R.id.title2));
        assertEquals("not joined", text(result, R.id.joinornot));
        result.findViewById(R.id.viewdetail).performClick();
        ResultDetail detail = next(main, ResultDetail.class);
        until(() -> ((ListView) detail.findViewById(R.id.winnerlist)).getAdapter() != null);
        assertEquals("Match ID - A105", text(detail, R.id.matchid));
        assertEquals("Prizes are credited to the winners' wallets.", text(detail, R.id.msg));
        // The winners list holds only ShadowX, while the full list holds all three players in the
        // seeded order.
        assertEquals("ShadowX", players(detail, R.id.winnerlist));
        assertEquals("ShadowX RazorQ NovaK", players(detail, R.id.alllist));
    }

    @Test
    public void cancelledResultShowsItsReasonInsteadOfTheDetailLink() throws Exception {
        Map<String, String> m = Backend.one("matches", "sn", "105");
        try {
            // The cancelled title and isreason flag make the row show canreason in place of the
            // detail link, with the markup stripped to plain Room server failed.
            m.put("title", "Morning Squads (Cancelled)");
            m.put("isreason", "1");
            m.put("canreason", "Room <b>server</b> failed");
            View result = results(game().get());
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
        // Match 999 is not seeded, so the load fails; both the error toast and the closed progress
        // dialog must follow.
        Robolectric.buildActivity(ResultDetail.class, new Intent().putExtra("sn", "999")).setup();
        until(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pagesDropTheirReceiversWithTheirViewsAndTheLiveListEmptiesWhenItsMatchEnds() throws Exception {
        Map<String, String> m = Backend.one("matches", "sn", "104");
        try {
            MainActivity main = game().get();
            page(main, Live.class, R.id.live);
            // Counting once the Live page has a view means that the round trip through the tabs
            // must leave the count unchanged.
            int receivers = receivers();
            ViewGroup nav = main.findViewById(R.id.nav);
            // a page at a time, as a swipe goes: pages two away lose their views
            for (int tab : new int[]{1, 2, 3, 2, 1, 0}) {
                nav.getChildAt(tab).performClick();
                // Idling after each tap lets the pager settle before the next tab is tapped.
                shadowOf(Looper.getMainLooper()).idle();
            }
            RecyclerView live = page(main, Live.class, R.id.live);
            // An equal count shows that each page losing its view dropped its receiver, with
            // nothing left over once the views came back.
            assertEquals(receivers, receivers());
            // Giving 104 a result takes it out of the live list once the broadcast makes the page
            // reload.
            m.put("result", "1");
            // what an adapter sends after a subscription changes
            main.sendBroadcast(new Intent(Intent.ACTION_MAIN));
            until(() -> live.getAdapter().getItemCount() == 0);
        } finally {
            m.put("result", "0");
        }
    }

    @Test
    public void failedLoadHidesTheSpinnerAndAnswersAfterLeavingAreDropped() throws Exception {
        Set<Request<?>> open = ConcurrentHashMap.newKeySet();
        // The set gains each request when it is queued and loses it when it finishes, so it holds
        // only requests still open.
        RequestQueue.RequestEventListener track = (r, e) -> {
            if (e == RequestQueue.RequestEvent.REQUEST_QUEUED) open.add(r);
            else if (e == RequestQueue.RequestEvent.REQUEST_FINISHED) open.remove(r);
        };
        try {
            user("");
            prefs().edit().putString("gid", "1").apply();
            Backend.one("config").put("down", "1"); // the server fails on the game's lists
            ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
            View live = page(game.get(), Live.class);
            // The error view must show and the spinner must be hidden once the load fails.
            until(() -> live.findViewById(R.id.error).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, live.findViewById(R.id.load).getVisibility());
            // Tracking starts only now, so just the retry and the tab switch are counted.
            Functions.queue(game.get()).addRequestEventListener(track);
            live.findViewById(R.id.error).performClick();
            ((ViewGroup) game.get().findViewById(R.id.nav)).getChildAt(2).performClick();
            game.pause().stop().destroy();
            // Both requests are still open when the activity is destroyed; the set emptying shows
            // each one reached REQUEST_FINISHED instead of hanging.
            until(open::isEmpty);
        } finally {
            Backend.one("config").put("down", "0");
            Functions.queue(RuntimeEnvironment.getApplication()).removeRequestEventListener(track);
        }
    }

    @Test
    public void reusedCardsShowOnlyTheirOwnRowAndAFailedSubscribeClosesItsDialog() throws Exception {
        String mobile = user("");
        // The user follows channel 7, which copy 106 keeps and copy 107 swaps for 8.
        post("https://api.example/webservices/subscribe.php", "vid", "7", "mobile", mobile);
        Map<String, String> owl = channel(), solo = Backend.one("matches", "sn", "103"), cancelled = Backend.one("matches", "sn", "105");
        // Copies 106 and 107 of live match 104 get a result so they land in the results list, and
        // owl is removed with them in finally.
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
            // Moving 103 a minute into the past makes it live, giving the Live page two rows to
            // rebind.
            solo.put("time", "" + (Instant.now().getEpochSecond() - 60));
            // Match 105 is marked cancelled so that the first result row carries a reason the next
            // row must clear.
            cancelled.put("title", "Morning Squads (Cancelled)");
            cancelled.put("isreason", "1");
            cancelled.put("canreason", "Room failed");
            prefs().edit().putString("gid", "1").putString("gamename", "Battle Arena").apply();
            MainActivity main = open(MainActivity.class);
            View up = bind(page(main, Upcoming.class, R.id.up), null, 0, 1).itemView; // 101: no channel, a bonus; then 102: a channel, none
            assertEquals(View.VISIBLE, up.findViewById(R.id.subs).getVisibility());
            assertEquals(View.GONE, up.findViewById(R.id.bonus_view).getVisibility());
            View live = bind(page(main, Live.class, R.id.live), null, 0, 1).itemView; // 103: not joined; then 104: joined
            // The detail link hidden for unjoined 103 must come back for joined 104.
            assertEquals(View.VISIBLE, live.findViewById(R.id.viewdetail).getVisibility());

            ((ViewGroup) main.findViewById(R.id.nav)).getChildAt(2).performClick();
            RecyclerView list = page(main, Result.class, R.id.live);
            RecyclerView.ViewHolder result = bind(list, null, 0, 1); // 105: cancelled, no channel; then 106: ProHost, subscribed
            assertEquals(View.VISIBLE, result.itemView.findViewById(R.id.subs).getVisibility());
            // The cancel reason left by 105 must be empty on 106's row.
            assertEquals("", text(result.itemView, R.id.cancel));
            bind(list, result, 2); // 107: NightOwl, not subscribed
            // The action reads Subscribe because the user follows only channel 7.
            assertEquals("Subscribe", text(result.itemView, R.id.subaction));

            Backend.one("config").put("down", "1"); // the subscribe fails
            result.itemView.findViewById(R.id.subaction).performClick();
            // The failed subscribe must dismiss its progress dialog, and only then is the error
            // toast checked.
            until(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Network error please try again", ShadowToast.getTextOfLatestToast());
        } finally {
            Backend.one("config").put("down", "0");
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
    private static ActivityController<MainActivity> game() throws Exception {
        user("");
        prefs().edit().putString("gid", "1").putString("gamename", "Battle Arena").apply();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The view of one of the screen's pages, once it has one. */
    private static View page(MainActivity main, Class<? extends Fragment> page) {
        // A one-slot array lets the lambda hand back the view it found; until keeps polling while
        // the fragment still has none.
        View[] v = new View[1];
        until(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) if (page.isInstance(f)) v[0] = f.getView();
            return v[0] != null;
        });
        return v[0];
    }

    private static int receivers() {
        // Counts the receivers that match ACTION_MAIN, the broadcast the pages react to.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_MAIN)).size();
    }

    /** Goes to the results tab and returns its first row. */
    private static View results(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.nav)).getChildAt(2).performClick();
        // The Result page's list also uses the id live.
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
