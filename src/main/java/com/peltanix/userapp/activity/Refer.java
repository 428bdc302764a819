/*
 * Fragment showing the user's referral code, with links to the referral list and milestone screens
 * and a share button. The code is first shown from the cached refer_code preference, then fetched
 * from the server using the stored mobile number. The reply body is displayed and written back to
 * that preference. The invite button reads the preference at tap time, so it shares the newest
 * code once a fetch has saved it.
 */
package com.peltanix.userapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltanix.userapp.R;
import com.peltanix.userapp.utils.Functions;
import com.peltanix.userapp.utils.LatoBold;

import java.util.HashMap;
import java.util.Map;

public class Refer extends Fragment {

    protected LatoBold codeview;
    TextView myrefs;
    TextView invite;
    protected LinearLayout referMilestone;
    /**
     * App-wide preferences file, read for the cached code and the mobile number and written with
     * the fetched code.
     */
    SharedPreferences prefs;

    /**
     * Last known referral code, taken from the cache and then from the server reply.
     */
    String code;
    String url;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Built before inflation from a fixed base and a string resource; fetchCode posts to it.
        url = "https://backend.example/webservices/" + getString(R.string.mycode_api);
        View rootView = inflater.inflate(
                R.layout.fragment_refer, container, false);
        initView(rootView);
        // Preferences are looked up through the host activity, and the lookup is wrapped so that
        // an exception is printed rather than thrown.
        try {
            prefs = getActivity().getSharedPreferences("peltanix", Context.MODE_PRIVATE);



        }catch (Exception e){
            e.printStackTrace();
        }


        myrefs = rootView.findViewById(R.id.myref);
        myrefs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), MyRefers.class);
                startActivity(in);
            }
        });

        referMilestone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), ReferMilestone.class);
                startActivity(in);
            }
        });
        initView(rootView);

        code = prefs.getString("refer_code", null);
        // With no cached code, the view keeps its layout text until the fetch returns.
        if (prefs.getString("refer_code", null) != null) {
            codeview.setText(code);
        }

        // Runs each time this view is created, so the cached code is refreshed whenever the page
        // is built.
        fetchCode();

        invite = rootView.findViewById(R.id.invite);
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Builds a text/plain share wrapped in a chooser, so the user picks the target app
                // each time. If no code has been saved yet, the preference read yields null and
                // the text reads "null".
                intent.putExtra(Intent.EXTRA_TEXT, "Join  " + getString(R.string.app_name) + " for earning much  money by playing various games like pubg, free fire, etc and u can also earn by Referring someone ( minimum 150+ cash per reffral ) and u will get free sign up bonuse when use my reffral code at the time of sign up  \n" +
                        "My referral code is   "+ prefs.getString("refer_code", null)+"\n\nDownload it now :\n\nhttps://downloads.example");
                startActivity(Intent.createChooser(intent, "Share via"));
            }
        });

        return rootView;

    }

    private void initView(View rootView) {
        codeview = rootView.findViewById(R.id.codeview);
        invite = (LatoBold) rootView.findViewById(R.id.invite);
        referMilestone = rootView.findViewById(R.id.refer_milestone);
    }

    /**
     * Posts the stored mobile number and treats the whole reply body as the code, with no JSON
     * parsing.
     */
    private void fetchCode(){
        RequestQueue MyRequestQueue = Functions.queue(getActivity());
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Functions.checkVendor(getActivity(),response);
                Log.e("res",response);
                codeview.setText(response);
                code = response;
                // The page's own prefs: the reply may come after the user left it.
                prefs.edit()
                        .putString("refer_code", response)
                        .apply();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast needs an attached fragment, so an error arriving after the user has
                // left is dropped silently.
                if (isAdded())
                    Toast.makeText(getActivity(), "Network error please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<>();
                MyData.put("mobile",prefs.getString("mobilenumber", null));


                return MyData;
            }
        };

        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        MyStringRequest.setRetryPolicy(policy);
        MyRequestQueue.add(MyStringRequest);
    }
}
