/*
 * Shows a list of match entries, including their "canreason" and "isreason" values, fetched by
 * POST from the R.string.result_api endpoint when the view is created and again on each
 * ACTION_MAIN broadcast. Unlike Live, most parsed values are kept in final list fields. apicall
 * clears those lists before each request, the response callback fills them, and they are then
 * handed to a new AdapterResult. An empty result or a parse failure shows the error panel, and a
 * network error also reveals the activity's R.id.view. The receiver and any pending requests
 * tagged with this fragment are released in onDestroyView.
 */
package com.peltanix.userapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.peltanix.userapp.R;
import com.peltanix.userapp.adapters.AdapterResult;
import com.peltanix.userapp.utils.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * There is no pull-to-refresh here; fetches come only from onCreateView and the broadcast
 * receiver.
 */
public class Result extends Fragment {

    RecyclerView live;
    LinearLayout error;
    ImageView load;
    SharedPreferences prefs;
    String url;

    /**
     * These fifteen lists are parallel by index, one entry per element of "data". They live as
     * long as the fragment and are reused across fetches, so apicall must clear each one before
     * new values are added.
     */
    final ArrayList<String> title = new ArrayList<>();
    final ArrayList<String> image = new ArrayList<>();
    final ArrayList<String> type = new ArrayList<>();
    final ArrayList<String> map = new ArrayList<>();
    final ArrayList<String> version = new ArrayList<>();
    final ArrayList<String> win = new ArrayList<>();
    final ArrayList<String> fee = new ArrayList<>();
    final ArrayList<String> perkil = new ArrayList<>();
    final ArrayList<String> id = new ArrayList<>();
    final ArrayList<String> pass = new ArrayList<>();
    final ArrayList<String> isjoin = new ArrayList<>();
    final ArrayList<String> sn = new ArrayList<>();
    final ArrayList<String> terms = new ArrayList<>();
    /**
     * status holds each entry's "isreason" value and reason holds its "canreason" value. In
     * AdapterResult's arguments, status comes before reason.
     */
    final ArrayList<String> status = new ArrayList<>();
    final ArrayList<String> reason = new ArrayList<>();
    BroadcastReceiver mReceiver;
     @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

