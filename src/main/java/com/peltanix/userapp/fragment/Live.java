/*
 * Shows a list of match entries fetched by a POST request, and fetches again on first display, on
 * pull-to-refresh, on a tap on the error panel and on any ACTION_MAIN broadcast. Every fetch goes
 * through apicall. It shows the loading image and sends the stored "mobilenumber" and "gid"
 * preferences plus the Firebase instance token. On reply it parses the "data" array into parallel
 * string lists that are handed to a new AdapterLive. Both success and failure end with hideload
 * and stop the refresh spinner, and failures also show the error panel. onDestroyView cancels the
 * requests tagged with this fragment and unregisters the receiver that onCreateView registered.
 */
package com.peltanix.userapp.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.peltanix.userapp.R;
import com.peltanix.userapp.adapters.AdapterLive;
import com.peltanix.userapp.utils.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import selberex.com.pullrefresh.PullToRefreshView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are filled in onCreateView, and apicall and its callbacks read them, so no fetch may
 * start before the view is created.
 */
public class Live extends Fragment {

    RecyclerView live;
    public ProgressDialog waitingDialog;
    LinearLayout errorlay;
    ImageView load;
    SharedPreferences prefs;
    String url;
    PullToRefreshView pullToRefreshView;


    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The endpoint is a fixed base followed by the R.string.live_api resource, and apicall
        // posts to it.
        url = "https://games-host.example/webservices/" +
                getString(R.string.live_api);

