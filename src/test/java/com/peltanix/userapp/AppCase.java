package com.peltanix.userapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.peltanix.userapp.activity.MainActivity;
import com.peltanix.userapp.activity.Splash;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the backend stand-in, as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    /**
     * Never reset during a run, so each user() number is new: 9000000001, then 9000000002.
     */
    static int users = 0;

    @Before
    public void backend() throws Exception {
        Backend.start();
        // A device always has an ANDROID_ID (Splash sends it); Robolectric's is unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        // The live list asks for these at its first run; granted, no permission screen comes between two screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
    }

    protected static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the file name must match the one the app reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences("peltanix", 0);
    }

    /** Idles the main looper, where Volley answers from its own threads, until the condition holds. */
    protected static void until(BooleanSupplier done) {
        // At most 400 rounds of 25 ms, about 10 seconds plus idling, before the test fails.
        for (int i = 0; i < 400; i++) {
            // Idles first, so replies already posted to the main looper run before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("timed out waiting");
    }

    /** Waits until the activity starts the expected screen, then opens that screen with the same intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] in = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept
        // in the array.
        until(() -> (in[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), in[0].getComponent().getClassName());
        // The same intent, so its extras reach the new screen.
        return Robolectric.buildActivity(expected, in[0]).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Lays the list out as the screen would and returns the row at that position. */
    protected static View row(RecyclerView list, int position) {
        // Without a measure and layout pass no rows exist and findViewByPosition returns null;
        // 1080 wide and up to 20000 tall lays out every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Binds the holder (a new one if null) to each position in turn, as scrolling reuses one row view for other rows. */
    @SuppressWarnings("unchecked")
    protected static RecyclerView.ViewHolder bind(RecyclerView list, RecyclerView.ViewHolder h, int... positions) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // View type 0, so this only fits adapters with a single row type.
        if (h == null) h = a.createViewHolder(list, 0);
        for (int p : positions) a.bindViewHolder(h, p);
        return h;
    }

    /** Adds a second channel, NightOwl (vid 8), beside the seed's ProHost; the caller removes it. */
    protected static Map<String, String> channel() {
        // A copy, so the seed row stays unchanged; callers remove this same map afterwards.
        Map<String, String> c = new HashMap<>(Backend.one("channels", "vid", "7"));
        c.put("vid", "8");
        c.put("name", "NightOwl");
        Backend.t("channels").add(c);
        return c;
    }

    /** The texts of the given views of a list's row, once it is shown. */
    protected static List<String> row(ListView list, int i, int... ids) {
        // i counts from 0, so at least i + 1 rows must be shown.
        until(() -> list.getChildCount() > i);
        String[] t = new String[ids.length];
        for (int k = 0; k < ids.length; k++) t[k] = text(list.getChildAt(i), ids[k]);
        return Arrays.asList(t);
    }

    /** The list of one of MainActivity's pages, once it holds rows. */
    protected static RecyclerView page(MainActivity main, Class<? extends Fragment> page, int id) {
        RecyclerView[] list = new RecyclerView[1];
        until(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (page.isInstance(f) && f.getView() != null) list[0] = f.getView().findViewById(id);
            // Waits for rows, not just an adapter.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0;
        });
        return list[0];
    }

    protected static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    /** A form POST to the backend stand-in, as the app sends them; returns the body. */
    protected static String post(String url, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments come in key, value pairs; an odd count throws. Only values are URL-encoded.
        for (int i = 0; i < kv.length; i += 2)
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) { o.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        // Reading the response sends the request; an HTTP error status makes getInputStream throw.
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    /** A new user with a completed profile, logged in on this install (pref mobilenumber), as Login leaves it. */
    protected static String user(String refer) throws Exception {
        String mobile = "9" + String.format("%09d", ++users);
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        post("https://api.example/webservices/signup.php", "mobile", mobile, "pass", "secret1", "refer", refer, "session", token, "device", "Robolectric");
        // Completes the profile, with username P plus the mobile number.
        post("https://games.example/webservices/updateuser.php", "mobile", mobile, "name", "Test", "email", "t@example.com", "username", "P" + mobile, "pass", "defaultpass");
        prefs().edit().putString("mobilenumber", mobile).apply();
        return mobile;
    }

    /** Starts the app at Splash and follows it to the screen it opens. */
    protected static <T extends Activity> T start(Class<T> expected) {
        return next(open(Splash.class), expected);
    }
}
