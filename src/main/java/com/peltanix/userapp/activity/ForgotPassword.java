/*
 * Resets the account password from a single form. On submit the new password must be non-empty and
 * equal to the confirm field; then a POST sends the mobile number and one-time code from the
 * launching intent, together with the new password. A progress dialog that cannot be cancelled
 * covers the screen until either listener dismisses it. The server's "msg" is toasted, and a
 * "success" of "1" opens Login with the stack cleared and closes this screen; any other value
 * leaves the form open for another try.
 */
package com.peltanix.userapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

public class ForgotPassword extends AppCompatActivity {
    protected EditText pass;
    protected EditText cpass;
    protected LatoBold submit;
    String url;
    String mobile;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_forgot_password);
        url = "https://api.example/webservices/" + getString(R.string.reset_api);
        // Read once here, while getParams reads the "otp" extra itself at send time, so both
        // extras must be on the launching intent.
        mobile = getIntent().getStringExtra("mobile");
        initView();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first field is tested for emptiness; an empty confirm field still fails
                // the equality test below, because pass cannot be empty once this branch is
                // passed.
                if (pass.getText().toString().isEmpty()) {
                    pass.setError("Enter new password");
                } else if (!pass.getText().toString().equals(cpass.getText().toString())) {
                    cpass.setError("Enter same password in confirm field");
                } else {
                    apicall();
                }
            }
        });
    }

    private void initView() {
        pass = findViewById(R.id.pass);
        cpass = findViewById(R.id.cpass);
        submit = findViewById(R.id.submit);
    }

    private void apicall() {
        // A new dialog is made on each call, and with cancel turned off the back key cannot hide
        // it, so only the response or error listener ends it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Updating Password");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestQueue requestQueue = Functions.queue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // Gets the raw reply before parsing, so it runs even when the body is not
                        // valid JSON.
                        Functions.checkVendor(ForgotPassword.this, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Toast.makeText(ForgotPassword.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            // Compared as text, and org.json's getString turns a JSON number into
                            // its string, so both 1 and "1" from the server match.
                            if (jsonObject.getString("success").equals("1")) {
                                Intent in = new Intent(ForgotPassword.this, Login.class);
                                // CLEAR_TOP removes anything above an existing Login in the task
                                // so back does not lead here again, and finish() closes this
                                // screen either way.
                                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(in);
                                finish();
                            }
                        } catch (JSONException e) {
                            // A reply that does not parse is only logged; the dialog is already
                            // gone, so the user can submit again.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(ForgotPassword.this, "Network error please try again", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", mobile);
                // getParams runs when Volley builds the body, so the password is read from the
                // field at send time.
                params.put("pass", pass.getText().toString());
                params.put("otp", getIntent().getStringExtra("otp"));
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
