/*
 * Shows the result of one match: it reads an "sn" value from the launching intent, posts it to a
 * result web service, and fills header text, an optional HTML announcement card and two lists from
 * the JSON reply. onCreate binds the views first and then starts the single request, so the
 * response handler can write straight into them. Rows for everyone in the match and for the
 * winners are collected into two sets of parallel string lists. Each set is handed to the nested
 * MyListAdapter, which draws one row from the same index of all five lists.
 */
package com.peltanix.userapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hanks.htextview.rainbow.RainbowTextView;
import com.peltanix.userapp.R;
import com.peltanix.userapp.utils.Functions;
import com.peltanix.userapp.utils.LatoBold;
import com.peltanix.userapp.utils.LatoNormal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultDetail extends AppCompatActivity {
    /**
     * Header views are bound in initView and written only inside the success handler of apicall.
     */
    protected LatoBold winprize,perkill, fee, title;
    protected LatoNormal matchid, time, msg;
    ProgressDialog progressDialog;
    /**
     * Five parallel lists hold the full standings: index i in each holds one field of the same
     * player, so they must stay the same length, and the adapter counts rows by ranks alone.
     */
    final ArrayList<String> ranks = new ArrayList<String>();
    final ArrayList<String> uids = new ArrayList<String>();
    final ArrayList<String> earnings = new ArrayList<String>();
    final ArrayList<String> killslist = new ArrayList<String>();
    final ArrayList<String> titles = new ArrayList<String>();
    /**
     * These follow the same parallel layout as the lists above, but are filled from the "winner"
     * array for the winner list.
     */
    final ArrayList<String> wranks = new ArrayList<String>();
    final ArrayList<String> wuids = new ArrayList<String>();
    final ArrayList<String> wearnings = new ArrayList<String>();
    final ArrayList<String> wkills = new ArrayList<String>();
    final ArrayList<String> wtitles = new ArrayList<String>();
    protected ListView winnerlist,alllist;
    protected CardView ancard;
    final String url = "https://api.tournaments.example/webservices/resultdetail.php";
    /**
     * Order matters: views are bound before the request starts, and sn is read from the intent
     * before apicall queues the request whose getParams sends it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_resultdetail);
        initView();
        sn = getIntent().getStringExtra("sn");
        apicall();
    }

    private void initView() {
        winprize=findViewById(R.id.winprize);
        perkill=findViewById(R.id.perkill);
        fee=findViewById(R.id.fee);
        winnerlist=findViewById(R.id.winnerlist);
        alllist=findViewById(R.id.alllist);
        title=findViewById(R.id.title);
        time=findViewById(R.id.time);
        msg=findViewById(R.id.msg);
        ancard=findViewById(R.id.ancard);
        matchid=findViewById(R.id.matchid);
    }

    /**
     * Replaced in onCreate by the intent extra, which is null when the launching intent carries no
     * "sn".
     */
    String sn ="";

    private void apicall() {
        // The non-cancelable dialog blocks the screen until one of three paths dismisses it: full
        // success, a parse failure, or a network error.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading Data");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Instantiate the RequestQueue.
        RequestQueue requestQueue = Functions.queue(this);

        // Request a string response from the provided URL.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        Log.e("dsa", response);
                        Functions.checkVendor(ResultDetail.this,response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // The string "0" means there is no announcement and hides the card;
                            // any other value is treated as HTML text for msg.
                            if(obj.getString("annouce").equals("0")){
                                ancard.setVisibility(View.GONE);
                            }else {
                                // On API 24 and above the two-argument fromHtml is required, and
                                // older devices fall back to the deprecated single-argument form.
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)  msg.setText(Html.fromHtml(obj.getString("annouce"),Html.FROM_HTML_MODE_COMPACT));
                                else msg.setText(Html.fromHtml(obj.getString("annouce")));
                            }
                            winprize.setText(obj.getString("win")+" ₹");
                            perkill.setText(obj.getString("perkill")+" ₹");
                            fee.setText(obj.getString("fee")+" ₹");
                            title.setText(obj.getString("title"));
                            matchid.setText("Match ID - "+obj.getString("matchid"));
                            // The server sends seconds since the epoch as a string; Long.parseLong
                            // throws on a non-numeric value, and control then goes to the catch
                            // below.
                            time.setText(getDate(Long.parseLong(obj.getString("time"))));
                            JSONArray all =obj.getJSONArray("all");
                            // Each pass appends to all five lists, so row i lines up across them;
                            // the lists are never cleared, which relies on apicall running once
                            // per activity.
                            for(int i = 0; i < all.length(); i++){
                                JSONObject slot = all.getJSONObject(i);
                                ranks.add(slot.getString("rank"));
                                uids.add(slot.getString("pubg"));
                                earnings.add(slot.getString("earning")+" ₹");
                                killslist.add(slot.getString("kills"));
                                titles.add(slot.getString("title"));
                            }
                            MyListAdapter adapter=new MyListAdapter(ResultDetail.this, ranks, uids,earnings,killslist,titles);
                            alllist.setAdapter(adapter);
                            // If "winner" is missing, getJSONArray throws after the full list has
                            // already been set, so the standings stay visible behind the error
                            // toast.
                            JSONArray winners =obj.getJSONArray("winner");
                            for(int i = 0; i < winners.length(); i++){
                                JSONObject slot = winners.getJSONObject(i);
                                wranks.add(slot.getString("rank"));
                                wuids.add(slot.getString("pubg"));
                                wearnings.add(slot.getString("earning")+" ₹");
                                wkills.add(slot.getString("kills"));
                                wtitles.add(slot.getString("title"));
                            }
                            MyListAdapter winnerAdapter=new MyListAdapter(ResultDetail.this, wranks, wuids, wearnings, wkills, wtitles);
                            winnerlist.setAdapter(winnerAdapter);
                            // Dismissed here on full success, and in the catch on any parse or
                            // missing-key exception.
                            if(progressDialog.isShowing()) progressDialog.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                        if(progressDialog.isShowing()) progressDialog.dismiss();
                        Toast.makeText(ResultDetail.this, "Something went wrong",Toast.LENGTH_SHORT).show();
                    }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(progressDialog.isShowing()) progressDialog.dismiss();
                        Toast.makeText(ResultDetail.this, "Network error please try again",Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // Volley reads this when it builds the body, so the request carries whatever sn
                // holds at send time.
                params.put("sn", sn);

                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);

    }
    /**
     * Static nested adapter that keeps references to the five lists passed in, not copies;
     * ArrayAdapter sizes the list from the rank list alone.
     */
    public static class MyListAdapter extends ArrayAdapter<String> {
        private final Activity context;
        final ArrayList<String> ranks;
        final ArrayList<String> uids;
        final ArrayList<String> earnings;
        final ArrayList<String> titles;
        final ArrayList<String> kills;
        public MyListAdapter(Activity context,
                             ArrayList<String> rank, ArrayList<String> uid, ArrayList<String> earning, ArrayList<String> kills, ArrayList<String> title) {
            // R.layout.topview is only passed to ArrayAdapter; getView below ignores it and
            // inflates resultview itself.
            super(context, R.layout.topview, rank);
            this.context = context;
            this.ranks=rank;
            this.uids=uid;
            this.earnings=earning;
            this.kills=kills;
            this.titles=title;
        }
        /**
         * Inflates a fresh row on every call without reusing view, then fills it from index
         * position of each parallel list.
         */
        public View getView(final int position, View view, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            View rowView = inflater.inflate(R.layout.resultview, null, true);
            TextView rank = rowView.findViewById(R.id.rank);
            TextView uid = rowView.findViewById(R.id.uid);
            TextView earning = rowView.findViewById(R.id.earning);
            TextView kill = rowView.findViewById(R.id.kills);
            RainbowTextView title=rowView.findViewById(R.id.title);
            LinearLayout titleview=rowView.findViewById(R.id.titleview);
            rank.setText(ranks.get(position));
            uid.setText(uids.get(position));
            earning.setText(earnings.get(position));
            kill.setText(kills.get(position));
            // The title string must parse as an integer. Any value below 11 reveals the rainbow
            // tag, so "3" animates "PUBGM Earner#3", while "11" leaves the layout's own visibility
            // untouched. A non-numeric value throws NumberFormatException here.
            if(Integer.parseInt(titles.get(position)) < 11){
                title.setVisibility(View.VISIBLE);
                titleview.setVisibility(View.VISIBLE);
                title.animateText("PUBGM Earner#"+titles.get(position));
            }
            return rowView;
        }
    }
    /**
     * Turns epoch seconds into 12-hour text: time is multiplied by 1000 to get milliseconds, so 90
     * becomes 90000 ms, then formatted as day-month-year hour:minute with AM/PM. The ENGLISH
     * locale only selects the calendar, and the default time zone still applies.
     */
    private String getDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time * 1000);
        return DateFormat.format("dd-MM-yyyy hh:mm a", cal).toString();
    }
}
