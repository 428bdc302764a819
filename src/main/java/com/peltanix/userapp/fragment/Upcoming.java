/*
 * Shows the user's upcoming matches as a one-column list, fetched by POSTing the stored mobile
 * number and gid to the upcoming endpoint. Each response is parsed into parallel string lists, one
 * per match field, which go to a new AdapterUpcoming. A fetch runs when the view is created, on
 * pull-to-refresh, on any ACTION_MAIN broadcast, and on resume when Constant.checkJoin is set.
 * While a fetch is pending, showload swaps the list for an animated spinner. On failure the list
 * comes back with the error layout. Requests are tagged with the fragment, so onDestroyView can
 * cancel them along with the receiver.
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.peltanix.userapp.Constant;
import com.peltanix.userapp.R;
import com.peltanix.userapp.adapters.AdapterUpcoming;
import com.peltanix.userapp.utils.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import selberex.com.pullrefresh.PullToRefreshView;

import org.json.JSONArray;
import org.json.JSONObject;

public class Upcoming extends Fragment {
    /**
     * Set in initView, and hidden by showload and shown by hideload.
     */
    protected RecyclerView up;
    final String url = "https://backend.example/webservices/upcoming.php";
    /**
     * Read in getParams for "mobilenumber" when the request body is built, not when apicall runs.
     */
    SharedPreferences prefs;
    /**
     * Spinner image, animated by Glide from R.drawable.load and visible only between showload and
     * hideload.
     */
    ImageView load;
    /**
     * Shown by both failure paths and hidden again only by a response that parses fully.
     */
    LinearLayout errorlay;
    PullToRefreshView pullToRefreshView;
    BroadcastReceiver mReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_upcoming, container, false);
        // Must run before apicall, because showload uses up and getParams uses prefs.
        initView(v);
        load=v.findViewById(R.id.load);
        errorlay=v.findViewById(R.id.error);
        pullToRefreshView=v.findViewById(R.id.pull_to_refresh);
        // Must come after load is found, since showload sets its visibility straight away.
        apicall();
        Glide.with(getActivity()).load(R.drawable.load).into(load);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
             apicall();
            }
        });
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                apicall();
            }
        };
        // Any broadcast carrying ACTION_MAIN triggers a reload. The receiver is registered on the
        // activity, so onDestroyView unregisters it with the view it reloads.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
        getActivity().registerReceiver(mReceiver, intentFilter);

        return v;
    }

    @Override
    public void onDestroyView() {
        // A load still pending would answer into the destroyed view, or after the activity is gone.
        Functions.queue(getActivity()).cancelAll(this);
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }
    /**
     * Each call posts mobile and gid on the app's one RequestQueue; overlapping calls can finish
     * in any order, and the last response to arrive wins.
     */
    private void apicall()
    {
        // Hides the list until either the response listener or the error listener calls hideload.
        showload();
       RequestQueue requestQueue = Functions.queue(getActivity());
       StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {@Override
                public void onResponse(String response) {
                    // Runs on every response before parsing, and may open the server's error
                    // popup; parsing still goes ahead afterwards.
                    Functions.checkVendor(getActivity(),response);
                    Log.e("upres",response);
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        SharedPreferences.Editor editor=getActivity().getSharedPreferences("peltanix",Context.MODE_PRIVATE).edit();
                        // If the response has no refer_code, getString throws here before any
                        // match is read, so the whole load takes the error path.
                        editor.putString("refer_code",jsonObject.getString("refer_code")).apply();
                        // Index i of each list describes the i-th entry of data; every loop pass
                        // adds exactly one value to every list, so all of them stay the same
                        // length.
                        ArrayList<String> title=new ArrayList<>();
                        ArrayList<String> image=new ArrayList<>();
                        ArrayList<String> type=new ArrayList<>();
                        ArrayList<String> map=new ArrayList<>();
                        ArrayList<String> version=new ArrayList<>();
                        ArrayList<String> win=new ArrayList<>();
                        ArrayList<String> entryfee=new ArrayList<>();
                        ArrayList<String> perkill=new ArrayList<>();
                        ArrayList<String> isjoin=new ArrayList<>();
                        ArrayList<String> time=new ArrayList<>();
                        ArrayList<String> joined=new ArrayList<>();
                        ArrayList<String> sn=new ArrayList<>();
                        ArrayList<String> terms=new ArrayList<>();
                        ArrayList<String> rank=new ArrayList<>();
                        ArrayList<String> maxplayer=new ArrayList<>();
                        ArrayList<String> bonuslist=new ArrayList<>();
                        ArrayList<String> isofficial=new ArrayList<>();
                        ArrayList<String> icon=new ArrayList<>();
                        ArrayList<String> name=new ArrayList<>();
                        ArrayList<String> subcount=new ArrayList<>();
                        ArrayList<String> issub=new ArrayList<>();
                        ArrayList<String> vid=new ArrayList<>();
                        JSONArray data=jsonObject.getJSONArray("data");
                        for(int i=0;i<data.length();i++){
                            JSONObject jo=data.getJSONObject(i);
                            // With title "Solo" and matchid "42" the entry becomes "Solo\nMatch id
                            // -42"; an empty matchid leaves the title bare.
                            if(!jo.getString("matchid").equals(""))
                            {
                                title.add(jo.getString("title")+"\nMatch id -"+jo.getString("matchid"));
                            }
                            else{
                                title.add(jo.getString("title"));
                            }
                         image.add(jo.getString("image"));
                         type.add(jo.getString("type"));
                         map.add(jo.getString("map"));
                         maxplayer.add(jo.getString("maxplayer"));
                         version.add(jo.getString("version"));
                         win.add(jo.getString("win"));
                         entryfee.add(jo.getString("entryfee"));
                         perkill.add(jo.getString("perkill"));
                         isjoin.add(jo.getString("isjoin"));
                         time.add(jo.getString("time"));
                         joined.add(jo.getString("joined"));
                         sn.add(jo.getString("sn"));
                         // The adapter's rank list is filled from the "minlevel" key.
                         rank.add(jo.getString("minlevel"));
                         bonuslist.add(jo.getString("bonus"));
                         isofficial.add( jo.getString("isofficial"));
                         // Every load subscribes to the messaging topic named by sn for each match
                         // the user has joined.
                         if(jo.getString("isjoin").equals("true"))
                         {
                             FirebaseApp.initializeApp(getActivity());
                             FirebaseMessaging.getInstance().subscribeToTopic(jo.getString("sn"));
                         }
                         terms.add(jo.getString("terms"));
                         Log.e("asd",""+time.size());
                         // A vid of "0" fills the creator fields with empty strings and reads none
                         // of their keys, so such entries need not carry icon, name, subcount or
                         // issub.
                         if(jo.getString("vid").equals("0"))
                         {
                             icon.add("");
                             name.add("");
                             subcount.add("");
                             issub.add("");
                             vid.add(jo.getString("vid"));
                         }
                         else{
                             icon.add(jo.getString("icon"));
                             name.add(jo.getString("name"));
                             subcount.add(jo.getString("subcount"));
                             issub.add(jo.getString("issub"));
                             vid.add(jo.getString("vid"));
                         }
                        }
                        // The arguments are positional and their order differs from the order the
                        // lists are declared, so any change must follow AdapterUpcoming's
                        // parameter order.
                        AdapterUpcoming adapter = new AdapterUpcoming(getActivity(),title,image,type,map,version,win,entryfee,perkill,isjoin,time,joined,sn,terms,rank,icon,name,subcount,issub,vid,maxplayer,bonuslist,isofficial);
                        // A span count of 1 with vertical orientation makes the grid behave as a
                        // plain single-column list.
                        GridLayoutManager gridLayoutManagercate= new GridLayoutManager(getActivity(), 1,RecyclerView.VERTICAL,false);
                        // Each successful response installs a new layout manager and adapter,
                        // replacing the previous list entirely.
                        up.setLayoutManager(gridLayoutManagercate);
                        up.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        errorlay.setVisibility(View.GONE);
                        pullToRefreshView.setRefreshing(false);
                        hideload();
                    }catch (Exception e){

                        e.printStackTrace();
                        hideload();
                        pullToRefreshView.setRefreshing(false);
                        errorlay.setVisibility(View.VISIBLE);
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failures end in the same visible state as a parse failure.
                hideload();
                pullToRefreshView.setRefreshing(false);
                errorlay.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile",prefs.getString("mobilenumber",null));
                params.put("gid",getActivity().getSharedPreferences("peltanix",Context.MODE_PRIVATE).getString("gid",null));
                return params;
            }
        };
       // The initial timeout is 0 ms, with Volley's default retry count and backoff multiplier.
       postRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
       // The tag lets onDestroyView's cancelAll(this) find every request this fragment queued.
       postRequest.setTag(this);
       requestQueue.add(postRequest);
    }



    private void initView(View v) {
        // Opens the same "peltanix" file that the response handler writes refer_code into.
        prefs=getActivity().getSharedPreferences("peltanix", Context.MODE_PRIVATE);
        up=v.findViewById(R.id.up);
    }

    @Override
    public void onResume() {
        // The flag is cleared before reloading, so one set of the flag causes one reload.
        if(Constant.checkJoin){
            Constant.checkJoin=false;
            apicall();
        }
        super.onResume();
    }

    public void showload()
    {
        up.setVisibility(View.GONE);
        load.setVisibility(View.VISIBLE);
    }
    public void hideload()
    {
        up.setVisibility(View.VISIBLE);
        load.setVisibility(View.GONE);
    }

}
