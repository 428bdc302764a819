/*
 * Shows the user's subscription list in a RecyclerView, loaded from a web service whose path comes
 * from the mysub_api string resource. onCreate builds the full url, binds the RecyclerView and
 * calls apicall. apicall shows a non-cancelable progress dialog and posts the stored mobile number
 * with a fixed "ver" value. The reply must be a JSON object whose "data" array is split into five
 * parallel string lists and handed to AdapterSubs, shown with a single-column vertical grid
 * layout. Network failures show a toast; malformed JSON only dismisses the dialog.
 */
package com.peltanix.userapp.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltanix.userapp.R;
import com.peltanix.userapp.adapters.AdapterSubs;
import com.peltanix.userapp.utils.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySubs extends AppCompatActivity {
    String url;
    ProgressDialog progressDialog;
    protected RecyclerView list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_mysubs);

        // url must be built before apicall, because the StringRequest takes it when it is
        // constructed.
        url = "https://api.example/webservices/" + getString(R.string.mysub_api);
        initView();
        apicall();
    }

    private void apicall() {
        progressDialog = new ProgressDialog(MySubs.this);
        progressDialog.setTitle("Getting data");
        progressDialog.setCancelable(false);
        progressDialog.show();

        RequestQueue requestQueue = Functions.queue(MySubs.this);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    public void onResponse(String response) {

                        // The raw body is passed to Functions.checkVendor and logged before any
                        // parsing.
                        Functions.checkVendor(MySubs.this, response);
                        Log.e("resRes", response);
                        progressDialog.dismiss();
                        try {

                            // Expects an object such as {"data":[...]}. A bare array or a missing
                            // "data" key throws JSONException and leaves the RecyclerView without
                            // an adapter.
                            JSONObject jsonObjectx = new JSONObject(response);
                            JSONArray jsonArray = jsonObjectx.getJSONArray("data");

                            ArrayList<String> icon = new ArrayList<>();
                            ArrayList<String> name = new ArrayList<>();
                            ArrayList<String> subcount = new ArrayList<>();
                            ArrayList<String> issub = new ArrayList<>();
                            ArrayList<String> vid = new ArrayList<>();

                            // Each element must carry all five keys: icon, name, subcount, issub
                            // and vid. The lists stay parallel, so index i in each belongs to the
                            // same element. A missing key ends parsing through the catch block.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Log.e("dds", jsonObject.toString());
                                icon.add(jsonObject.getString("icon"));
                                name.add(jsonObject.getString("name"));
                                subcount.add(jsonObject.getString("subcount"));
                                issub.add(jsonObject.getString("issub"));
                                vid.add(jsonObject.getString("vid"));
                            }
                            AdapterSubs adapter = new AdapterSubs(MySubs.this, icon, name, subcount, issub, vid);
                            // One span in vertical orientation lays the items out as a
                            // single-column list.
                            GridLayoutManager layoutManager = new GridLayoutManager(MySubs.this, 1, LinearLayoutManager.VERTICAL, false);
                            list.setLayoutManager(layoutManager);
                            list.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // No message is shown for a parse failure; the dialog is dismissed and
                            // the screen stays empty.
                            progressDialog.dismiss();

                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progressDialog.dismiss();
                        Toast.makeText(MySubs.this, "Something went wrong, Please try again later.", Toast.LENGTH_SHORT).show();

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Preferences are read when Volley asks for the body, so the number sent is
                // whatever is stored at that moment. getString yields null if "mobilenumber" was
                // never saved.
                SharedPreferences prefs = getSharedPreferences("peltanix", MODE_PRIVATE);
                params.put("mobile", prefs.getString("mobilenumber", null));
                params.put("ver", "53");
                return params;
            }
        };
        // 0 is passed as the initial timeout in milliseconds, with Volley's default retry count
        // and backoff multiplier.
        int MY_SOCKET_TIMEOUT_MS = 0;
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    private void initView() {
        list = findViewById(R.id.list);
    }
}