        View view = inflater.inflate(R.layout.fragment_live, container, false);
        // Same preferences file that getParams reads "mobilenumber" and "gid" from.
        prefs = getActivity().getSharedPreferences("peltanix", getActivity().MODE_PRIVATE);
        live = view.findViewById(R.id.live);
        pullToRefreshView = view.findViewById(R.id.pull_to_refresh);
        load = view.findViewById(R.id.load);
        // Glide plays the load drawable in the ImageView that showload and hideload swap with the
        // list.
        Glide.with(getActivity())
                .load(R.drawable.load)
                .into(load);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // recall only forwards to apicall; the spinner is cleared in whichever response
                // callback runs.
                recall();

            }
        });
        errorlay = view.findViewById(R.id.error);
        errorlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel is hidden first so only the loading image shows while the retry runs.
                errorlay.setVisibility(View.GONE);
                recall();
            }
        });
        // Any broadcast matching ACTION_MAIN triggers a fresh fetch. The receiver is registered on
        // the activity, so onDestroyView unregisters it with the view it refreshes.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                apicall();
            }
        };

        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        getActivity().registerReceiver(mReceiver, filter);
        // This first fetch starts before the Firebase token below arrives, so it can post the
        // initial value of firebase_token as "session".
        apicall();
        PERMISSIONS = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
        };

        // For each permission not yet granted, the whole array is requested with code
        // PERMISSION_ALL, so two missing permissions lead to two requests. Below API 23 nothing is
        // requested, because permissions are granted at install time there.
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {

                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                    requestPermissions(PERMISSIONS, PERMISSION_ALL);

                }
            }
        }

        waitingDialog = new ProgressDialog(getActivity());
        waitingDialog.setCancelable(false);
        // The token arrives asynchronously and is only stored; later fetches send it through
        // getParams. On failure a warning is logged and the field keeps its previous value.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        firebase_token = token;
                    }
                });
        return view;

    }

    /**
     * Request code passed to requestPermissions.
     */
    final int PERMISSION_ALL = 1;
    /**
     * Posted as "session" and stays at this initial value until the instance-id task succeeds.
     */
    String firebase_token = "";
    String[] PERMISSIONS;
    BroadcastReceiver mReceiver;

    @Override
    public void onDestroyView() {
        // A fetch still pending would answer into the destroyed view, or after the activity is gone.
        Functions.queue(getActivity()).cancelAll(this);
        // Pairs with the registerReceiver call in onCreateView; unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    /**
     * Shows the loader and queues one POST. Volley delivers the reply on the main thread, where
     * either callback makes the list visible again.
     */
    private void apicall() {
        showload();
        // The app's one request queue; requests carry this fragment as tag for onDestroyView.
        RequestQueue requestQueue = Functions.queue(getActivity());
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // The raw body goes to Functions.checkVendor before parsing, even when it
                        // is not valid JSON.
                        Functions.checkVendor(getActivity(),response);
                        Log.e("res", "live - " + response);
                        try {
                            // A JSONException here or in the loop, such as a missing "data" array
                            // or a missing key in one entry, jumps to the catch block. The whole
                            // reply is then discarded and the previous adapter stays on the list.
                            JSONObject jsonobject = new JSONObject(response);
                            // The lists are parallel: index m in each list describes element m of
                            // "data", and each loop pass adds exactly one value to every list, so
                            // their sizes stay equal.
                            ArrayList<String> title = new ArrayList<>();
                            ArrayList<String> image = new ArrayList<>();
                            ArrayList<String> type = new ArrayList<>();
                            ArrayList<String> map = new ArrayList<>();
                            ArrayList<String> version = new ArrayList<>();
                            ArrayList<String> win = new ArrayList<>();
                            ArrayList<String> fee = new ArrayList<>();
                            ArrayList<String> perkil = new ArrayList<>();
                            ArrayList<String> id = new ArrayList<>();
                            ArrayList<String> pass = new ArrayList<>();
                            ArrayList<String> isjoin = new ArrayList<>();

                            ArrayList<String> sn = new ArrayList<>();
                            ArrayList<String> terms = new ArrayList<>();
                            ArrayList<String> icon = new ArrayList<>();
                            ArrayList<String> name = new ArrayList<>();
                            ArrayList<String> subcount = new ArrayList<>();
                            ArrayList<String> issub = new ArrayList<>();
                            ArrayList<String> vid = new ArrayList<>();
                            JSONArray jsonarray = jsonobject.getJSONArray("data");

                            for (int m = 0; m < jsonarray.length(); m++) {
                                JSONObject jsonobject1 = jsonarray.getJSONObject(m);
                                // A non-empty matchid is appended on a second line; for example,
                                // title "Squad" with matchid "M12" becomes "Squad\nMatch id -M12".
                                if (!jsonobject1.getString("matchid").equals("")) {
                                    title.add(jsonobject1.getString("title")  + "\nMatch id -" + jsonobject1.getString("matchid"));
                                } else {
                                    title.add(jsonobject1.getString("title"));
                                }
                                image.add(jsonobject1.getString("image"));
                                type.add(jsonobject1.getString("type"));
                                map.add(jsonobject1.getString("map"));
                                version.add(jsonobject1.getString("version"));
                                win.add(jsonobject1.getString("win"));
                                fee.add(jsonobject1.getString("entryfee"));
                                perkil.add(jsonobject1.getString("perkill"));
                                id.add(jsonobject1.getString("userid"));
                                pass.add(jsonobject1.getString("pass"));
                                isjoin.add(jsonobject1.getString("isjoin"));
                                sn.add(jsonobject1.getString("sn"));
                                terms.add(jsonobject1.getString("terms"));
                                String empty = "";
                                // When vid is "0", the icon, name, subcount and issub keys are not
                                // read, and empty strings keep those lists aligned. Any other vid
                                // requires all four keys to be present.
                                if(jsonobject1.getString("vid").equals("0")){

                                    icon.add(empty);
                                    name.add(empty);
                                    subcount.add(empty);
                                    issub.add(empty);
                                    vid.add(jsonobject1.getString("vid"));

                                } else{

                                    icon.add(jsonobject1.getString("icon"));
                                    name.add(jsonobject1.getString("name"));
                                    subcount.add(jsonobject1.getString("subcount"));
                                    issub.add(jsonobject1.getString("issub"));
                                    vid.add(jsonobject1.getString("vid"));

                                }
                            }

                            // This runs after the loop, so an empty "data" also replaces the
                            // previous adapter and its matches with an empty list.
                            errorlay.setVisibility(View.GONE);

                            Log.e("ttl", title.toString());
                            Log.e("edc", vid.toString());

                            // A new adapter and layout manager are built on each successful reply.
                            // A vertical grid with one span lays the matches out as a single
                            // column.
                            AdapterLive adapterLive = new AdapterLive(getActivity(), title, image, type, map, version, win, fee, perkil, id, pass, isjoin, sn,terms,icon,name,subcount,issub,vid);
                            GridLayoutManager cat = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
                            live.setLayoutManager(cat);
                            live.setAdapter(adapterLive);
                            adapterLive.notifyDataSetChanged();

                            pullToRefreshView.setRefreshing(false);
                            hideload();

                        } catch (Exception e) {
                            e.printStackTrace();
                            pullToRefreshView.setRefreshing(false);
                            hideload();
                            errorlay.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // For network or HTTP errors, the loader and spinner are cleared first, so
                        // they stop even if the lookup below fails.
                        hideload();
                        pullToRefreshView.setRefreshing(false);
                        try {
                            // R.id.view is looked up in the host activity's layout, not this
                            // fragment's. If it is missing, the NullPointerException from
                            // setVisibility is caught and a toast is shown instead of the error
                            // panel.
                            LinearLayout view = getActivity().findViewById(R.id.view);
                            view.setVisibility(View.VISIBLE);
                            errorlay.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "No data available to show", Toast.LENGTH_SHORT).show();
                        }

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", prefs.getString("mobilenumber", null));
                // The same fixed "ver" value is sent with every request.
                params.put("ver", "53");
                params.put("gid", getActivity().getSharedPreferences("peltanix", getActivity().MODE_PRIVATE).getString("gid", null));
                params.put("session", firebase_token);
                return params;
            }
        };
        // The timeout given to the policy is zero milliseconds. The policy allows one retry with a
        // backoff multiplier of 1.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        postRequest.setTag(this);
        requestQueue.add(postRequest);

    }

    /**
     * Public entry point used by the refresh and error-panel listeners; it behaves exactly like
     * apicall.
     */
    public void recall() {

        apicall();
    }

    /**
     * The loader and the list are never visible together; showload and hideload swap them.
     */
    public void showload() {
        live.setVisibility(View.GONE);
        load.setVisibility(View.VISIBLE);
    }

    public void hideload() {
        live.setVisibility(View.VISIBLE);
        load.setVisibility(View.GONE);
    }
}
