/*
 * Runs the menu screen. It shows the user's name and earner title, sends taps on menu cards to app
 * screens, web pages, sharing or logout, and refreshes its data from the server. onCreateView
 * builds the endpoint URL, finds the views and renders any cached "menudata" JSON at once. It then
 * calls apicall, whose reply is cached under that key and redraws the same fields. Views
 * registered in initView reach onClick by view id; the change, poll, spin, faq, channels and
 * studio cards get listeners in onCreateView. The "peltanix" shared preferences hold the cache and
 * the mobile number the request sends.
 */
package com.peltanix.userapp.fragment;

import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.alfianyusufabdullah.SPager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.hanks.htextview.rainbow.RainbowTextView;
import com.peltanix.userapp.R;
import com.peltanix.userapp.activity.Login;
import com.peltanix.userapp.activity.MyStats;
import com.peltanix.userapp.activity.MySubs;
import com.peltanix.userapp.activity.Poll;
import com.peltanix.userapp.activity.Profiles;
import com.peltanix.userapp.activity.Sessions;
import com.peltanix.userapp.activity.Spin;
import com.peltanix.userapp.activity.Support;
import com.peltanix.userapp.activity.TopPlayers;
import com.peltanix.userapp.activity.Username;
import com.peltanix.userapp.activity.Wallet;
import com.peltanix.userapp.utils.Functions;
import com.peltanix.userapp.utils.LatoBold;
import com.peltanix.userapp.utils.LatoNormal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadMenu extends Fragment implements View.OnClickListener {
    protected CardView refer;
    protected CardView myprofile;
    protected CardView wallet;
    protected CardView topplayer;
    protected CardView support;
    protected CardView studio;
    protected CardView privacy;
    protected CardView poll;
    protected CardView toc;
    protected CardView channels;
    protected CardView share;
    protected CardView logout;
    protected CardView change;
    protected RainbowTextView title;
    protected CardView statics;
    protected CardView session;
    protected CardView spin;
    protected CardView faq;
    protected LatoNormal appver;
    protected LatoBold ases;
    protected ImageView rar5;
    protected RelativeLayout sessi;
    TextView name;
    SharedPreferences prefs;
    String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The endpoint name comes from a string resource. url must be set before apicall, which
        // passes it to the request it builds.
        url = "https://api-host.example/webservices/"+getString(R.string.menu_api);
        View rootView = inflater.inflate(R.layout.fragment_head_menu, container, false);
        // initView must run first, because the code below writes to appver and title and sets
        // listeners on cards that only initView looks up.
        initView(rootView);
        name = rootView.findViewById(R.id.name);
        prefs = getActivity().getSharedPreferences("peltanix",Context.MODE_PRIVATE);
        appver.setText("App Version 5.5.3");
        // Shows the username saved by an earlier reply right away, before any network response.
        if(prefs.getString("username",null) != null){
            name.setText(prefs.getString("username",null));
        }
        // Fills the screen from the previous server reply, so it shows data without a network
        // round trip. A name found here replaces the plain username set just above.
        if(prefs.getString("menudata",null) != null){
            try {
                JSONObject data = new JSONObject(prefs.getString("menudata",null)).getJSONObject("data");
                // Only ranks below 11 show the animated title; e.g. earner "3" animates text
                // ending in "#3". For 11 or more the code leaves the title as the layout set it. A
                // non-numeric earner throws NumberFormatException, which is not a JSONException
                // and so is not caught here.
                if(Integer.parseInt(data.getString("earner")) < 11){
                    title.setVisibility(View.VISIBLE);
                    title.animateText("PUBGM Earner#"+data.getString("earner"));
                }
                name.setText(data.getString("username"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Called after the cached render, so the reply overwrites cached values when it arrives.
        apicall();
        // The change card is not registered in initView, so this is its only listener; it opens
        // Profiles in a new task.
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(),Profiles.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            }
        });
        // A view keeps one click listener, so this one replaces the fragment listener that
        // initView registered on the poll card.
        poll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), Poll.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            }
        });
        // Likewise replaces the fragment listener initView put on the spin card; this one opens
        // Spin with FLAG_ACTIVITY_NEW_TASK.
        spin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), Spin.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            }
        });
        // Opens the FAQ address from a string resource in whichever app handles ACTION_VIEW for
        // it.
        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.faq_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        channels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), MySubs.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            }
        });
        // Works like the faq handler but uses the studio address resource.
        studio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.studio_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Each tap is matched against the view ids in order; an id with no branch does nothing.
        // The refer branch switches the host activity's SPager to page 1 instead of opening a
        // screen, so it relies on that layout containing mainPage.
        if (view.getId() == R.id.refer){
            ((SPager)getActivity().findViewById(R.id.mainPage)).setCurrentItem(1);
        }else if (view.getId() == R.id.session){
            // session, sessi, ases and rar5 all open Sessions, so a tap on any of those four views
            // reaches the same screen.
            Intent in = new Intent(getActivity(), Sessions.class);
            startActivity(in);
        }else if (view.getId() == R.id.sessi){
            Intent in = new Intent(getActivity(), Sessions.class);
            startActivity(in);
        }else if (view.getId() == R.id.ases){
            Intent in = new Intent(getActivity(), Sessions.class);
            startActivity(in);
        }else if (view.getId() == R.id.rar5){
            Intent in = new Intent(getActivity(), Sessions.class);
            startActivity(in);
        }else if (view.getId() == R.id.statics){
            Intent in = new Intent(getActivity(), MyStats.class);
            startActivity(in);
        }else if (view.getId() == R.id.myprofile){
            Intent in = new Intent(getActivity(),Profiles.class);
            startActivity(in);
        }else if (view.getId() == R.id.wallet){
            Intent in = new Intent(getActivity(),Wallet.class);
            startActivity(in);
        }else if (view.getId() == R.id.spinn){
            Intent in = new Intent(getActivity(),Spin.class);
            startActivity(in);
        }else if (view.getId() == R.id.topplayer){
            Intent in = new Intent(getActivity(),TopPlayers.class);
            startActivity(in);
        }else if (view.getId() == R.id.support){
            Intent in = new Intent(getActivity(),Support.class);
            startActivity(in);
        }else if (view.getId() == R.id.privacy){
            // privacy and toc open addresses from string resources, without the NEW_TASK flag the
            // faq handler sets.
            String url = getString(R.string.poc_url);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }else if (view.getId() == R.id.toc){
            String url = getString(R.string.toc_url);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }else if (view.getId() == R.id.share){
            // Builds a plain-text ACTION_SEND so the system offers the apps that can share the
            // invite message.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,"Download peltanix and earn money while playing games like pubg: Download from - http://app-host.example/");
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }else if (view.getId() == R.id.logout){
                // Logout clears only the saved mobile number; username, profile_pic and menudata
                // stay in the preferences.
                getActivity().getSharedPreferences("peltanix",Context.MODE_PRIVATE).edit().putString("mobilenumber",null).apply();
                Intent in = new Intent(getActivity(), Login.class);
                // CLEAR_TOP together with NEW_TASK makes Android remove any activities above an
                // existing Login in its task before showing it.
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
        }else if(view.getId() == R.id.poll){
            Intent in = new Intent(getActivity(), Poll.class);
            startActivity(in);
            // FirebaseApp is initialised before FirebaseMessaging.getInstance() is used; the
            // device then stops receiving messages sent to the "all" topic.
            FirebaseApp.initializeApp(getActivity());
            FirebaseMessaging.getInstance().unsubscribeFromTopic("all");
        }
    }

    /**
     * Finds the menu views and registers this fragment as click listener on those handled by
     * onClick. Views found here without a listener, such as change, faq, studio and channels, get
     * theirs in onCreateView; title, name and appver get none.
     */
    private void initView(View rootView) {
        refer = rootView.findViewById(R.id.refer);
        refer.setOnClickListener(this);
        myprofile = rootView.findViewById(R.id.myprofile);
        myprofile.setOnClickListener(this);
        wallet = rootView.findViewById(R.id.wallet);
        wallet.setOnClickListener(this);
        topplayer = rootView.findViewById(R.id.topplayer);
        topplayer.setOnClickListener(this);
        support = rootView.findViewById(R.id.support);
        support.setOnClickListener(this);
        privacy = rootView.findViewById(R.id.privacy);
        privacy.setOnClickListener(this);
        toc = rootView.findViewById(R.id.toc);
        toc.setOnClickListener(this);
        share = rootView.findViewById(R.id.share);
        share.setOnClickListener(this);
        logout = rootView.findViewById(R.id.logout);
        logout.setOnClickListener(this);
        change = rootView.findViewById(R.id.changeusername);
        rar5 = rootView.findViewById(R.id.rar5);
        rar5.setOnClickListener(this);
        session = rootView.findViewById(R.id.session);
        faq = rootView.findViewById(R.id.faq);
        session.setOnClickListener(this);
        ases = rootView.findViewById(R.id.ases);
        ases.setOnClickListener(this);
        sessi = rootView.findViewById(R.id.sessi);
        sessi.setOnClickListener(this);
        poll = rootView.findViewById(R.id.poll);
        poll.setOnClickListener(this);
        // The spin card's view id is spinn, which the matching onClick branch also checks.
        spin = rootView.findViewById(R.id.spinn);
        studio = rootView.findViewById(R.id.studio);
        spin.setOnClickListener(this);
        title = rootView.findViewById(R.id.title);
        channels = rootView.findViewById(R.id.channels);
        statics = rootView.findViewById(R.id.statics);
        statics.setOnClickListener(this);
        name = rootView.findViewById(R.id.name);
        appver = rootView.findViewById(R.id.appver);
    }

    private void apicall() {
        RequestQueue requestQueue;
        requestQueue = Functions.queue(getActivity());
        // Volley delivers the listener calls on the main thread, so onResponse can update views
        // directly.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw reply goes to Functions.checkVendor before it is cached or parsed.
                Functions.checkVendor(getActivity(),response);
                try {
                    // The whole reply is cached under menudata, the key onCreateView reads the
                    // next time the view is created.
                    getActivity().getSharedPreferences("peltanix",Context.MODE_PRIVATE).edit().putString("menudata",response).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("res",response);
                try {
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    // Same rule as the cached render: only an earner value below 11 makes the
                    // title visible and animates it.
                    if(Integer.parseInt(data.getString("earner")) < 11){
                        title.setVisibility(View.VISIBLE);
                        title.animateText("PUBGM Earner#"+data.getString("earner"));
                    }
                    // Saves username and profile_pic to the shared preferences; the saved username
                    // is what onCreateView shows first next time.
                    prefs.edit().putString("username", data.getString("username")).putString("profile_pic",data.getString("profile_pic")).apply();
                    name.setText(data.getString("username"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // On a network error nothing changes, so whatever came from the cache stays on screen.
            @Override
            public void onErrorResponse(VolleyError error) {
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it sends the request, so the mobile number is read
                // then; after logout the value is null.
                Map<String, String> params = new HashMap<>();
                params.put("mobile",prefs.getString("mobilenumber",null));
                return params;
            }
        };
        // The first argument is the initial timeout in milliseconds, here 0, followed by Volley's
        // default retry count and backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }
}
