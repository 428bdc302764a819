/*
 * Shows a splash image, then asks the home-screen endpoint where to send the user. If a mobile
 * number is stored under "peltanix", it first gets the Firebase instance ID token and the serial
 * of the newest stored notice. Only then does it send the request; with no number stored it sends
 * "0" for both mobile and token. The fields mobile, token and lastNotice are filled in onCreate
 * and read by getParams when the request is sent, so apicall must run only after they are set. The
 * response picks the next screen: Update, Login, UserProfile or HomeScreen.
 */
package com.peltanix.userapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.peltanix.userapp.R;
import com.peltanix.userapp.utils.Functions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {

    protected ImageView image;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    final String url = "https://api.example/games/api/homescreen.php";
    /**
     * Both are set before apicall runs, either from the Firebase callback or to "0" in the
     * no-login branch, and are read later by getParams.
     */
    String mobile, token;
    /**
     * Stays "0" unless a stored notice array is parsed successfully; it is sent as the lastNotice
     * parameter.
     */
    String lastNotice = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_splash);
        initView();

        // image must already be bound by initView, which needs the layout set first, so this
        // follows setContentView.
        Glide.with(getApplicationContext()).load(R.drawable.splash).into(image);

        prefs = getSharedPreferences("peltanix", MODE_PRIVATE);
        // Whether a number is stored decides between the token-fetch path and the anonymous path.
        String number = prefs.getString("mobilenumber", null);


        if (number != null) {
            // The token is fetched asynchronously, so apicall runs inside the callback. If the
            // fetch fails the callback returns before apicall and no request is sent.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Log.w("getInstanceId failed", task.getException());
                                return;
                            }
                            // Get new Instance ID token
                            token = task.getResult().getToken();

                            mobile = prefs.getString("mobilenumber", null);
                            Log.e("login", mobile);

                            try {
                                // The stored notice is a JSON array string, and the "sn" of its
                                // first element becomes lastNotice, e.g. [{"sn":"12"}] gives "12".
                                // An empty array or a missing key throws JSONException, which is
                                // caught, so lastNotice keeps its earlier value and apicall still
                                // runs.
                                if (prefs.getString("notice", null) != null) {
                                    JSONArray ar = new JSONArray(prefs.getString("notice", null));
                                    JSONObject explrObject = ar.getJSONObject(0);
                                    Log.e("fwe", ar.toString());
                                    lastNotice = explrObject.getString("sn");
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            apicall();
                        }
                    });
        } else {
            Log.e("no_login", "");
            // Placeholder values so getParams still has non-null mobile and session entries when
            // no user is stored.
            token = "0";
            mobile = "0";
            apicall();
        }

    }

    private void apicall() {
        RequestQueue requestQueue = Functions.queue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Functions.checkVendor(Splash.this, response);
                        Log.e("res", "live - " + response);
                        editor = getSharedPreferences("peltanix", MODE_PRIVATE).edit();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // The contact number is saved before any branch so the Support screen
                            // can read it. A missing key here, or in any later getString, throws
                            // JSONException; the catch only prints it, so no navigation happens.
                            editor.putString("contact_number", obj.getString("contact_number")).apply();
                            // The checks run in priority order: a required update wins over an
                            // ended session, which wins over the stored login state.
                            if (obj.getString("update").equalsIgnoreCase("true")) {
                                Intent in = new Intent(Splash.this, Update.class);
                                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                in.putExtra("log", obj.getString("log"));
                                in.putExtra("link", obj.getString("link"));
                                startActivity(in);
                                finish();
                            } else if (obj.getString("session").equalsIgnoreCase("0")) {
                                Toast.makeText(Splash.this, obj.getString("sesmsg"), Toast.LENGTH_SHORT).show();
                                // Writing null for a key in SharedPreferences removes it, so the
                                // next launch takes the no-login path.
                                editor.putString("mobilenumber", null).apply();
                                Intent in = new Intent(Splash.this, Login.class);
                                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(in);
                                finish();
                            } else {

                                // With no stored number, as in the "0" placeholder path, the user
                                // goes to Login even when the session check passed.
                                if (prefs.getString("mobilenumber", null) != null) {
                                    editor.putString("code", obj.getString("code")).apply();
                                    // The device subscribes to a topic named after the user's
                                    // mobile number and to the shared "all" topic; the full
                                    // response is then kept under "home".
                                    FirebaseMessaging.getInstance().subscribeToTopic(mobile);
                                    FirebaseMessaging.getInstance().subscribeToTopic("all");
                                    editor.putString("home", response).apply();
                                    // An "Anonymous" username or a profile_pic of "0" sends the
                                    // user to UserProfile without saving username or profile_pic;
                                    // otherwise both are stored before HomeScreen opens.
                                    if (obj.getString("username").equals("Anonymous") || obj.getString("profile_pic").equals("0")) {
                                        Intent intent = new Intent(Splash.this, UserProfile.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        editor.putString("username", obj.getString("username")).apply();
                                        editor.putString("profile_pic", obj.getString("profile_pic")).apply();
                                        Intent intent = new Intent(Splash.this, HomeScreen.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    Intent intent = new Intent(Splash.this, Login.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the values come from the
                // fields as they are at send time, not when the request was created.
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                params.put("ver", "53");
                params.put("session", token);
                params.put("lastNotice", lastNotice);
                // ANDROID_ID from the secure settings is sent as the device identifier.
                params.put("deviceid", Settings.Secure.getString(Splash.this.getContentResolver(),
                        Settings.Secure.ANDROID_ID));


                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * findViewById works only after setContentView, which onCreate calls first.
     */
    private void initView() {
        image = findViewById(R.id.image);
    }

}
