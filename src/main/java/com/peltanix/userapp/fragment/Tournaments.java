/*
 * Fragment that lists tournaments for the game stored under "gid" in shared preferences. Each time
 * it resumes, it POSTs the mobile number and gid, unpacks the reply's "data" array into eight
 * parallel lists, and hands them to a new AdataperTournaments shown in a one-column grid. Requests
 * are tagged with the fragment so onDestroyView can cancel any that are still queued. Preferences
 * are loaded in onCreateView, which runs before onResume, so getParams finds them set.
 */
package com.peltanix.userapp.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltanix.userapp.Constant;
import com.peltanix.userapp.R;
import com.peltanix.userapp.adapters.AdataperTournaments;
import com.peltanix.userapp.utils.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tournaments extends Fragment {
    protected RecyclerView list;
    SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tournaments, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onResume() {
        // Reloads on every return, so a tournament joined in TournamentDetails shows play.
        apicall();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // A load still pending would answer after the user left, when getActivity() is null.
        Functions.queue(getActivity()).cancelAll(this);
        super.onDestroyView();
    }

    private void apicall() {
        RequestQueue requestQueue = Functions.queue(getActivity());
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constant.gameapi + "tournaments.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Gets the raw reply before parsing, so it runs even when the body is not
                        // JSON.
                        Functions.checkVendor(getActivity(), response);
                        try {
                            // Only the "data" array is read; a missing key or a body that is not
                            // JSON goes to the catch, which shows a generic error.
                            JSONArray data = new JSONObject(response).getJSONArray("data");
                            ArrayList<String> date = new ArrayList<>();
                            ArrayList<String> pool = new ArrayList<>();
                            ArrayList<String> joined = new ArrayList<>();
                            ArrayList<String> fee = new ArrayList<>();
                            ArrayList<String> isjoin = new ArrayList<>();
                            ArrayList<String> mid = new ArrayList<>();
                            ArrayList<String> bonus = new ArrayList<>();
                            ArrayList<String> status = new ArrayList<>();
                            // An entry missing any of the eight keys throws, so a single bad entry
                            // means no list is set at all.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jo = data.getJSONObject(i);
                                date.add(jo.getString("date"));
                                pool.add(jo.getString("pool"));
                                joined.add(jo.getString("joined"));
                                fee.add(jo.getString("fee"));
                                isjoin.add(jo.getString("isjoin"));
                                mid.add(jo.getString("mid"));
                                bonus.add(jo.getString("bonus"));
                                status.add(jo.getString("status"));
                            }
                            // The lists go in the order date, pool, joined, fee, isjoin, mid,
                            // bonus, status, which must match the constructor's parameter order.
                            AdataperTournaments adapter = new AdataperTournaments(getActivity(), date, pool, joined, fee, isjoin, mid, bonus, status);
                            // A vertical grid with one span lays rows out as a single column.
                            list.setLayoutManager(new GridLayoutManager(getActivity(), 1, RecyclerView.VERTICAL, false));
                            list.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), "Network error please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // If no game has been chosen, gid is sent as null.
                params.put("mobile", prefs.getString("mobilenumber", null));
                params.put("gid", prefs.getString("gid", null));
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This tag is what cancelAll(this) in onDestroyView matches.
        postRequest.setTag(this);
        requestQueue.add(postRequest);
    }

    private void initView(View v) {
        // Needs an attached activity, which onCreateView has; prefs must be set here before
        // onResume sends the first request.
        prefs = getActivity().getSharedPreferences("peltanix", Context.MODE_PRIVATE);
        list = v.findViewById(R.id.list);
    }
}
