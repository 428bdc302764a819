/*
 * Shows and edits the signed-in user's profile. On creation it POSTs the cached mobile number to
 * the profile endpoint, fills the name, email, pubg and username fields from the JSON reply, and
 * caches refcode, username and profile_pic in the "peltanix" preferences. The submit button checks
 * the form and POSTs the edited fields to the update endpoint; a successful reply refreshes the
 * same fields and cache. Both requests use the queue from Functions.queue and pass each raw reply
 * to Functions.checkVendor before parsing. The first load hides the form behind the load image,
 * while an update shows a blocking progress dialog instead.
 */
package com.peltanix.userapp.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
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
import com.peltanix.userapp.utils.LatoBold;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends AppCompatActivity {
protected ImageView load;
protected EditText mobile,name,email,pubg,pass,cpass,username;
SharedPreferences prefs;
protected LatoBold submit;
String url;
String updateurl;
/**
 * Password sent by update(). The click handler sets it just before calling update(), and getParams
 * reads it when Volley builds the request body.
 */
String password="";
ProgressDialog progressDialog;
ScrollView scrollView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_userprofile);
        // Must run before apicall(), because showload() there uses scrollView and load.
        initView();
        url="https://games.example/webservices/"+getString(R.string.getprofile_api);
        // getParams reads mobilenumber from prefs when the request body is built, not when
        // apicall() returns.
        prefs=getSharedPreferences("peltanix",MODE_PRIVATE);
        updateurl="https://games.example/webservices/"+getString(R.string.updateuser_api);
        apicall();
        // The mobile field is filled only from the cached value and never from a server reply.
        // getString gives null when nothing is stored, which leaves the field empty.
        mobile.setText(prefs.getString("mobilenumber",null));


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty password field sends the fixed string "defaultpass" and skips both the
                // email check and the confirm-password check.
                if (pass.getText().toString().isEmpty()){
                    password="defaultpass";
                    update();
                }
                else {
                    // Requires only an '@' and a '.' somewhere in the text. For example, "a.b@c"
                    // passes even though the dot comes before the '@'.
                    if (email.getText().toString().contains("@")&&email.getText().toString().contains(".")) {
                        // Exact string comparison. On a mismatch a toast is shown and no request
                        // is sent.
                        if (pass.getText().toString().equals(cpass.getText().toString())){
                            password=pass.getText().toString();

                            update();
                        }
                        else {
                            Toast.makeText(UserProfile.this, "Enter same password in confirm field", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        email.setError("Enter valid email");
                    }
                }
            }
        });



    }

    /**
     * Sends a form POST with name, email and username from the fields, mobile from preferences and
     * pass from the password field. pubg is shown on screen but is not sent.
     */
    private void update() {
        // A new non-cancelable dialog is created on each call. Both listeners dismiss it first, so
        // a reply that fails to parse still clears it.
        progressDialog = new ProgressDialog(UserProfile.this);
        progressDialog.setTitle("Updating profile");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestQueue requestQueue;
        requestQueue = Functions.queue(UserProfile.this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, updateurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        Functions.checkVendor(UserProfile.this,response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            Toast.makeText(UserProfile.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            // success is compared with "1" as a string, ignoring case, and any
                            // other value only shows msg. A missing key throws JSONException into
                            // the catch, which only logs, so the fields and cache may be only
                            // partly updated.
                            if (jsonObject.getString("success").equalsIgnoreCase("1")){
                                email.setText(jsonObject.getString("email"));
                                name.setText(jsonObject.getString("name"));
                                pubg.setText(jsonObject.getString("pubg"));
                                username.setText(jsonObject.getString("username"));

                                // This local prefs shadows the field but opens the same "peltanix"
                                // file. apply() writes to disk asynchronously.
                                SharedPreferences prefs=getSharedPreferences("peltanix",MODE_PRIVATE);
                                SharedPreferences.Editor editor=prefs.edit();
                                editor.putString("code",jsonObject.getString("refcode")).putString("username",jsonObject.getString("username")).
                                        putString("profile_pic",jsonObject.getString("profile_pic")).apply();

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
                        Toast.makeText(UserProfile.this, "Network error please try again", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Holds null when no mobile number is cached, because HashMap accepts null values.
                params.put("mobile", prefs.getString("mobilenumber", null));
                params.put("name", name.getText().toString());
                params.put("email", email.getText().toString());
                params.put("username", username.getText().toString());
                params.put("pass", password);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * Loads the profile for the cached mobile number. A reply that fails to parse still reaches
     * hideload(), because the catch only logs and execution continues after it.
     */
    private void apicall() {

        RequestQueue requestQueue;
        requestQueue = Functions.queue(UserProfile.this);
        showload();
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Functions.checkVendor(UserProfile.this,response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            email.setText(jsonObject.getString("email"));
                            name.setText(jsonObject.getString("name"));
                            pubg.setText(jsonObject.getString("pubg"));
                            username.setText(jsonObject.getString("username"));

                            SharedPreferences prefs=getSharedPreferences("peltanix",MODE_PRIVATE);
                            SharedPreferences.Editor editor=prefs.edit();
                            editor.putString("code",jsonObject.getString("refcode")).putString("username",jsonObject.getString("username")).
                                    putString("profile_pic",jsonObject.getString("profile_pic")).apply();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Shows the form again after a success or a parse failure. The error
                        // listener does the same.
                        hideload();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideload();
                        Toast.makeText(UserProfile.this, "Network error please try again", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", prefs.getString("mobilenumber", null));
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }
    /**
     * showload and hideload mirror each other, so exactly one of the form and the load image is
     * visible.
     */
    public void showload(){
        scrollView.setVisibility(View.GONE);
        load.setVisibility(View.VISIBLE);

    }
    public void hideload(){
        scrollView.setVisibility(View.VISIBLE);
        load.setVisibility(View.GONE);

    }
    private void initView() {
        load=findViewById(R.id.load);
        mobile=findViewById(R.id.mobile);
        name=findViewById(R.id.name);
        email=findViewById(R.id.email);
        pubg=findViewById(R.id.pubg);
        pass=findViewById(R.id.pass);
        cpass=findViewById(R.id.cpass);
        submit=findViewById(R.id.submit);
        scrollView=findViewById(R.id.scroll);
        username=findViewById(R.id.username);
    }
}
