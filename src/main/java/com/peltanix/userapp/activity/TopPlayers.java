/*
 * Loads a ranking of top earners and shows it in a list. A modal progress dialog covers the POST
 * request. On success the JSON array response is split into three parallel lists (rank, the "pubg"
 * id and earnings), which back MyListAdapter. Its rows show one entry per position. On a network
 * error the dialog is dismissed and a toast asks the user to retry.
 */
package com.peltanix.userapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hanks.htextview.rainbow.RainbowTextView;
import com.peltanix.userapp.R;
import com.peltanix.userapp.utils.Functions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopPlayers extends AppCompatActivity {

    protected ListView list;
    ProgressDialog progressDialog;
    final String url = "https://api.example/webservices/toplist.php";
    /**
     * The three lists are parallel: index i in each describes the same player. They are appended
     * in one loop, so they stay the same length. They are never cleared, and apicall runs once
     * from onCreate.
     */
    final ArrayList<String> ranks = new ArrayList<String>();
    final ArrayList<String> uids = new ArrayList<String>();
    final ArrayList<String> earnings = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_topplayers);
        initView();

        apicall();

    }

    private void initView() {
        list = findViewById(R.id.list);
    }


    private void apicall() {


        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading Data");
        // Because the dialog cannot be cancelled, it stays until one of the two listeners
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        RequestQueue requestQueue = Functions.queue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Functions.checkVendor(TopPlayers.this,response);
                        // The dialog is dismissed before parsing, so a malformed response still
                        // removes it.
                        progressDialog.dismiss();
                        try {
                            JSONArray array = new JSONArray(response);
                            // Each object must have "rank", "pubg" and "earning", and the earning
                            // gets a rupee suffix, e.g. "150" becomes "150 ₹". If a key is
                            // missing, JSONException ends the loop before the adapter is set, so
                            // the list stays empty.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                ranks.add(obj.getString("rank"));
                                uids.add(obj.getString("pubg"));
                                earnings.add(obj.getString("earning") + " ₹");
                            }

                            MyListAdapter adapter = new MyListAdapter(TopPlayers.this, ranks, uids, earnings);
                            list = findViewById(R.id.list);
                            list.setAdapter(adapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(TopPlayers.this, "Network error please try again", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * The ArrayAdapter is backed by ranks for its count; uids and earnings are read at the same
     * position, so they must be at least as long as ranks.
     */
    public static class MyListAdapter extends ArrayAdapter<String> {

        private final Activity context;
        final ArrayList<String> ranks, uids, earnings;

        public MyListAdapter(Activity context, ArrayList<String> rank, ArrayList<String> uid, ArrayList<String> earning ) {
            // Passing rank as the adapter's data makes getCount equal to the number of ranks.
            super(context, R.layout.topview, rank);
            this.context = context;
            this.ranks = rank;
            this.uids = uid;
            this.earnings = earning;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            // Every call inflates a new row from topview instead of filling the view passed in.
            View rowView = inflater.inflate(R.layout.topview, null, true);


            //this code gets references to objects in the row layout
            final TextView rank = rowView.findViewById(R.id.rank);
            final TextView uid = rowView.findViewById(R.id.uid);
            final RainbowTextView title = rowView.findViewById(R.id.title);
            final TextView earning = rowView.findViewById(R.id.earning);


            //this code sets the values of the objects to values from the arrays
            title.animateText("PUBGM Earner#"+ranks.get(position));
            rank.setText(ranks.get(position));
            uid.setText(uids.get(position));
            earning.setText(earnings.get(position));

            return rowView;
        }
    }


}
