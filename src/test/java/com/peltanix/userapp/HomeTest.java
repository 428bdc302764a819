/*
 * Drives the home screen against the Backend data. The first test sets a user's wallet values
 * before the screen starts, then checks the wallet figures, the unread notice badge, the notices
 * screen, the game list, and that picking a game opens the matches screen and stores its id in
 * prefs. The second test adds a linked notice and marks a game unplayable, then binds two
 * positions into one row to check that state from the earlier row is reset. Its finally block puts
 * both back so later tests see the seeded data.
 */
package com.peltanix.userapp;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltanix.userapp.activity.HomeScreen;
import com.peltanix.userapp.activity.MainActivity;
import com.peltanix.userapp.activity.Notifications;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppCase {
    @Test
    public void homeShowsBalancesNoticesAndGamesAndPicksAGame() throws Exception {
        // The wallet values are set on the user's row before the screen starts, which is why its
        // three text fields read 30, 45 and 7 below.
        Map<String, String> u = Backend.one("users", "mobile", user(""));
        u.put("deposit", "30");
        u.put("winning", "45");
        u.put("bonus", "7");
        HomeScreen home = start(HomeScreen.class);
        // Widths are only meaningful after layout, so waiting for the first wallet view to be laid
        // out keeps the width checks from seeing zero.
        until(() -> home.findViewById(R.id.dwallet).isLaidOut());
        for (int id : new int[]{R.id.dwallet, R.id.wwallet, R.id.bonuswallet})
            assertTrue(home.findViewById(id).getWidth() > 0);
        assertEquals("30", text(home, R.id.dwallet));
        assertEquals("45", text(home, R.id.wwallet));
        assertEquals("7", text(home, R.id.bonuswallet));
        assertEquals(View.VISIBLE, home.findViewById(R.id.notcircle).getVisibility());
        // A fresh user has one unread notice; tapping the bell must hide the badge before the
        // notices screen opens.
        assertEquals("1", text(home, R.id.notcount));

        click(home, R.id.notification_button);
        assertEquals(View.GONE, home.findViewById(R.id.notcircle).getVisibility());
        Notifications notices = next(home, Notifications.class);
        View notice = row(notices.findViewById(R.id.recycler), 0);
        assertEquals("Weekend cup starts Saturday at 6 PM", ((TextView) notice.findViewById(R.id.msg)).getText().toString());

        // Two games are listed; tapping the first card must record gid 1 in prefs, which the
        // matches screen then uses.
        RecyclerView games = home.findViewById(R.id.recycler);
        assertEquals(2, games.getAdapter().getItemCount());
        assertEquals("Zone Royale", ((TextView) row(games, 1).findViewById(R.id.title)).getText().toString());
        row(games, 0).findViewById(R.id.card).performClick();
        MainActivity matches = next(home, MainActivity.class);
        assertEquals("Battle Arena", text(matches, R.id.name));
        assertEquals("1", prefs().getString("gid", null));
    }

    @Test
    public void reusedRowsDropTheSoonTagAndTheLinkOfAnEarlierRow() throws Exception {
        user("");
        Map<String, String> game = Backend.one("games", "id", "12345678"), notice = new HashMap<>(Backend.one("notices", "sn", "1"));
        // The copy of notice 1 gets sn 2 and a link, so the list holds one linked and one linkless
        // row.
        notice.put("sn", "2");
        notice.put("link", "https://app-host.example/cup");
        Backend.t("notices").add(notice);
        try {
            game.put("playable", "0");
            HomeScreen home = start(HomeScreen.class);
            until(() -> home.findViewById(R.id.dwallet).isLaidOut());
            View card = bind(home.findViewById(R.id.recycler), null, 1, 0).itemView; // Zone Royale, coming soon; then Battle Arena
            // The coming soon tag shown for the unplayable game must be cleared once the same
            // holder is rebound to the playable one.
            assertEquals(View.GONE, card.findViewById(R.id.soon).getVisibility());

            Notifications notices = open(Notifications.class);
            bind(notices.findViewById(R.id.recycler), null, 1, 0).itemView.findViewById(R.id.card).performClick(); // linked; then linkless
            // After the rebind the linkless row's click must start nothing, so the earlier row's
            // link did not survive.
            assertNull(shadowOf(notices).getNextStartedActivity());
        } finally {
            // Restores the game and the notice list so later tests see the seed again.
            game.put("playable", "1");
            Backend.t("notices").remove(notice);
        }
    }

}
