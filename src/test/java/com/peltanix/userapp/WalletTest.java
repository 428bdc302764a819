/*
 * Covers the wallet screen: balances; withdrawals by wallet number, UPI and bank; the history
 * list; form checks; and adding money through a gateway page. PostUrl shadows WebView.postUrl to
 * keep the posted URL and body in static fields. browse replays them over HTTP to get the page a
 * browser would show. wallet opens Wallet, waits for the expected total and opens the withdraw
 * form. history opens WalletHistory and reads one row.
 */
package com.peltanix.userapp;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.peltanix.userapp.activity.HomeScreen;
import com.peltanix.userapp.activity.Wallet;
import com.peltanix.userapp.activity.WalletHistory;
import com.peltanix.userapp.activity.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 10: the wallet's balance, withdrawals, history and adding money through a gateway page. */
@Config(shadows = WalletTest.PostUrl.class)
public class WalletTest extends AppCase {
    /** Robolectric's WebView drops postUrl; this keeps what the screen posts, so the test can send it as the browser would. */
    @Implements(android.webkit.WebView.class)
    public static class PostUrl extends ShadowWebView {
        /**
         * Static fields, so the test can read what the last WebView posted; each new post
         * overwrites them.
         */
        static String url;
        static byte[] data;

        @Implementation
        protected void postUrl(String u, byte[] d) { url = u; data = d; }
    }

