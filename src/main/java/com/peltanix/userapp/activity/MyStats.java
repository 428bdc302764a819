/*
 * Shows a list of stat rows fetched from the mystats web service. onCreate binds the ListView,
 * opens the "peltanix" preferences and then calls apicall. apicall posts the stored mobile number
 * and shows a blocking progress dialog until the reply or an error arrives. It then parses the
 * reply as a JSON array into three parallel string lists and hands them to MyListAdapter, which
 * draws one row per entry of the first list and reads the other two at the same index.
 */
package com.peltanix.userapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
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
import com.peltanix.userapp.R;
import com.peltanix.userapp.utils.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStats extends AppCompatActivity {
    SharedPreferences prefs;
    final String url = "https://api.example/webservices/mystats.php";
    ProgressDialog progressDialog;
    /**
     * Parallel lists filled in lockstep, one entry per JSON object: ranks takes "title", uids
     * takes "fee" and earnings takes "earn", the last two with " ₹" appended. They are only ever
     * appended to.
     */
    final ArrayList<String> ranks = new ArrayList<>();
    final ArrayList<String> uids = new ArrayList<>();
    final ArrayList<String> earnings = new ArrayList<>();

    protected ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystats);
        initView();
        // Must be set before apicall, because getParams on the request reads this field rather
        // than opening the preferences itself.
        prefs = getSharedPreferences("peltanix", MODE_PRIVATE);
        apicall();
    }


    private void initView() {
        list = findViewById(R.id.list);
    }


    /**
     * Builds and queues one POST to url. The dialog cannot be cancelled by the user, so the
     * success and error listeners both dismiss it.
     */
    private void apicall() {
        progressDialog = new ProgressDialog(MyStats.this);
        progressDialog.setTitle("Loading Data");
        progressDialog.setCancelable(false);
        progressDialog.show();

        RequestQueue requestQueue = Functions.queue(MyStats.this);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // The raw body goes to Functions.checkVendor before any JSON parsing is
                        // attempted.
                        Functions.checkVendor(MyStats.this, response);
                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            // Example: an element {"title":"Gold","fee":"50","earn":"120"} becomes
                            // ranks "Gold", uids "50 ₹" and earnings "120 ₹". A missing key throws
                            // JSONException, which skips the adapter and shows the toast instead,
                            // so the list stays empty.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                ranks.add(jsonObject.getString("title"));
                                uids.add(jsonObject.getString("fee") + " ₹");
                                earnings.add(jsonObject.getString("earn") + " ₹");
                            }
                            MyListAdapter adapter = new MyListAdapter(MyStats.this, ranks, uids, earnings);
                            list = findViewById(R.id.list);
                            list.setAdapter(adapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MyStats.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progressDialog.dismiss();
                        Toast.makeText(MyStats.this, "Network error please try again", Toast.LENGTH_SHORT).show();

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sends the number saved under "mobilenumber"; getString yields null when that key
                // was never stored.
                params.put("mobile", prefs.getString("mobilenumber", null));

                return params;
            }
        };
        // 0 is passed as the initial timeout in milliseconds, together with Volley's default retry
        // count and backoff multiplier.
        int MY_SOCKET_TIMEOUT_MS = 0;
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * Static adapter backed by ranks, so getCount comes from that list. uids and earnings must
     * hold at least as many entries, because getView indexes them by the same position.
     */
    public static class MyListAdapter extends ArrayAdapter<String> {
        private final Activity context;
        final ArrayList<String> ranks;
        final ArrayList<String> uids;
        final ArrayList<String> earnings;


        public MyListAdapter(Activity context, ArrayList<String> rank, ArrayList<String> uid, ArrayList<String> earning) {
            super(context, R.layout.myview, rank);

            this.context = context;
            this.ranks = rank;

            this.uids = uid;
            this.earnings = earning;

        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row is inflated on every call and the recycled view argument is not reused, so
            // each visible row is built from scratch.
            LayoutInflater inflater = context.getLayoutInflater();
            View rowView = inflater.inflate(R.layout.myview, null, true);

            TextView rank = rowView.findViewById(R.id.rank);
            TextView uid = rowView.findViewById(R.id.uid);
            TextView earning = rowView.findViewById(R.id.earning);


            rank.setText(ranks.get(position));
            uid.setText(uids.get(position));
            earning.setText(earnings.get(position));

            return rowView;
        }
    }
}
