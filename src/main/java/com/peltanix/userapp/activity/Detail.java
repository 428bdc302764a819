/*
 * Loads one match's details, lets the user join or cancel joining it, and once joined shows the
 * room credentials. onCreate builds the endpoint URLs, binds views in initView, then apicall posts
 * the match serial taken from the "sn" extra. The response fills the screen and the wallet fields
 * bal, bonusbal, fees and bonus. The join button's handlers use those fields to split the entry
 * fee across bonus, deposit and winnings before calling join. join and cancel post to their own
 * endpoints and, on success, relaunch this activity with the same serial so apicall reloads the
 * state.
 */
package com.peltanix.userapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.hanks.htextview.rainbow.RainbowTextView;
import com.peltanix.userapp.Constant;
import com.peltanix.userapp.R;
import com.peltanix.userapp.adapters.AdapterUsername;
import com.peltanix.userapp.utils.Functions;
import com.peltanix.userapp.utils.LatoBold;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Detail extends AppCompatActivity {
    /**
     * View references; all are bound in initView before any request runs.
     */
    protected ImageView image;
    protected LatoBold title2, rank, winprize, perkill, fee, type, version, map, terms, datatext, playerlist, viewdetail;
    TextView time;
    ProgressDialog progressDialog;
    String url, id;
    SharedPreferences prefs;
    /**
     * bal is deposit plus winnings, bonusbal the bonus wallet, fees the entry fee and bonus the
     * most bonus this match accepts; all stay zero until apicall's response is parsed.
     */
    int bal, bonusbal, fees, bonus;
    /**
     * Set only when the server reports the user already joined; it switches the main button from
     * joining to showing room credentials.
     */
    Boolean isjoin = false;
    /**
     * sn is the match serial from the launching intent, sent by apicall and used as the key prefix
     * for cached about text; vid is the vendor id handed to RateMe.
     */
    String sn = "", vid;
    TextView bonustext;
    /**
     * True when the joined count has reached the player limit and this user is not among them; the
     * click handler checks it first.
     */
    Boolean closed = false;
    protected LatoBold cancel;
    /**
     * The URLs are built in onCreate; roomid and roompass come from the last apicall response and
     * are only shown once isjoin is true.
     */
    String joinurl, cancelurl, roomid, roompass;
    /**
     * True when the response's "vid" is anything other than "0"; it adds an extra caution dialog
     * before the rules dialog.
     */
    Boolean isvendor = false;
    protected LinearLayout bonusView;

    /**
     * Player limit kept as text and parsed only when checking whether booking is closed; "0" until
     * a response arrives.
     */
    String max = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // Each endpoint is this prefix followed by a path held in string resources.
        String prefix = "https://api.example/webservices/";
        joinurl = prefix + getString(R.string.join_api);
        cancelurl = prefix + getString(R.string.cancel_api);

        // initView must come before apicall, because the response handler writes into these views
        // and into prefs, which initView opens.
        initView();
        url = prefix + getString(R.string.info_api);
        // sn must be set before apicall, because getParams reads it when Volley sends the request.
        sn = getIntent().getStringExtra("sn");
        apicall();
        // The cancel button is made visible only after apicall finds the user joined; a
        // confirmation dialog stands between the tap and cancel().
        cancel.setOnClickListener(view -> new AlertDialog.Builder(Detail.this)
                .setTitle("Cancel Joining")
                .setMessage("Are you sure you want to cancel joining for the match ?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> cancel()).setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss()).show());
        // Three outcomes, checked in order: booking closed shows a toast, not yet joined starts
        // the caution and rules dialogs ending in join, already joined shows the room id and
        // password.
        viewdetail.setOnClickListener(view -> {

            if (closed) {
                Toast.makeText(Detail.this, "Booking is already closed for this match", Toast.LENGTH_SHORT).show();

            } else if (!isjoin) {

                // Vendor-hosted matches first show a caution dialog whose positive button opens
                // the same rules dialog that other matches get directly.
                if (isvendor) {
                    AlertDialog alertDialog = new AlertDialog.Builder(Detail.this)
                            .setTitle("Caution")
                            .setIcon(R.drawable.ic_info_outline)
                            .setMessage("This Match Host By An Unofficial Channel join this match match on your own Risk ,peltanix will not Responsible for any cheating or scam  done by this Channel we Suggest contact host before Joining and check Channel Ratings")
                            .setNeutralButton("Contact Host", (dialog, which) -> {
                                // Contact Host and Check Ratings both open RateMe with the vendor
                                // id from the last load.
                                startActivity(new Intent(Detail.this, RateMe.class).putExtra("id", vid).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                dialog.dismiss();
                            })
                            .setPositiveButton("I have Trust on Host", (dialog, whichButton) -> {
                                dialog.dismiss();


                                // Same rules dialog as the non-vendor branch; its Done handler
                                // runs the same balance checks and fee split.
                                AlertDialog alertDialog2 = new AlertDialog.Builder(Detail.this).setTitle("Caution")
                                        .setIcon(R.drawable.ic_info_outline)
                                        .setMessage("Read Following Details Carefully Before Joining Match\n(Rules are different for every match )\n\n1.Complete match Details\n2.Complete Match Rules\n3.Complete Game Profile Rules")
                                        .setPositiveButton("Done", (dialog1, which) -> {
                                            dialog1.dismiss();


                                            // First check: withdrawable balance plus the whole
                                            // bonus wallet must cover the fee, or the flow stops
                                            // with a toast.
                                            if ((bal + bonusbal) >= fees) {

                                            } else {
                                                Toast.makeText(Detail.this, "You don't have enough balance in your account", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            // Second check: bonus use is capped by both the bonus
                                            // wallet and the match's bonus limit. Example: fees
                                            // 50, bonusbal 30, bonus 10 gives totalfee 40, which
                                            // bal must cover.
                                            int totalfee = fees;
                                            if (bonusbal > 0 && bonus > 0) {
                                                int bonusused = Math.min(bonusbal, bonus);
                                                totalfee = totalfee - bonusused;
                                                Log.e("fed", totalfee + "");
                                            }
                                            if (totalfee <= bal) {

                                            } else {
                                                Toast.makeText(Detail.this, "You don't have enough balance in your account", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            // bon is the bonus part, winamt the winnings part and
                                            // bal1 the real-money part still to pay; bon and
                                            // winamt stay "0" when no bonus applies.
                                            String bon = "0", winamt = "0";
                                            int bal1 = fees;
                                            if (bonusbal > 0 && bonus > 0) {
                                                if (bonusbal > bonus) {

                                                    bon = bonus + "";
                                                } else {
                                                    bon = bonusbal + "";
                                                }

                                                bal1 = fees - Integer.parseInt(bon);

                                            }

                                            String diposit;
                                            // Deposit is spent before winnings, using the deposit
                                            // saved by apicall. Example: bal1 40 with deposit "25"
                                            // sends deposit "25" and winnings "15"; with deposit
                                            // "60" it sends deposit "40" and winnings "0".
                                            if (Integer.parseInt(prefs.getString("deposit", null)) >= bal1) {

                                                diposit = bal1 + "";
                                            } else {
                                                diposit = prefs.getString("deposit", null);
                                                winamt = bal1 - Integer.parseInt(prefs.getString("deposit", null)) + "";

                                            }

                                            // The three parts sent always add up to fees.
                                            join(bon, diposit, winamt);
                                            Log.e("join", "1");



                                        })
                                        .setNegativeButton("View Game Profile Rules", (dialog12, which) -> {
                                            dialog12.dismiss();
                                            Intent in = new Intent(Detail.this, ProfileRules.class);
                                            startActivity(in);

                                        }).create();
                                // Keeps Done disabled for five seconds, with a visible countdown,
                                // before the user can confirm.
                                alertDialog2.setOnShowListener(new DialogInterface.OnShowListener() {

                                    private static final int AUTO_DISMISS_MILLIS = 5000;

                                    @Override
                                    public void onShow(final DialogInterface dialog) {

                                        // getButton is read inside OnShowListener because the
                                        // dialog's buttons can only be fetched once it has been
                                        // shown.
                                        final Button defaultButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                                        final CharSequence positiveButtonText = defaultButton.getText();


                                        // Ticks every 1000 ms. toSeconds truncates, so 1 is added:
                                        // with 4999 ms left, toSeconds gives 4 and the label shows
                                        // "(5)".
                                        new CountDownTimer(AUTO_DISMISS_MILLIS, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {

                                                // The button is disabled again on every tick and
                                                // re-enabled only in onFinish.
                                                defaultButton.setEnabled(false);
                                                defaultButton.setTextColor(getResources().getColor(android.R.color.darker_gray));

                                                defaultButton.setText(String.format(Locale.getDefault(), "%s (%d)",
                                                        positiveButtonText, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));

                                            }

                                            @Override
                                            public void onFinish() {

                                                // If the user has already left the dialog, the
                                                // button is not restored.
                                                if (((AlertDialog) dialog).isShowing()) {
                                                    defaultButton.setText(positiveButtonText);
                                                    defaultButton.setEnabled(true);
                                                    defaultButton.setTextColor(getResources().getColor(android.R.color.black));
                                                }
                                            }
                                        }.start();
                                    }
                                });
                                alertDialog2.show();


                            })
                            .setNegativeButton("Check Ratings", (dialog, which) ->
                                    startActivity(new Intent(Detail.this, RateMe.class).putExtra("id", vid).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)))
                            .create();

                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                        private static final int AUTO_DISMISS_MILLIS = 5000;

                        @Override
                        public void onShow(final DialogInterface dialog) {

                            final Button defaultButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                            final CharSequence positiveButtonText = defaultButton.getText();


                            new CountDownTimer(AUTO_DISMISS_MILLIS, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                    defaultButton.setEnabled(false);
                                    defaultButton.setTextColor(getResources().getColor(android.R.color.darker_gray));

                                    defaultButton.setText(String.format(Locale.getDefault(), "%s (%d)",
                                            positiveButtonText, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));

                                }

                                @Override
                                public void onFinish() {

                                    if (((AlertDialog) dialog).isShowing()) {
                                        defaultButton.setText(positiveButtonText);
                                        defaultButton.setEnabled(true);
                                        defaultButton.setTextColor(getResources().getColor(android.R.color.black));
                                    }
                                }
                            }.start();
                        }
                    });
                    alertDialog.show();
                } else {
                    AlertDialog alertDialog2 = new AlertDialog.Builder(Detail.this).setTitle("Caution")
                            .setIcon(R.drawable.ic_info_outline)
                            .setMessage("Read Following Details Carefully Before Joining Match\n(Rules are different for every match )\n\n1.Complete match Details\n2.Complete Match Rules\n3.Complete Game Profile Rules")
                            .setPositiveButton("Done", (dialog, which) -> {
                                dialog.dismiss();


                                if ((bal + bonusbal) >= fees) {

                                } else {
                                    Toast.makeText(Detail.this, "You don't have enough balance in your account", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                int totalfee = fees;
                                if (bonusbal > 0 && bonus > 0) {
                                    int bonusused = Math.min(bonusbal, bonus);
                                    totalfee = totalfee - bonusused;
                                    Log.e("fed", totalfee + "");
                                }
                                if (totalfee <= bal) {

                                } else {
                                    Toast.makeText(Detail.this, "You don't have enough balance in your account", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                String bon = "0", winamt = "0";
                                int bal1 = fees;
                                if (bonusbal > 0 && bonus > 0) {
                                    if (bonusbal > bonus) {
                                        bon = bonus + "";
                                    } else {
                                        bon = bonusbal + "";
                                    }

                                    bal1 = fees - Integer.parseInt(bon);

                                }

                                String deposit;
                                if (Integer.parseInt(prefs.getString("deposit", null)) >= bal1) {
                                    deposit = bal1 + "";
                                } else {
                                    deposit = prefs.getString("deposit", null);
                                    winamt = bal1 - Integer.parseInt(prefs.getString("deposit", null)) + "";
                                }

                                join(bon, deposit, winamt);
                                Log.e("join", "1");


                            })
                            .setNegativeButton("View Game Profile Rules", (dialog, which) -> {
                                dialog.dismiss();
                                Intent in = new Intent(Detail.this, ProfileRules.class);
                                startActivity(in);
                            }).create();
                    // Same countdown lock on this dialog's Done button.
                    alertDialog2.setOnShowListener(new DialogInterface.OnShowListener() {

                        private static final int AUTO_DISMISS_MILLIS = 5000;

                        @Override
                        public void onShow(final DialogInterface dialog) {

                            final Button defaultButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                            final CharSequence positiveButtonText = defaultButton.getText();


                            new CountDownTimer(AUTO_DISMISS_MILLIS, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                    defaultButton.setEnabled(false);
                                    defaultButton.setTextColor(getResources().getColor(android.R.color.darker_gray));

                                    defaultButton.setText(String.format(Locale.getDefault(), "%s (%d)",
                                            positiveButtonText, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));

                                }

                                @Override
                                public void onFinish() {

                                    if (((AlertDialog) dialog).isShowing()) {
                                        defaultButton.setText(positiveButtonText);
                                        defaultButton.setEnabled(true);
                                        defaultButton.setTextColor(getResources().getColor(android.R.color.black));
                                    }
                                }
                            }.start();
                        }
                    });
                    alertDialog2.show();

                }
            } else {
                // Already joined: shows the room id and password from the last load, together with
                // the note about when they appear.
                CFAlertDialog.Builder builder = new CFAlertDialog.Builder(Detail.this)
                        .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                        .setTitle("Your Tournament Room ID and Password")
                        .setMessage("Room id - " + roomid + "\n" + "Password - " + roompass + "\n" + "Room id and password will show here before 10 min of match time")

                        .addButton("OK", -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.END, (dialog, which) -> dialog.dismiss());
                builder.show();

            }
        });
    }

    private void initView() {
        image = findViewById(R.id.image);
        title2 = findViewById(R.id.title2);
        winprize = findViewById(R.id.winprize);
        perkill = findViewById(R.id.perkill);
        fee = findViewById(R.id.fee);
        type = findViewById(R.id.type);
        version = findViewById(R.id.version);
        map = findViewById(R.id.map);
        terms = findViewById(R.id.terms);
        datatext = findViewById(R.id.data);
        playerlist = findViewById(R.id.playerlist);
        viewdetail = findViewById(R.id.viewdetail);
        time = findViewById(R.id.time);
        // prefs is opened here and is then read by apicall, join, cancel and the join button's
        // handlers.
        prefs = getSharedPreferences("peltanix", MODE_PRIVATE);
        cancel = findViewById(R.id.cancel);
        rank = findViewById(R.id.rank);
        bonustext = findViewById(R.id.bonus);
        bonusView = findViewById(R.id.bonus_view);

    }

    private void apicall() {
        // The progress dialog cannot be dismissed by the user; it is closed by the success,
        // parse-failure or network-error path.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Checking Account");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestQueue requestQueue = Functions.queue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    // Runs on every raw response before parsing, the same way join and cancel call
                    // it.
                    Functions.checkVendor(Detail.this, response);
                    /*FOR HIDE PROGRESS DIALOG*/
                    try {
                        // Closes the progress dialog before parsing, so a JSON failure later in
                        // this block still leaves the screen usable.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Wallet figures come from the top level of the response, while match
                        // fields come from the nested "data" object.
                        bal = Integer.parseInt(jsonObject.getString("deposit")) + Integer.parseInt(jsonObject.getString("winning"));
                        bonusbal = Integer.parseInt(jsonObject.getString("bonus_bal"));
                        fees = Integer.parseInt(jsonObject.getString("entryfee"));
                        bonus = Integer.parseInt(jsonObject.getString("bonus"));
                        // Saves the wallet parts; the deposit saved here is what the join handlers
                        // use to split the fee.
                        prefs.edit()
                                .putString("deposit", jsonObject.getString("deposit"))
                                .putString("winning", jsonObject.getString("winning"))
                                .putString("bonus", jsonObject.getString("bonus_bal"))
                                .apply();
                        // The bonus banner is shown only when this match accepts some bonus.
                        if (bonus > 0) {
                            bonustext.setText("You can use " + jsonObject.getString("bonus") + " ₹ from bonus wallet !");
                            bonusView.setVisibility(View.VISIBLE);
                        }
                        title2.setText(data.getString("matchid") + " " + data.getString("title"));
                        // id is the serial returned by the server; join sends it as "id" and
                        // cancel as "mid".
                        id = data.getString("sn");
                        vid = data.getString("vendor");
                        max = data.getString("maxplayer");
                        type.setText(data.getString("type"));
                        rank.setText(data.getString("minlevel"));
                        map.setText(data.getString("map"));
                        version.setText(data.getString("version"));
                        winprize.setText(data.getString("win") + " ₹");
                        fee.setText(data.getString("entryfee") + " ₹");
                        perkill.setText(data.getString("perkill") + " ₹");
                        terms.setText(data.getString("terms"));
                        // "time" holds epoch seconds; getDate converts it to milliseconds.
                        time.setText("Time - " + getDate(Long.parseLong(data.getString("time"))));
                        // isvendor is decided from "vid", while the vendor id passed to RateMe
                        // comes from "vendor".
                        if (!data.getString("vid").equals("0")) {
                            isvendor = true;
                        }

                        Glide.with(Detail.this).load("https://api.example/primary/" + data.getString("image")).into(image);
                        roomid = data.getString("userid");
                        roompass = data.getString("pass");
                        // The join state is matched against "true" ignoring case; any other value
                        // leaves isjoin false and the cancel button hidden.
                        if (data.getString("isjoin").equalsIgnoreCase("true")) {
                            viewdetail.setText("View your tournament room id and password");
                            isjoin = true;
                            cancel.setVisibility(View.VISIBLE);
                        }
                        // The two-argument Html.fromHtml needs API 24 (N); older devices use the
                        // single-argument form.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            playerlist.setText(Html.fromHtml(data.getString("players"), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            playerlist.setText(Html.fromHtml(data.getString("players")));
                        }

                        // Tests whether the serialized data contains the text "playerss" anywhere,
                        // not only as a key, before reading that array into parallel name and
                        // title lists.
                        if (data.toString().contains("playerss")) {
                            JSONArray jsonArray = data.getJSONArray("playerss");
                            ArrayList<String> names = new ArrayList<>();
                            ArrayList<String> titles = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                names.add(jsonObject1.getString("name"));
                                titles.add(jsonObject1.getString("title"));

                            }
                            AdapterUsername adapter = new AdapterUsername(names, titles);
                            RecyclerView listx = findViewById(R.id.list);
                            // A one-column vertical grid, so the names show as a single list.
                            GridLayoutManager gridLayoutManagercate = new GridLayoutManager(Detail.this, 1, GridLayoutManager.VERTICAL, false);
                            listx.setLayoutManager(gridLayoutManagercate);
                            //set adapter to recycler view
                            listx.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                        }
                        // About text is cached per match under sn + "about" and written only the
                        // first time; later loads show the cached copy without reading "about"
                        // from the response.
                        if (prefs.getString(sn + "about", null) == null) {
                            prefs.edit().putString(sn + "about", data.getString("about")).apply();
                        }
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            datatext.setText(Html.fromHtml(prefs.getString(sn + "about", null), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            datatext.setText(Html.fromHtml(prefs.getString(sn + "about", null)));
                        }
                        // Booking closes when the joined count reaches the limit, unless this user
                        // already joined. Example: max "100" and joined "100" closes it, but a
                        // joined user still gets the credentials button.
                        if (Integer.parseInt(data.getString("joined")) >= Integer.parseInt(max) && !isjoin) {
                            viewdetail.setText("Booking Closed");
                            viewdetail.setClickable(false);
                            closed = true;
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(Detail.this, "Something goes wrong please try again later", Toast.LENGTH_SHORT).show();


                    }
                },
                error -> {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();

                    }
                    // On a network error nothing is filled, so the wallet fields stay at their
                    // previous values, zero on first load.
                    Toast.makeText(Detail.this, "Check internet connection", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Tells the server whether about text for this match is already cached: "1" once
                // stored, "0" before.
                String cach = "0";

                if (prefs.getString(sn + "about", null) != null) {
                    cach = "1";
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", prefs.getString("mobilenumber", null));
                params.put("sn", sn);
                params.put("cache", cach);
                return params;


            }
        };
        // Zero initial timeout, with Volley's default retry count and backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * bon, diposit and winamt are the bonus, deposit and winnings parts of the fee, computed by
     * the rules dialog's Done handler.
     */
    private void join(String bon, String diposit, String winamt) {

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Joining");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestQueue requestQueue = Functions.queue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, joinurl,
                response -> {
                    Log.e("das", response);


                    /*FOR HIDE PROGRESS DIALOG*/
                    progressDialog.dismiss();
                    Functions.checkVendor(Detail.this, response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // "success" codes: "1" joined, "2" incomplete gamer profile, "3" not
                        // enough balance, "4" solo restriction; after those, the exact "msg" text
                        // is compared.
                        if (jsonObject.getString("success").equals("1")) {

                            Constant.checkJoin = true;
                            // Saves the wallet values the server returns after the charge.
                            prefs.edit()
                                    .putString("deposit", jsonObject.getString("deposit"))
                                    .putString("winning", jsonObject.getString("winning"))
                                    .putString("bonus", jsonObject.getString("bonus"))
                                    .apply();
                            // Relaunches this screen for the same match; with CLEAR_TOP the
                            // existing instance is replaced, so onCreate and apicall run again and
                            // show the joined state.
                            Intent in = new Intent(Detail.this, Detail.class);
                            in.putExtra("sn", sn);
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(in);

                        } else if (jsonObject.getString("success").equals("2")) {
                            new AlertDialog.Builder(Detail.this)
                                    .setTitle("Profile not complete")
                                    .setMessage("Please fill ur PUBGM details first in gamer profile")

                                    .setPositiveButton("Change now", (dialog, whichButton) -> startActivity(new Intent(Detail.this, Profiles.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)))

                                    .setNegativeButton("Do it later", null).show();

                        } else if (jsonObject.getString("success").equals("3")) {
                            new AlertDialog.Builder(Detail.this)
                                    .setTitle("Not enough balance")
                                    .setMessage("You don't have enough balance in your wallet to join the match")

                                    .setPositiveButton("Add money", (dialog, whichButton) -> startActivity(new Intent(Detail.this, Wallet.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)))

                                    .setNegativeButton("Do it later", null).show();

                        } else if (jsonObject.getString("success").equals("4")) {
                            new AlertDialog.Builder(Detail.this)
                                    .setTitle("Joining Error")
                                    .setMessage("Minimum 5 matches must be played in duo or Squad to play solo match")

                                    .setNegativeButton("OK", null).show();

                        } else if (jsonObject.getString("msg").equals("You don't have required level for the match")) {
                            new AlertDialog.Builder(Detail.this)
                                    .setTitle("Minimum level required")
                                    .setMessage("You don't have required level for the match")

                                    .setPositiveButton("Update Level", (dialog, whichButton) -> startActivity(new Intent(Detail.this, Profiles.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)))

                                    .setNegativeButton("Do it later", null).show();

                        } else {
                            // Shows whatever message the server sent.
                            Toast.makeText(Detail.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(Detail.this, "Something goes wrong please try again later", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(Detail.this, "Check internet connection", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // Sends the serial from the response, not the intent extra, together with the
                // three fee parts.
                params.put("id", id);
                params.put("mobile", prefs.getString("mobilenumber", null));
                params.put("bonus", bon);
                params.put("deposit", diposit);
                params.put("winning", winamt);

                return params;


            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * Posts the match id and mobile number, shows the server's message, and reloads the screen
     * only when "success" is "1".
     */
    private void cancel() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Cancelling Joining");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestQueue requestQueue = Functions.queue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, cancelurl,
                response -> {
                    Log.e("das", response);


                    /*FOR HIDE PROGRESS DIALOG*/
                    progressDialog.dismiss();
                    Functions.checkVendor(Detail.this, response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The message is shown before the success check, so a refusal is also
                        // reported.
                        Toast.makeText(Detail.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        if (jsonObject.getString("success").equals("1")) {
                            // Set on a successful cancel, just as on a successful join.
                            Constant.checkJoin = true;


                            // Same relaunch as after joining, so the reload hides the cancel
                            // button and restores the join flow.
                            Intent in = new Intent(Detail.this, Detail.class);
                            in.putExtra("sn", sn);
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(in);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(Detail.this, "Something goes wrong please try again later", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(Detail.this, "Check internet connection", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // The cancel endpoint takes the match id under "mid", while join sends it as "id".
                params.put("mid", id);
                params.put("mobile", prefs.getString("mobilenumber", null));

                return params;


            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * Converts epoch seconds to milliseconds and formats the date in 12-hour time with an AM/PM
     * marker, in the device's default time zone.
     */
    private String getDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time * 1000);
        return DateFormat.format("dd-MM-yyyy hh:mm a", cal).toString();
    }

    /**
     * ArrayAdapter over player names, with a parallel list of titles read by the same position.
     */
    public static class MyListAdapter extends ArrayAdapter<String> {
        private final Activity context;
        final ArrayList<String> titles;
        final ArrayList<String> names;

        public MyListAdapter(Activity context, ArrayList<String> name, ArrayList<String> title) {
            // The layout passed to super is not used for rows, because getView inflates nameview
            // itself.
            super(context, R.layout.moneyview, name);


            this.context = context;
            this.titles = title;
            this.names = name;
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            // Inflates a new row on every call without reusing the recycled view, which is why the
            // ViewHolder lint warning is suppressed.
            @SuppressLint("ViewHolder") View rowView = inflater.inflate(R.layout.nameview, null, true);
            TextView name = rowView.findViewById(R.id.playerlist);
            name.setText(names.get(position));

            RainbowTextView title = rowView.findViewById(R.id.title);
            // Each title must be an integer string; values below 11 show an animated rainbow
            // label, and higher values leave the label in its layout's default state.
            if (Integer.parseInt(titles.get(position)) < 11) {
                title.setVisibility(View.VISIBLE);
                title.animateText("PUBGM Earner#" + titles.get(position));
            }

            return rowView;
        }
    }
}
