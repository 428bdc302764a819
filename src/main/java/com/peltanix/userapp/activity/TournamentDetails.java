/*
 * Shows one tournament, lets the user pay its entry fee, and opens the game while the tournament
 * is running. The tournament id comes from the launching intent, and `apicall` posts it with the
 * stored mobile number. `handelResponse` then fills the views, keeps the balances, fees and
 * start/end times in fields, caches the wallet amounts in preferences, and starts a countdown. The
 * join click reads those fields to split the fee across bonus, deposit and winning wallets before
 * `join` posts the split. The join reply goes through the same `handelResponse`. The `allset` flag
 * decides whether the countdown's finish re-fetches the tournament.
 */
package com.peltanix.userapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltanix.userapp.R;
import com.peltanix.userapp.adapters.AdataperAllPlayers;
import com.peltanix.userapp.utils.Functions;
import com.peltanix.userapp.utils.LatoBold;
import com.peltanix.userapp.utils.LatoNormal;
import com.peltanix.userapp.utils.ViewDialog;

import ir.samanjafari.easycountdowntimer.CountDownInterface;
import ir.samanjafari.easycountdowntimer.EasyCountDownTextview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentDetails extends AppCompatActivity {
    protected LatoNormal about;
    protected LinearLayout aboutbox;
    /**
     * Set by `handelResponse`: `bal` is deposit plus winning, and `bonusbal` is the bonus wallet;
     * both stay 0 until a response arrives.
     */
    int bal, bonusbal;
    protected LatoNormal date;
    protected LatoNormal dwallet;
    protected EasyCountDownTextview easyCountDownTextview;
    /**
     * Tournament entry fee and the part of it that may be paid from the bonus wallet, both parsed
     * from the server reply.
     */
    int fee, bonus;
    protected LinearLayout join;
    protected LatoNormal joined;
    protected LinearLayout play;
    protected LatoBold playText;
    protected ImageView playicon;
    protected LatoBold pool;
    protected LatoBold price;
    protected RecyclerView recycler;
    protected LatoNormal wwallet;
    /**
     * Start and end of the tournament as strings of Unix seconds; `isRunning` parses both with
     * `Long.parseLong`.
     */
    String endTime;
    ViewDialog dialog;
    String mid = "";
    SharedPreferences prefs;
    final String url = "https://api.gameserver.example/games/api/getTournament.php";
    final String joinURL = "https://api.gameserver.example/games/api/joinTour.php";
    String startTime = "";
    String isJoin = "0";
    String gameUrl = "";
    /**
     * True once a tournament reply has been handled; cleared in `onPause` and when the game is
     * launched, and read by `onResume` and the countdown finish.
     */
    boolean allset = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_tournament_details);
        // Views must be bound before anything below sets text on them.
        initView();
        mid = getIntent().getStringExtra("mid");
        prefs = getSharedPreferences("peltanix", MODE_PRIVATE);

        // Shows the wallet amounts cached by an earlier `handelResponse` until the fresh reply
        // replaces them.
        dwallet.setText(prefs.getString("deposit", null));
        wwallet.setText(prefs.getString("winning", null));

        apicall();

        join.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A result above 0 from `isRunning` means the end time has passed.
                if (TournamentDetails.this.isRunning(TournamentDetails.this.startTime, TournamentDetails.this.endTime) > 0) {
                    Toast.makeText(TournamentDetails.this, "Game ended", Toast.LENGTH_SHORT).show();
                } else if (TournamentDetails.this.fee - TournamentDetails.this.bonus <= TournamentDetails.this.bal && TournamentDetails.this.bonus <= TournamentDetails.this.bonusbal) {
                    int remain = TournamentDetails.this.fee;
                    String bonusHis = "0";
                    String depositHis;
                    String winningHis = "0";

                    if (TournamentDetails.this.bonusbal >= TournamentDetails.this.bonus) {
                        bonusHis = "" + TournamentDetails.this.bonus;
                        remain = TournamentDetails.this.fee - TournamentDetails.this.bonus;
                    }

                    // Pay from the deposit wallet first, the rest from winnings
                    if (Integer.parseInt(prefs.getString("deposit", null)) >= remain) {
                        depositHis = "" + remain;
                    } else {
                        depositHis = prefs.getString("deposit", null);
                        winningHis = "" + (remain - Integer.parseInt(prefs.getString("deposit", null)));

                    }

                    // Continuing the example with deposit 30: remain is 40, so deposit pays "30",
                    // winning pays "10" and bonus pays "10".
                    join(bonusHis, depositHis, winningHis);
                } else {
                    Toast.makeText(TournamentDetails.this, "You don't have enough balance in your account", Toast.LENGTH_SHORT).show();
                }
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The game opens only when `isRunning` returns 0, meaning now is strictly between
                // start and end.
                if (TournamentDetails.this.isRunning(TournamentDetails.this.startTime, TournamentDetails.this.endTime) == 0) {
                    allset = false;
                    // The game screen gets the URL from the last reply and the tournament id; the
                    // new-task flag starts it as its own task.
                    TournamentDetails.this.startActivity(new Intent(TournamentDetails.this, GamePlayer.class)
                            .putExtra("url", TournamentDetails.this.gameUrl).putExtra("mid", mid).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }else{
                    Toast.makeText(TournamentDetails.this, "Time ended", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts the chosen wallet split for this tournament while a blocking dialog is shown. A
     * successful reply is fed to `handelResponse`, so it must carry the same fields as the
     * tournament reply. A failure only hides the dialog and shows a toast.
     */
    private void join(final String bonusHist, final String depositH, final String winningHis) {
        dialog = new ViewDialog(TournamentDetails.this);
        dialog.showDialog();
        RequestQueue requestQueue = Functions.queue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.gameserver.example/games/api/joinTour.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Functions.checkVendor(TournamentDetails.this, response);
                dialog.hideDialog();
                handelResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.hideDialog();
                Toast.makeText(TournamentDetails.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Reads the mobile number from the same preferences file as `prefs`.
                params.put("mobile", getSharedPreferences("peltanix", MODE_PRIVATE).getString("mobilenumber", null));
                params.put("mid", mid);
                params.put("bonus", bonusHist);
                params.put("deposit", depositH);
                params.put("winning", winningHis);
                return params;
            }
        };
        int socketTimeout = 0;
        // The retry policy uses an initial timeout of 0 ms with Volley's default retry count and
        // backoff multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the tournament for `mid` and the stored mobile number, then hands the reply to
     * `handelResponse`. On failure it only hides the dialog and shows a toast, so `allset` keeps
     * its old value.
     */
    private void apicall() {
        dialog = new ViewDialog(TournamentDetails.this);
        dialog.showDialog();
        RequestQueue requestQueue = Functions.queue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Functions.checkVendor(TournamentDetails.this, response);
                dialog.hideDialog();
                Log.e("res", "live - " + response);
                handelResponse(response);
                // Set after handling, so a countdown set up inside `handelResponse` sees the flag
                // only once this reply is fully processed.
                allset = true;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.hideDialog();
                Toast.makeText(TournamentDetails.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", prefs.getString("mobilenumber", null));
                params.put("mid", mid);
                return params;
            }
        };
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Parses a tournament reply and updates every view and field the click handlers depend on.
     * Numeric fields are parsed with `Integer.parseInt`. A JSONException, such as a missing key,
     * shows a toast, and values set before the failing key keep their new contents.
     */
    public void handelResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            dwallet.setText(jsonObject.getString("deposit"));
            wwallet.setText(jsonObject.getString("winning"));

            // Caches deposit, winning and bonus so the join click and the next `onCreate` can read
            // them.
            prefs.edit().putString("deposit", jsonObject.getString("deposit")).putString("winning", jsonObject.getString("winning")).putString("bonus", jsonObject.getString("bonus")).apply();

            bal = Integer.parseInt(jsonObject.getString("deposit")) + Integer.parseInt(jsonObject.getString("winning"));
            bonusbal = Integer.parseInt(jsonObject.getString("bonus"));
            fee = Integer.parseInt(jsonObject.getString("entryfee"));
            bonus = Integer.parseInt(jsonObject.getString("bonusfee"));
            date.setText(jsonObject.getString("time"));
            price.setText(jsonObject.getString("entryfee"));
            pool.setText(jsonObject.getString("pool") + " ₹");
            joined.setText(jsonObject.getString("users"));
            // An empty description hides its box; otherwise it is rendered as HTML, with compact
            // mode on API 24 and above.
            if (jsonObject.getString("about").equals("")) {
                aboutbox.setVisibility(View.GONE);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    about.setText(Html.fromHtml(jsonObject.getString("about"), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    about.setText(Html.fromHtml(jsonObject.getString("about")));
                }
                aboutbox.setVisibility(View.VISIBLE);
            }
            ArrayList<String> name = new ArrayList<>();
            ArrayList<String> point = new ArrayList<>();
            ArrayList<String> isme = new ArrayList<>();
            // Builds three parallel lists, one entry per player, in the order the server sends
            // them.
            JSONArray jsonArray = jsonObject.getJSONArray("players");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                name.add(json.getString("name"));
                point.add(json.getString("score"));
                // A row is marked "1" when the player's user field equals the stored mobile
                // number, and "0" otherwise.
                if (json.getString("user").equals(this.getSharedPreferences("peltanix", MODE_PRIVATE).getString("mobilenumber", null))) {
                    isme.add("1");
                } else {
                    isme.add("0");
                }
            }

            // A new adapter and layout manager replace the old ones on every reply.
            AdataperAllPlayers adapter = new AdataperAllPlayers(this, name, point, isme);
            GridLayoutManager gridLayoutManagercate = new GridLayoutManager(this,
                    1, GridLayoutManager.VERTICAL, false);
            recycler.setLayoutManager(gridLayoutManagercate);
            recycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            startTime = jsonObject.getString("starttime");
            endTime = jsonObject.getString("endtime");
            isJoin = jsonObject.getString("myjoin");
            gameUrl = jsonObject.getString("url");

            // A "myjoin" value of "1" swaps the join button for the play button, whose text is the
            // server status; the icon shows only for a status of "Play" in any case.
            if (isJoin.equals("1")) {
                join.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
                playText.setText(jsonObject.getString("status"));
                if (jsonObject.getString("status").equalsIgnoreCase("Play")) {
                    playicon.setVisibility(View.VISIBLE);
                } else {
                    playicon.setVisibility(View.GONE);
                }
            } else {
                play.setVisibility(View.GONE);
                join.setVisibility(View.VISIBLE);
            }

            // A negative "sec" hides the countdown; otherwise the seconds are split into days,
            // hours, minutes and seconds.
            if (Integer.parseInt(jsonObject.getString("sec")) < 0) {
                easyCountDownTextview.setVisibility(View.GONE);
            } else {
                // E.g. 93784 seconds gives 1 day, 26 - 24 = 2 hours, 1563 - 26*60 = 3 minutes and
                // 93784 - 1563*60 = 4 seconds.
                int time = Integer.parseInt(jsonObject.getString("sec"));
                int days = (int) TimeUnit.SECONDS.toDays(time );
                int hours = (int) TimeUnit.SECONDS.toHours(time) - (days * 24);
                int minutes = (int) (TimeUnit.SECONDS.toMinutes(time)) - (int) (TimeUnit.SECONDS.toHours(time)* 60);
                int seconds = (int) (TimeUnit.SECONDS.toSeconds(time)) - (int) (TimeUnit.SECONDS.toMinutes(time) *60);
                easyCountDownTextview.setTime(days,hours, minutes, seconds);
                easyCountDownTextview.setOnTick(new CountDownInterface() {
                    @Override
                    public void onTick(long timeRemaining) {

                    }

                    @Override
                    public void onFinish() {
                        // When the countdown ends and `allset` is true, the tournament is fetched
                        // again, which starts a new countdown from the new "sec".
                        if(allset){
                            apicall();
                        }
                    }
                });
                easyCountDownTextview.startTimer();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Compares the current Unix second with the two times. It returns 0 strictly inside the window
     * and -1 before the start. Otherwise it returns 1, which includes now equal to the start or to
     * the end.
     */
    public int isRunning(String starttime, String endtime) {
        if (System.currentTimeMillis() / 1000 > Long.parseLong(starttime) && System.currentTimeMillis() / 1000 < Long.parseLong(endtime)) {
            Log.e("efds", "" + System.currentTimeMillis() / 1000);
            return 0;
        } else {
            // The difference is turned into an int through its decimal string, so it must fit in
            // int range.
            if (Integer.parseInt(Long.parseLong(starttime) - (System.currentTimeMillis() / 1000) + "") > 0) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    @Override
    protected void onResume() {
        // Re-fetches only when `allset` is still true at this point.
        if(allset){
            apicall();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Clearing the flag here also stops a countdown finish from re-fetching while the screen
        // is paused.
        allset = false;
        super.onPause();
    }

    /**
     * Binds every view field from the layout set in `onCreate`.
     */
    private void initView() {
        join = findViewById(R.id.join);
        recycler = findViewById(R.id.recycler);
        date = findViewById(R.id.date);
        pool = findViewById(R.id.pool);
        price = findViewById(R.id.price);
        about = findViewById(R.id.about);
        joined = findViewById(R.id.joined);
        aboutbox = findViewById(R.id.aboutbox);
        wwallet = findViewById(R.id.wwallet);
        dwallet = findViewById(R.id.dwallet);
        play = findViewById(R.id.play);
        easyCountDownTextview = findViewById(R.id.easyCountDownTextview);
        playText = findViewById(R.id.play_text);
        playicon = findViewById(R.id.playicon);
    }
}
