/*
 * Creates an account. On submit the mobile number and password are checked on the device, and a
 * Firebase instance-id token is fetched. The signup POST is sent only when that token arrives,
 * carrying number, password, referral code, token and device name. A "success" of "1" wipes shared
 * preferences, stores the new number and the server's "code", and restarts from Splash with the
 * stack cleared; other replies show the server's "msg". If the token fetch fails, the failure is
 * only logged and no request goes out.
 */
package com.peltanix.userapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.peltanix.userapp.R;
import com.peltanix.userapp.utils.Functions;
import com.peltanix.userapp.utils.LatoBold;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Signup extends AppCompatActivity {
    protected EditText mobile;
    protected EditText pass;
    protected EditText refer;
    protected LatoBold submit;
    String url;
    ProgressDialog progressDialog;
    /**
     * Both are set in the click handler before apicall and read by getParams when the request is
     * sent.
     */
    String ftoken;
    String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_signup);
        url = "https://api.example/webservices/" + getString(R.string.signup_api);
        initView();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every "+91" in the text is removed before counting, so "+91" followed by 10
                // digits counts as 10 and passes, while 9 digits fails; only the length is
                // checked.
                if (mobile.getText().toString().replace("+91", "").length() < 10) {
                    mobile.setError("Enter valid mobile number");
                } else if (pass.getText().toString().length() < 6) {
                    pass.setError("Enter password of at least 6 characters");
                } else {
                    // The stripped form is what gets sent and later stored as the mobile number.
                    number = mobile.getText().toString().replace("+91", "");
                    // The token comes back asynchronously, and the request is sent from its
                    // completion callback.
                    FirebaseInstanceId.getInstance().getInstanceId()
                            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                @Override
                                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                    // No dialog has been shown yet at this point, so returning
                                    // leaves the form as it was, with no message to the user.
                                    if (!task.isSuccessful()) {
                                        Log.w("getInstanceId failed", task.getException());
                                        return;
                                    }
                                    ftoken = task.getResult().getToken();
                                    apicall();
                                }
                            });
                }
            }
        });
    }

    private void initView() {
        mobile = findViewById(R.id.mobile);
        pass = findViewById(R.id.pass);
        refer = findViewById(R.id.refer);
        submit = findViewById(R.id.submit);
    }

    private void apicall() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Creating Account");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestQueue requestQueue = Functions.queue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Functions.checkVendor(Signup.this, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("success").equals("1")) {
                                SharedPreferences.Editor editor = getSharedPreferences("peltanix", MODE_PRIVATE).edit();
                                // clear() drops every key of any earlier session, and the new keys
                                // are written in the same apply.
                                editor.clear();
                                editor.putString("mobilenumber", number).putString("code", jsonObject.getString("code")).apply();
                                Intent in = new Intent(Signup.this, Splash.class);
                                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(in);
                                finish();
                            } else {
                                Toast.makeText(Signup.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(Signup.this, "Network error please try again", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", number);
                params.put("pass", pass.getText().toString());
                // An untouched referral field is sent as an empty string.
                params.put("refer", refer.getText().toString());
                params.put("session", ftoken);
                // Joins manufacturer and model with one space, so manufacturer "A" and model "B"
                // send "A B".
                params.put("device", Build.MANUFACTURER + " " + Build.MODEL);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }
}
