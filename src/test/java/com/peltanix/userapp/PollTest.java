/*
 * Exercises the poll screen against the in-process backend. One test reaches the poll through the
 * home screen's third nav item, answers it, and checks the percentages, the hidden fourth option
 * and that the options lock. The other test opens two Poll screens for one user and answers from
 * both, expecting the backend to refuse the second answer. question() waits for the list's first
 * row, which both tests treat as the seed poll.
 */
package com.peltanix.userapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.peltanix.userapp.activity.HomeScreen;
import com.peltanix.userapp.activity.Poll;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 14: the poll, answered once from the menu, and a second answer refused. */
public class PollTest extends AppCase {
    /** The seed poll's row on a Poll screen, once loaded. */
    private static View question(Poll poll) {
        ListView list = poll.findViewById(R.id.list);
        // The list fills only after the backend replies, so reading child 0 before this wait could
        // give null.
        until(() -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    private static RadioButton option(View row, int id) {
        return row.findViewById(id);
    }

    private static void toast(String text) {
        // Calling equals on the expected text keeps a null toast from throwing while waiting, and
        // only the most recent toast is compared.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void answerOnceThenOptionsLocked() throws Exception {
        user("");
        HomeScreen home = start(HomeScreen.class);
        ((ViewGroup) home.findViewById(R.id.nav)).getChildAt(2).performClick();
        until(() -> home.findViewById(R.id.poll) != null);
        click(home, R.id.poll);
        View row = question(next(home, Poll.class));
        assertEquals("Which map should the weekend cup use?", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertTrue(option(row, R.id.o1).getText().toString().matches("Desert - \\d+%"));
        assertEquals(View.GONE, option(row, R.id.o4).getVisibility()); // the seed poll has three options
        option(row, R.id.o2).performClick();
        toast("Your answer submitted successfully thank you");
        assertFalse(option(row, R.id.o1).isEnabled() || option(row, R.id.o3).isEnabled());
        // A fresh Poll screen reloads from the backend, so the checked and disabled options here
        // reflect the stored answer, not the first screen's state.
        View again = question(open(Poll.class));
        assertTrue(option(again, R.id.o2).isChecked());
        assertFalse(option(again, R.id.o1).isEnabled() || option(again, R.id.o2).isEnabled() || option(again, R.id.o3).isEnabled());
        String island = option(again, R.id.o2).getText().toString();
        // Island is option 2, which was just answered, so its share must be above zero; the
        // message argument shows the actual text when this fails.
        assertTrue(island, island.matches("Island - \\d+%") && !island.equals("Island - 0%"));
    }

    @Test
    public void secondAnswerRefused() throws Exception {
        String m = user("");
        // Both screens load before either answer is sent, so the stale screen still has enabled
        // options and any refusal must come from the backend.
        View first = question(open(Poll.class)), stale = question(open(Poll.class));
        option(first, R.id.o1).performClick();
        toast("Your answer submitted successfully thank you");
        option(stale, R.id.o3).performClick();
        toast("You already answered this question");
        // Only the first answer, option 1, is stored for this user on poll sn 1.
        assertEquals("1", Backend.one("answers", "sn", "1", "mobile", m).get("an"));
    }
}
