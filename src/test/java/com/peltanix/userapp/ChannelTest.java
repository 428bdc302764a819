/*
 * Checks channel subscriptions and ratings through the match list, My Subscriptions and the RateMe
 * page. Each test makes a logged-in user with AppCase.user, reaches the screen, presses its real
 * buttons and waits for the reply. It then compares what the rows show with the subs and channels
 * tables of Backend. The seed's channel ProHost has vid 7; channel() adds NightOwl as vid 8, and
 * the finally block takes it out again and clears the down flag.
 */
package com.peltanix.userapp;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.peltanix.userapp.activity.MainActivity;
import com.peltanix.userapp.activity.MySubs;
import com.peltanix.userapp.activity.RateMe;
import com.peltanix.userapp.fragment.Upcoming;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class ChannelTest extends AppCase {
    @Test
    public void subscribeFromAMatchCardAndUnsubscribeInMySubscriptions() throws Exception {
        String mobile = user("");
        // The upcoming list of game 1 on MainActivity, once it holds rows.
        RecyclerView up = upcoming();
        // row lays the list out and returns the view at position 1, the card checked to be
        // ProHost's.
        View card = row(up, 1);
        assertEquals("ProHost", text(card, R.id.name));
        assertEquals("Subscribe", text(card, R.id.subaction));
        // Strips the suffix to get the count, e.g. "12 Subscribers" gives 12.
        int count = Integer.parseInt(text(card, R.id.count).replace(" Subscribers", ""));
        card.findViewById(R.id.subaction).performClick();
        until(() -> text(row(up, 1), R.id.subaction).equals("Share")); // the list reloads after the reply
        // Subscribing raises the count by exactly one.
        assertEquals((count + 1) + " Subscribers", text(row(up, 1), R.id.count));
        // one returns the matching row or null, so a row here means ProHost's subscription for
        // this mobile was stored.
        assertNotNull(Backend.one("subs", "vid", "7", "mobile", mobile));

        MySubs subs = open(MySubs.class);
        RecyclerView list = subs.findViewById(R.id.list);
        // The adapter is set only once the reply arrives.
        until(() -> list.getAdapter() != null);
        View channel = row(list, 0);
        assertEquals("ProHost", text(channel, R.id.name));
        assertEquals("Unsubscribe", text(channel, R.id.subaction));
        channel.findViewById(R.id.subaction).performClick();
        // Here the held row view itself must change, with no new layout.
        until(() -> text(channel, R.id.subaction).equals("Subscribe"));
        assertEquals(count + " Subscribers", text(channel, R.id.count));
        // Unsubscribing deleted the subs row.
        assertNull(Backend.one("subs", "vid", "7", "mobile", mobile));
    }

    @Test
    public void mySubscriptionsRowsKeepNothingOfAnEarlierRowAndAFailedToggleClosesItsDialog() throws Exception {
        String mobile = user("");
        Map<String, String> owl = channel();
        try {
            // Subscribes to both channels by direct POST, so My Subscriptions lists ProHost at 0
            // and NightOwl at 1.
            for (String vid : new String[]{"7", "8"}) post("https://api.example/webservices/subscribe.php", "vid", vid, "mobile", mobile);
            RecyclerView list = open(MySubs.class).findViewById(R.id.list);
            until(() -> list.getAdapter() != null);
            // A separate holder bound to NightOwl first, to be rebound to ProHost further down.
            RecyclerView.ViewHolder other = bind(list, null, 1); // NightOwl's row
            View channel = row(list, 0);
            int count = Integer.parseInt(text(channel, R.id.count).replace(" Subscribers", ""));
            bind(list, list.getChildViewHolder(channel), 0); // bound again, as scrolling back to it does
            channel.findViewById(R.id.subaction).performClick();
            until(() -> text(channel, R.id.subaction).equals("Subscribe"));
            // Exactly one less than before, although the row was bound twice.
            assertEquals((count - 1) + " Subscribers", text(channel, R.id.count));
            bind(list, other, 0); // NightOwl's row view reused for the now unsubscribed ProHost
            // The reused view shows ProHost's new state, not NightOwl's earlier "Unsubscribe".
            assertEquals("Subscribe", text(other.itemView, R.id.subaction));

            Backend.one("config").put("down", "1"); // the next toggle fails
            other.itemView.findViewById(R.id.subaction).performClick();
            // The failed toggle must close its loading dialog.
            until(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Network error please try again", ShadowToast.getTextOfLatestToast());
        } finally {
            Backend.one("config").put("down", "0");
            // Removes the same map channel() added.
            Backend.t("channels").remove(owl);
        }
    }

    @Test
    public void channelPageShowsItsRatingAndReviewsAndASecondRatingUpdatesTheFirst() throws Exception {
        user("");
        RecyclerView up = upcoming();
        // The card's menu opens a dialog whose rating entry leads to RateMe.
        row(up, 1).findViewById(R.id.menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rating).performClick();
        // The list's context is the MainActivity that starts RateMe, so next waits on it.
        RateMe page = next((MainActivity) up.getContext(), RateMe.class);
        until(() -> text(page, R.id.title).equals("ProHost"));
        // The seed holds two reviews of ProHost averaging 3.5 stars.
        assertEquals("( 2 Reviews )", text(page, R.id.reviewcount));
        assertEquals(3.5f, ((RatingBar) page.findViewById(R.id.allrating)).getRating(), 0);
        RecyclerView reviews = page.findViewById(R.id.recycler);
        assertEquals("Rooms on time, quick prizes", text(row(reviews, 0), R.id.desc));

        rate(page, 4, "Great rooms");
        until(() -> "Thanks for your feedback".equals(ShadowToast.getTextOfLatestToast()));
        // After the first rating the button offers an update.
        assertEquals("Update", text(page, R.id.submit));
        // A second rating by the same user replaces the first rather than adding a review.
        rate(page, 2, "Slow replies");
        until(() -> "Your feedback is updated".equals(ShadowToast.getTextOfLatestToast()));

        // A new RateMe with the same intent loads everything again from the backend.
        RateMe again = Robolectric.buildActivity(RateMe.class, page.getIntent()).setup().get();
        until(() -> text(again, R.id.reviewcount).equals("( 3 Reviews )"));
        // The two seed reviews total 7 stars; with this user's 2 that makes 9 over 3 reviews, 3.0.
        // A count of 3, not 4, shows the first rating was replaced.
        assertEquals(3.0f, ((RatingBar) again.findViewById(R.id.allrating)).getRating(), 0);
        assertEquals("Slow replies", text(again, R.id.feedback));
        assertEquals(2.0f, ((RatingBar) again.findViewById(R.id.myrating)).getRating(), 0);
        assertEquals("Update feedback", text(again, R.id.submit));
    }

    @Test
    public void ratingNeedsAReviewAndAtLeastOneStar() throws Exception {
        user("");
        // Opened directly with channel id "7", without going through the match list.
        RateMe page = Robolectric.buildActivity(RateMe.class, new Intent(RuntimeEnvironment.getApplication(), RateMe.class).putExtra("id", "7")).setup().get();
        until(() -> text(page, R.id.title).equals("ProHost"));
        // Empty feedback is refused on the field before the stars are checked.
        click(page, R.id.submit);
        assertEquals("Enter feedback", String.valueOf(((EditText) page.findViewById(R.id.feedback)).getError()));
        type(page, R.id.feedback, "Nice");
        // The untouched rating bar holds no stars, which is refused with a toast.
        click(page, R.id.submit);
        assertEquals("Minimum rating you can give is 1 star", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sets this user's stars and review text, then submits.
     */
    private static void rate(RateMe page, float stars, String review) {
        ((RatingBar) page.findViewById(R.id.myrating)).setRating(stars);
        type(page, R.id.feedback, review);
        click(page, R.id.submit);
    }

    /** The upcoming list of game 1, as picking it on the home screen leaves the prefs. */
    private static RecyclerView upcoming() {
        // The prefs picking a game on the home screen leaves, read by MainActivity's list.
        prefs().edit().putString("gid", "1").putString("gamename", "Battle Arena").apply();
        return page(open(MainActivity.class), Upcoming.class, R.id.up);
    }
}