    private static String browse(String url, byte[] form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        // Declares the body as a form so the server parses its fields.
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is written and its stream closed before the reply stream is opened.
        try (OutputStream o = c.getOutputStream()) { o.write(form); }
        // The whole reply is read and decoded as UTF-8 text.
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    private static Wallet wallet(String total) {
        Wallet w = open(Wallet.class);
        // The total appears only once the balance reply arrives, so later steps wait for the
        // loaded state.
        until(() -> text(w, R.id.total).equals(total));
        click(w, R.id.withdraw);
        return w;
    }

    /** Type, title, amount and closing balance of a WalletHistory row. */
    private static List<String> history(Wallet w, int i) {
        click(w, R.id.viewHistory);
        RecyclerView list = next(w, WalletHistory.class).findViewById(R.id.recycler);
        // Waits until row i is laid out, so i must fall among the rows currently on screen.
        until(() -> list.getChildCount() > i);
        View r = list.getChildAt(i);
        return Arrays.asList(text(r, R.id.type), text(r, R.id.title), text(r, R.id.earning), text(r, R.id.close));
    }

    @Test
    public void balanceAndPaytmWithdrawWithFee() throws Exception {
        String m = user("");
        Backend.one("users", "mobile", m).put("winning", "200");
        HomeScreen home = start(HomeScreen.class);
        click(home, R.id.win_card);
        Wallet w = next(home, Wallet.class);
        until(() -> text(w, R.id.total).equals("200"));
        // Deposit, winning and bonus are 0, 200 and 0.
        assertEquals("0 200 0", text(w, R.id.deposit) + " " + text(w, R.id.winning) + " " + text(w, R.id.bonus));
        click(w, R.id.withdraw);
        type(w, R.id.paytm, "9876543210");
        type(w, R.id.repaytm, "9876543210");
        type(w, R.id.withmoney, "130");
        click(w, R.id.withdraw_paytm);
        Dialog fee = ShadowDialog.getLatestDialog();
        View d = fee.getWindow().getDecorView();
        // Worked: 130 less a charge of 6 gives a final amount of 124.
        assertEquals("130 ₹ - 6 ₹ 124 ₹", text(d, R.id.amount) + " " + text(d, R.id.charge) + " " + text(d, R.id.finalamount));
        fee.findViewById(R.id.confirm).performClick();
        until(() -> "You will get withdraw in 3-5 Days".equals(ShadowToast.getTextOfLatestToast()));
        // Winning and total drop by the full 130 (200 - 130 = 70), not by the 124 paid out.
        assertEquals("70 70", text(w, R.id.winning) + " " + text(w, R.id.total));
        assertEquals("70", Backend.one("users", "mobile", m).get("winning"));
        // The debit records the full 130, with a closing balance of 70.
        assertEquals(Arrays.asList("Debit", "Withdraw request (paytm)", "130 ₹", "70 ₹"), history(w, 0));
    }

    @Test
    public void upiAndBankWithdrawals() throws Exception {
        String m = user("");
        Backend.one("users", "mobile", m).put("winning", "100");
        Wallet w = wallet("100");
        type(w, R.id.upi, "player@bank");
        type(w, R.id.reupi, "player@bank");
        type(w, R.id.withmoneyupi, "30");
        click(w, R.id.submitupi);
        // 100 - 30 = 70 after the UPI withdrawal.
        until(() -> text(w, R.id.winning).equals("70"));
        type(w, R.id.acc, "123456789");
        type(w, R.id.holder, "Test Player");
        type(w, R.id.ifsc, "BANK0001");
        type(w, R.id.bank, "Some Bank");
        type(w, R.id.withbank, "25");
        click(w, R.id.submitbank);
        // 70 - 25 = 45 after the bank withdrawal.
        until(() -> text(w, R.id.winning).equals("45"));
        // The UPI id is stored in the record's paytm column.
        assertEquals("player@bank", Backend.one("withdrawals", "mobile", m, "type", "upi").get("paytm"));
        assertEquals("123456789 BANK0001", Backend.one("withdrawals", "mobile", m, "type", "bank").get("acno") + " "
                + Backend.one("withdrawals", "mobile", m, "type", "bank").get("ifsc"));
    }

    @Test
    public void addedMoneyIsCreditedOnlyOncePaid() throws Exception {
        String m = user("");
        ActivityController<Wallet> c = Robolectric.buildActivity(Wallet.class).setup();
        Wallet w = c.get();
        until(() -> text(w, R.id.total).equals("0"));
        assertEquals(View.GONE, w.findViewById(R.id.server3).getVisibility()); // seed: gateway s3 off
        click(w, R.id.addmore);
        type(w, R.id.addmoney, "50");
        click(w, R.id.server2);
        next(w, WebView.class);
        // Replays the screen's post to get the gateway page, which shows the amount and the
        // pending status and carries the order number.
        String page = browse(PostUrl.url, PostUrl.data);
        assertTrue(page, page.contains("Amount: 50 ₹") && page.contains("Payment pending"));
        // The order is recorded with gateway 2, matching the server2 button tapped.
        assertEquals("2", Backend.one("orders", "mobile", m).get("server"));
        // The pause and resume make the screen reload; the loading dialog closing marks that the
        // reload finished while the order is still unpaid.
        c.pause().resume();
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", text(w, R.id.deposit));
        // After markPaid, the next reload credits the 50.
        Backend.markPaid(m);
        c.pause().resume();
        until(() -> text(w, R.id.deposit).equals("50"));
        assertEquals("50", text(w, R.id.total));
        // The order number is taken from the gateway page, and the history title must name the
        // same order.
        Matcher order = Pattern.compile("Order #(\\d+)").matcher(page);
        assertTrue(order.find());
        assertEquals(Arrays.asList("Credit", "Added money (order #" + order.group(1) + ")", "50 ₹", "50 ₹"), history(w, 0));
    }

    @Test
    public void withdrawFormChecksSendNothing() throws Exception {
        String m = user("");
        Backend.one("users", "mobile", m).put("winning", "100");
        Wallet w = wallet("100");
        // Any dialog shown later would replace this one as the latest, so comparing at the end
        // shows no fee dialog appeared.
        Dialog loading = ShadowDialog.getLatestDialog();
        type(w, R.id.paytm, "9876543210");
        // The last two digits are swapped, so the confirm field does not match.
        type(w, R.id.repaytm, "9876543201");
        type(w, R.id.withmoney, "30");
        click(w, R.id.withdraw_paytm);
        assertEquals("Paytm number mismatched", error(w, R.id.repaytm));
        type(w, R.id.repaytm, "9876543210");
        // 19 is one below the minimum of 20.
        type(w, R.id.withmoney, "19");
        click(w, R.id.withdraw_paytm);
        assertEquals("Minimum withdraw amount is 20 INR", error(w, R.id.withmoney));
        // Without an "@" the UPI id is rejected.
        type(w, R.id.upi, "player.bank");
        type(w, R.id.reupi, "player.bank");
        type(w, R.id.withmoneyupi, "30");
        click(w, R.id.submitupi);
        assertEquals("Enter valid UPI", error(w, R.id.upi));
        type(w, R.id.upi, "player@bank");
        type(w, R.id.reupi, "player@bank");
        type(w, R.id.acc, "123456789");
        type(w, R.id.holder, "Test Player");
        type(w, R.id.ifsc, "BANK0001");
        type(w, R.id.bank, "Some Bank");
        // Opening the add-money form makes its amount field reachable for the loop below.
        click(w, R.id.addmore);
        int[][] amounts = {{R.id.withmoney, R.id.withdraw_paytm}, {R.id.withmoneyupi, R.id.submitupi}, {R.id.withbank, R.id.submitbank}, {R.id.addmoney, R.id.server1}};
        for (int[] a : amounts) { // more digits than an amount can have
            // Eleven digits.
            type(w, a[0], "99999999999");
            click(w, a[1]);
            assertEquals("Enter valid amount", error(w, a[0]));
        }
        assertEquals(loading, ShadowDialog.getLatestDialog()); // no fee dialog, no request
        // Winning is untouched, which confirms no withdrawal reached the backend.
        assertEquals("100", Backend.one("users", "mobile", m).get("winning"));
    }

    @Test
    public void onlyWinningCashCanBeWithdrawn() throws Exception {
        String m = user("");
        Backend.one("users", "mobile", m).put("deposit", "100");
        Backend.one("users", "mobile", m).put("bonus", "50");
        Wallet w = wallet("150");
        type(w, R.id.paytm, "9876543210");
        type(w, R.id.repaytm, "9876543210");
        type(w, R.id.withmoney, "30");
        click(w, R.id.withdraw_paytm);
        // Confirming the fee dialog sends the request, and the backend refuses it because winning
        // is 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        until(() -> "You can withdraw only your winning cash".equals(ShadowToast.getTextOfLatestToast()));
        // Deposit 100 plus bonus 50 gives the total of 150, unchanged after the refusal.
        assertEquals("100 50 150", text(w, R.id.deposit) + " " + text(w, R.id.bonus) + " " + text(w, R.id.total));
        assertEquals("100", Backend.one("users", "mobile", m).get("deposit"));
    }

    private static String error(Wallet w, int id) {
        // String.valueOf turns a missing error into "null" instead of throwing.
        return String.valueOf(((EditText) w.findViewById(id)).getError());
    }
}
