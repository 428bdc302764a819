/*
 * Fetches the user's level-change requests and lists them, one row per request. apicall() posts
 * the stored mobile number through Volley and parses the reply as a JSON array. Each element fills
 * three parallel lists: the requested level, a status label and a reason. MyListAdapter then
 * renders these lists. An empty array, a parse failure or a network error all show updateview and
 * hide the list. The submit button only closes the screen.
 */
package com.peltanix.userapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltanix.userapp.R;
import com.peltanix.userapp.utils.Functions;
import com.peltanix.userapp.utils.LatoBold;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankReq extends AppCompatActivity {
    /**
     * These three lists are kept in step, so index i in each describes the same request. The
     * adapter holds these same list objects.
     */
    final ArrayList<String> title = new ArrayList<String>();
    final ArrayList<String> status = new ArrayList<String>();
    final ArrayList<String> reason = new ArrayList<String>();
    final String url = "https://backend.example/webservices/rankreq.php";
    protected ListView list;
    protected LatoBold submit;
    protected RelativeLayout updateview;
    SharedPreferences prefs;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rankreq);
        initView();
        prefs = getSharedPreferences("peltanix", MODE_PRIVATE);
        // This runs once per onCreate, so the lists are filled a single time for each activity
        // instance.
        apicall();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        list = findViewById(R.id.list);
        submit = findViewById(R.id.submit);
        updateview = findViewById(R.id.updateview);
    }

    private void apicall() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading Data");
        progressDialog.setCancelable(false);
        // The dialog cannot be cancelled. Both the success listener and the error listener dismiss
        // it.
        progressDialog.show();

        RequestQueue requestQueue = Functions.queue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Functions.checkVendor(RankReq.this, response);
                        try {
                            // The reply must be a top-level JSON array. An object or plain text
                            // throws here and goes to the catch, which shows the empty view.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                title.add(jsonObject.getString("username"));
                                // Only "0" maps to Pending and only "2" maps to Completed. Any
                                // other value, for example "1", becomes Declined.
                                if (jsonObject.getString("status").equals("0")) {
                                    status.add("Pending");
                                } else if (jsonObject.getString("status").equals("2")) {
                                    status.add("Completed");
                                } else {
                                    status.add("Declined");
                                }
                                // If an element lacks "username", "status" or "reason", the
                                // exception leaves the lists partly filled. The catch then hides
                                // the list anyway.
                                reason.add(jsonObject.getString("reason"));
                            }
                            // For an empty array the list is hidden, but the adapter is still
                            // attached to it on the next lines.
                            if (title.size() == 0) {
                                updateview.setVisibility(View.VISIBLE);
                                list = findViewById(R.id.list);
                                list.setVisibility(View.GONE);
                            }
                            MyListAdapter adapter = new MyListAdapter(RankReq.this, title, status, reason);
                            list = findViewById(R.id.list);
                            list.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            updateview.setVisibility(View.VISIBLE);
                            list = findViewById(R.id.list);
                            list.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                updateview.setVisibility(View.VISIBLE);
                list = findViewById(R.id.list);
                list.setVisibility(View.GONE);
                Toast.makeText(RankReq.this, "Network error please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams to build the POST body. The mobile value is null if
                // "mobilenumber" was never stored.
                params.put("mobile", prefs.getString("mobilenumber", null));
                return params;
            }
        };
        // The first argument is the initial timeout in milliseconds, set to 0. The retry count and
        // the backoff multiplier keep Volley's defaults.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);

    }

    /**
     * Renders one request per row from the three parallel lists passed in by RankReq.
     */
    public static class MyListAdapter extends ArrayAdapter<String> {

        private final Activity context;
        final ArrayList<String> levels;
        final ArrayList<String> statuses;
        final ArrayList<String> reasons;


        public MyListAdapter(Activity context, ArrayList<String> levels, ArrayList<String> statuses, ArrayList<String> reasons) {
            // The superclass is given levels, so the row count equals levels.size(). statuses and
            // reasons are read at the same positions, so they must be at least as long.
            super(context, R.layout.reqview, levels);
            this.context = context;
            this.levels = levels;
            this.statuses = statuses;
            this.reasons = reasons;

        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            // A new row is inflated on every call and the recycled view argument is ignored. The
            // annotation silences the lint warning about that.
            @SuppressLint("ViewHolder") View rowView = inflater.inflate(R.layout.reqview, null, true);
            // The view ids do not match what they show. "type" shows the row number, "title" the
            // level, "earning" the status and "close" the reason.
            TextView rank = rowView.findViewById(R.id.type);
            TextView level = rowView.findViewById(R.id.title);
            TextView status = rowView.findViewById(R.id.earning);
            TextView reason = rowView.findViewById(R.id.close);

            // Java evaluates position + 1 as integer addition before concatenating, so position 4
            // shows "5", not "41".
            rank.setText(position + 1 + "");
            status.setText(statuses.get(position));
            level.setText("Requested Level - " + levels.get(position));
            reason.setText(reasons.get(position));
            return rowView;
        }
    }
}