         // The endpoint is a fixed base followed by the R.string.result_api resource.
         url = "https://games-host.example/webservices/" +
                 getString(R.string.result_api);
        View view = inflater.inflate(R.layout.fragment_result, container, false);
        prefs = getActivity().getSharedPreferences("peltanix", getActivity().MODE_PRIVATE);
        live = view.findViewById(R.id.live);
        error = view.findViewById(R.id.error);
        load = view.findViewById(R.id.load);
        Glide.with(getActivity())
                .load(R.drawable.load)
                .into(load);
        // The first fetch starts before the receiver is created, so it does not depend on any
        // broadcast.
        apicall();
        // Any broadcast matching ACTION_MAIN refetches. The receiver is registered on the activity,
        // so onDestroyView unregisters it with this view.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                apicall();
            }
        };

        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        getActivity().registerReceiver(mReceiver, filter);

        return view;
    }

    @Override
    public void onDestroyView() {
        // A fetch still pending would answer into the destroyed view, or after the activity is gone.
        Functions.queue(getActivity()).cancelAll(this);
        // Pairs with registerReceiver in onCreateView; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    /**
     * Shows the loader, empties the shared lists and queues one POST; the callbacks on the main
     * thread refill the lists and restore the list view.
     */
    private void apicall() {
        showload();
        // Because the lists are cleared here, before the request is queued, they stay empty from
        // the start of a fetch until a reply arrives. A network error leaves them empty.
        title.clear();
        image.clear();
        type.clear();
        map.clear();
        version.clear();
        win.clear();
        fee.clear();
        perkil.clear();
        id.clear();
        pass.clear();
        isjoin.clear();
        sn.clear();
        reason.clear();
        status.clear();
        terms.clear();
        RequestQueue requestQueue = Functions.queue(getActivity());
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The raw body reaches Functions.checkVendor before any parsing.
                        Functions.checkVendor(getActivity(),response);
                        Log.e("resRes",response);
                        try {

                            JSONObject jsonobject = new JSONObject(response);
                            JSONArray jsonarray = jsonobject.getJSONArray("data");
                            // Unlike the fields, these five lists are local, so each reply gets
                            // fresh ones.
                            ArrayList<String> icon = new ArrayList<>();
                            ArrayList<String> name = new ArrayList<>();
                            ArrayList<String> subcount = new ArrayList<>();
                            ArrayList<String> issub = new ArrayList<>();
                            ArrayList<String> vid = new ArrayList<>();
                            // A missing key in any entry throws into the catch block. Values added
                            // before it stay in the field lists, the error panel is shown, and no
                            // new adapter is set.
                            for (int m = 0; m < jsonarray.length(); m++) {
                                JSONObject jsonobject1 = jsonarray.getJSONObject(m);
                                Log.e("dds",jsonobject1.toString());

                                // A non-empty matchid adds a second line; for example, "Final"
                                // with matchid "7" becomes "Final\nMatch id -7".
                                if (!jsonobject1.getString("matchid").equals("")) {
                                    title.add(jsonobject1.getString("title") + "\nMatch id -" + jsonobject1.getString("matchid"));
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
                                reason.add(jsonobject1.getString("canreason"));
                                status.add(jsonobject1.getString("isreason"));

                                // When vid is "0", the four extra keys are not read, and empty
                                // strings plus "0" keep the five local lists aligned with the
                                // fields.
                                if(jsonobject1.getString("vid").equals("0")){

                                    icon.add("");
                                    name.add("");
                                    subcount.add("");
                                    issub.add("");
                                    vid.add("0");

                                } else{

                                    icon.add(jsonobject1.getString("icon"));
                                    name.add(jsonobject1.getString("name"));
                                    subcount.add(jsonobject1.getString("subcount"));
                                    issub.add(jsonobject1.getString("issub"));
                                    vid.add(jsonobject1.getString("vid"));

                                }

                            }
                            // title gains one element per parsed entry, so an empty "data" array
                            // shows the error panel while the list stays empty.
                            if (title.size() == 0) {
                                error.setVisibility(View.VISIBLE);
                            } else {
                                error.setVisibility(View.GONE);
                            }
                            // A new single-column adapter is built from the field lists and the
                            // local lists on each successful reply.
                            AdapterResult adapterResult = new AdapterResult(getActivity(), title, image, type, map, version, win, fee, perkil, isjoin, sn, status, reason,icon,name,subcount,issub,vid);
                            GridLayoutManager cat = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
                            live.setLayoutManager(cat);
                            live.setAdapter(adapterResult);
                            adapterResult.notifyDataSetChanged();
                            hideload();
                        } catch (Exception e) {
                            e.printStackTrace();
                            error.setVisibility(View.VISIBLE);
                            hideload();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError errors) {

                        // R.id.view is looked up in the host activity. Here nothing catches the
                        // exception if it is missing; onDestroyView cancels the request before
                        // the fragment is detached.
                        LinearLayout view = getActivity().findViewById(R.id.view);
                        view.setVisibility(View.VISIBLE);
                        error.setVisibility(View.VISIBLE);
                        hideload();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", prefs.getString("mobilenumber", null));
                params.put("gid", getActivity().getSharedPreferences("peltanix", getActivity().MODE_PRIVATE).getString("gid", null));
                params.put("ver", "53");
                return params;
            }
        };
        // The timeout is zero milliseconds, with one retry and a backoff multiplier of 1.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        // The tag lets cancelAll in onDestroyView drop this fragment's pending requests.
        postRequest.setTag(this);
        requestQueue.add(postRequest);

    }

    /**
     * The loader and the list swap visibility, so only one of them shows at a time.
     */
    public void showload() {
        load.setVisibility(View.VISIBLE);
        live.setVisibility(View.GONE);

    }

    public void hideload() {
        load.setVisibility(View.GONE);
        live.setVisibility(View.VISIBLE);
    }
}
