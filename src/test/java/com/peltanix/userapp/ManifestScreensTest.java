/*
 * Opens two screens directly instead of through the app's navigation. One is the transaction
 * history, built from a referred sign-up bonus and a withdraw request; the other is the find
 * battle screen, which only has to load its image.
 */
package com.peltanix.userapp;

import android.widget.ImageView;
import android.widget.ListView;

import com.peltanix.userapp.activity.FindBattle;
import com.peltanix.userapp.activity.Transaction;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import backend.Backend;

import static org.junit.Assert.assertEquals;

/** Job 22: the screens the manifest registers but nothing in the app starts. */
public class ManifestScreensTest extends AppCase {
    @Test
    public void transactionListsEachWalletsMovesWithClosingBalance() throws Exception {
        // The inner user exists only to supply a code for the outer user's sign-up.
        String m = user(Backend.one("users", "mobile", user("")).get("code")); // sign-up bonus: 10 to bonus
        Backend.one("users", "mobile", m).put("winning", "100");
        post("https://api.example/webservices/wallet_withdraw.php", "mobile", m, "type", "paytm", "money", "30", "paytm", "9876543210");
        // The expected time is built from the withdraw row's created_at, read as epoch seconds, in
        // the screen's day-month-year 12 hour format.
        long at = Long.parseLong(Backend.one("history", "mobile", m, "type", "2").get("created_at"));
        String date = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH).format(new Date(at * 1000));
        ListView list = open(Transaction.class).findViewById(R.id.list);
        // Newest first: withdrawing 30 from a winning balance of 100 closes that row at 70, and
        // the older bonus row closes at its own 10, with its time left unchecked.
        assertEquals(Arrays.asList("Debit", "Withdraw request (paytm)", "30 ₹", "70 ₹", date), row(list, 0, R.id.type, R.id.title, R.id.earning, R.id.close, R.id.time));
        assertEquals(Arrays.asList("Credit", "Sign up bonus", "10 ₹", "10 ₹"), row(list, 1, R.id.type, R.id.title, R.id.earning, R.id.close, R.id.time).subList(0, 4));
    }

    @Test
    public void findBattleShowsItsImage() {
        ImageView image = open(FindBattle.class).findViewById(R.id.image);
        // The image arrives after the screen opens, so the test polls for a drawable instead of
        // asserting at once.
        until(() -> image.getDrawable() != null);
    }
}
