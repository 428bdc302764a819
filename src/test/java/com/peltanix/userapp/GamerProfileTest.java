/*
 * Tests editing a player's per-game details (game username, character id and level) from the
 * Profiles list. change() taps a value in a game's row, fills the editor that opens, presses OK on
 * the reply dialog and follows to the screen after it. The row index picks the game: the tests
 * expect game 0's edits to apply at once and game 1's to wait as pending requests in a history
 * screen. The editors are also opened directly with intent extras to test their input checks.
 */
package com.peltanix.userapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.peltanix.userapp.activity.Charachter;
import com.peltanix.userapp.activity.CidHistory;
import com.peltanix.userapp.activity.HomeScreen;
import com.peltanix.userapp.activity.Profiles;
import com.peltanix.userapp.activity.Rank;
import com.peltanix.userapp.activity.RankReq;
import com.peltanix.userapp.activity.UserReq;
import com.peltanix.userapp.activity.Username;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GamerProfileTest extends AppCase {
    @Test
    public void menuProfileChangesApplyAtOnce() throws Exception {
        user("");
        Profiles p = menu(R.id.myprofile);
        // Each change returns a new Profiles, which replaces p so the next edit starts from fresh
        // data.
        p = change(p, 0, R.id.username, Username.class, "ArenaAce", Profiles.class);
        p = change(p, 0, R.id.cid, Charachter.class, "AC12345", Profiles.class);
        p = change(p, 0, R.id.level, Rank.class, "42", Profiles.class);
        // The last Profiles was loaded after all three edits, so its first row shows them all.
        View row = row(p, 0);
        assertEquals("Game username : ArenaAce", text(row, R.id.username));
        assertEquals("Character id : AC12345", text(row, R.id.cid));
        assertEquals("Level : 42", text(row, R.id.level));
    }

    @Test
    public void changeCardRequestsForReviewedGameStayPending() throws Exception {
        user("");
        Profiles p = menu(R.id.changeusername);
        // Game 1's edits open request histories whose first row is the new request, still pending.
        pending(change(p, 1, R.id.username, Username.class, "ZoneAce", UserReq.class), "ZoneAce");
        pending(change(p, 1, R.id.cid, Charachter.class, "ZN12345", CidHistory.class), "ZN12345");
        pending(change(p, 1, R.id.level, Rank.class, "7", RankReq.class), "Requested Level - 7");
        // A new Profiles shows game 1's username still empty, as the request is not applied.
        assertEquals("Game username : ", text(row(open(Profiles.class), 1), R.id.username));
    }

    @Test
    public void badValuesAreRefused() throws Exception {
        String m = user("");
        // With no gid saved, only opening these editors is checked.
        editor(Rank.class); // no game chosen yet: the editors open on the default game
        editor(Username.class);
        prefs().edit().putString("gid", "1").apply();
        Charachter c = editor(Charachter.class);
        // "abcd" has four characters and the other string sixteen, one outside each end.
        for (String id : new String[]{"abcd", "abcdefghijklmnop"}) { // 5 to 15 characters
            type(c, R.id.username, id);
            click(c, R.id.submit);
            assertEquals("Enter valid character id", ((EditText) c.findViewById(R.id.username)).getError().toString());
        }
        Rank r = editor(Rank.class);
        type(r, R.id.username, "high");
        click(r, R.id.submit);
        // The level is refused with a toast rather than a field error.
        until(() -> "Level must be a number".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing refused was stored as a request for this user.
        assertNull(Backend.one("requests", "mobile", m));
    }

    /** HomeScreen's "more" page, then one of its cards. */
    private static Profiles menu(int card) {
        // The nav bar's third child opens the "more" page.
        HomeScreen home = start(HomeScreen.class);
        ((ViewGroup) home.findViewById(R.id.nav)).getChildAt(2).performClick();
        // The card exists only once the page is shown.
        until(() -> home.findViewById(card) != null);
        click(home, card);
        return next(home, Profiles.class);
    }

    private static View row(Activity a, int i) {
        ListView list = a.findViewById(R.id.list);
        until(() -> list.getAdapter() != null);
        // getView with no view to reuse builds a new row from the adapter's data, shown or not.
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps a value in a game's row, sends a new one from its editor and follows the reply dialog's OK. */
    private static <T extends Activity> T change(Profiles p, int game, int value, Class<? extends Activity> editor, String to, Class<T> after) {
        // The editor's title must contain the name of the game whose row was tapped.
        String name = text(row(p, game), R.id.title);
        row(p, game).findViewById(value).performClick();
        Activity e = next(p, editor);
        assertTrue(text(e, R.id.title).contains(name));
        assertTrue(text(e, R.id.heading).contains("details \nCost")); // a line break
        type(e, R.id.username, to);
        click(e, R.id.submit);
        AlertDialog[] d = new AlertDialog[1];
        // The loading ProgressDialog is also an AlertDialog, so it is skipped; only a shown reply
        // dialog ends the wait.
        until(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && !(d[0] instanceof ProgressDialog) && d[0].isShowing());
        d[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // OK on the reply dialog is expected to open the given screen.
        return next(e, after);
    }

    private static void pending(Activity history, String title) {
        View row = row(history, 0);
        assertEquals(title, text(row, R.id.title));
        assertEquals("Pending", text(row, R.id.earning));
    }

    private static <T extends Activity> T editor(Class<T> screen) {
        // Opens an editor for Battle Arena with empty data, the way a game row would.
        return Robolectric.buildActivity(screen, new Intent().putExtra("name", "Battle Arena").putExtra("image", "arena.png").putExtra("data", "")).setup().get();
    }
}
