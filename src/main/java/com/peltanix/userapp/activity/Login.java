/*
 * Login screen that checks a mobile number and password against a web service and routes the user
 * by the reply. Pressing submit validates the fields and strips a "+91" prefix. It then waits for
 * the Firebase instance ID token before apicall posts the number, password, token and device name.
 * A success reply resets the preference file to the new number and code, then opens either the
 * profile screen or the splash screen; any other reply shows the server's message. The forgot link
 * runs a separate check through forgot(), which opens the reset screen on success, and the eye
 * icon toggles password visibility.
 */
package com.peltanix.userapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.peltanix.userapp.utils.LatoNormal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    protected LatoNormal backtosignup;
    protected LatoBold submit;
    protected EditText mobile;
    protected EditText pass;
    /**
     * url posts logins and url2 asks whether a password reset may start; both are built in
     * onCreate from string resources.
     */
    String url,url2;
    ProgressDialog progressDialog;
    /**
     * Firebase token set by the submit handler just before apicall, which sends it as the session
     * parameter.
     */
    String ftoken;
    protected ImageView eye;
    protected LatoNormal forgot;
    protected LatoNormal contact;
    /**
     * Mobile number with "+91" removed, captured on submit and stored in preferences after a
     * successful login.
     */
    String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_login);
        url = "https://api.example/webservices/"+ getString(R.string.login_api);
        url2 = "https://api.example/webservices/"+ getString(R.string.check_forgot_api);
        initView();
    contact.setOnClickListener( new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Login.this.startActivity(new Intent(Login.this, Support.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));


        }
    } );
      forgot.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        // The length check runs on the raw text before the prefix is stripped, so "+919876543210"
        // passes with 13 characters and is sent as "9876543210", while fewer than 10 characters
        // blocks the request.
        if (mobile.getText().toString().isEmpty() || mobile.getText().toString().length()<10){
            mobile.setError("Enter valid mobile number first");
            Toast.makeText(Login.this, "You have to enter mobile number to reset password", Toast.LENGTH_SHORT).show();
        return;}
        forgot();
        }
    });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first failing field is flagged per tap; the password is checked only
                // once a number is present.
                if(  mobile.getText().toString().isEmpty()  ){
                    mobile.setError("Enter mobile number");
                }
                else if( pass.getText().toString().isEmpty()  ){
                    pass.setError("Enter password");
                }
                else {

                    // Stripping here means both the request and the stored value lack the country
                    // prefix.
                    number  = mobile.getText().toString().replace("+91","");
                    // The login request is sent only from inside this callback, so it always
                    // carries a token; if fetching the token fails, the failure is logged and
                    // nothing else happens, and no dialog is left open.
                    FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                if (!task.isSuccessful()) {
                                    Log.w("getInstanceId failed", task.getException() );
                                    return;
                                }

                                String token = task.getResult().getToken();

                                ftoken = token;
                                apicall();
                            }
                        });
                }
            }
        });
        backtosignup.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login.this.startActivity( new Intent( Login.this, Signup.class ) );
            }
        } );

        eye.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The current mode is read from the transformation's class name: a password mask
                // switches to plain single-line text with the crossed-eye icon, and anything else
                // switches back to the mask with the open-eye icon.
                if(pass.getTransformationMethod().getClass().getSimpleName().equals("PasswordTransformationMethod")){
                    pass.setTransformationMethod( new SingleLineTransformationMethod());
                    eye.setImageResource( R.drawable.noeye );
                }
                else {
                    pass.setTransformationMethod( new PasswordTransformationMethod());
                    eye.setImageResource( R.drawable.eye );

                }
                // Puts the cursor back at the end of the entered password after the swap.
                pass.setSelection(pass.getText().length());
            }
        } );

    }

    private void initView() {
        backtosignup = findViewById( R.id.backtosignup );
        submit = findViewById( R.id.submit );
        mobile = findViewById( R.id.mobile );
        pass = findViewById( R.id.pass );
        eye = findViewById( R.id.eye );
        forgot = findViewById( R.id.forgot );
        contact = findViewById( R.id.contact );

    }



    private void apicall() {

        // A non-cancelable dialog blocks the screen until one of the two listeners dismisses it.
        progressDialog = new ProgressDialog( this );
        progressDialog.setTitle("Checking Account");
        progressDialog.setCancelable( false );
        progressDialog.show();

        RequestQueue requestQueue = Functions.queue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    Functions.checkVendor(Login.this,response);

                        try {
                            // Dismissed first inside the try, so a malformed reply that jumps to
                            // the catch still clears the dialog.
                            progressDialog.dismiss();
                            JSONObject jsonObject = new JSONObject( response );
                            if(jsonObject.getString("success").equals("1")){

                                SharedPreferences.Editor editor = getSharedPreferences("peltanix",MODE_PRIVATE).edit();
                                        // On commit the clear is applied before the puts, so every
                                        // key from an earlier session is dropped and the file then
                                        // holds mobilenumber and code.
                                        editor.clear();
                            editor.putString("mobilenumber",number ).apply();
                                editor.putString("code",jsonObject.getString("code")).apply();

                                // A username of "Anonymous" or a profile_pic of "0" opens
                                // UserProfile; otherwise Splash starts with NEW_TASK and
                                // CLEAR_TOP. Either way this screen finishes, so back does not
                                // return to it.
                                if (jsonObject.getString("username").equals("Anonymous")||jsonObject.getString("profile_pic").equals("0")){
                                    Intent intent = new Intent(Login.this,UserProfile.class);
                                    startActivity( intent );
                                    finish();
                                }
                                else {
                                    Intent in = new Intent( Login.this, Splash.class );
                                    in.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                                    startActivity( in );
                                    finish();
                                }
                            }
                            else {
                                // Any other success value shows the server's msg field and leaves
                                // the user here to try again.
                                Toast.makeText( Login.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT ).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // A network failure only shows a toast; the entered fields keep their
                        // text.
                        Toast.makeText( Login.this, "Network error please try again", Toast.LENGTH_SHORT ).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("mobile", number.replace("+91",""));
                // Volley calls getParams when it builds the POST body, so the password is taken
                // from the field at that moment.
                params.put("pass", pass.getText().toString()  );
                params.put("session", ftoken  );
                // Device label is the manufacturer and model joined by one space.
                params.put("device", Build.MANUFACTURER+" "+Build.MODEL  );



                return params;
            }
        };

        // Every request on this screen uses a 0 ms initial timeout with Volley's default retry
        // count and backoff multiplier.
        postRequest.setRetryPolicy( new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);

    }


    /**
     * Asks the service whether the entered number may reset its password; the click handler has
     * already required at least 10 characters in the field.
     */
    private void forgot() {

        progressDialog = new ProgressDialog( this );
        progressDialog.setTitle("Checking Account");
        progressDialog.setCancelable( false );
        progressDialog.show();

        RequestQueue requestQueue = Functions.queue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url2,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        Functions.checkVendor(Login.this,response);

                        try {
                            // A reply that is not JSON or lacks success or msg is only printed,
                            // after the dialog has already been dismissed above.
                            JSONObject jsonObject = new JSONObject( response );
                            if(jsonObject.getString("success").equals("1")){

                                Intent in = new Intent( Login.this, Forgot.class );
                                in.putExtra("mobile",mobile.getText().toString().replace("+91",""));
                                // This screen is not finished, so leaving the reset screen lands
                                // back on login.
                                startActivity( in );

                            }
                            else {
                                Toast.makeText( Login.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT ).show();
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
                        Toast.makeText( Login.this, "Network error please try again", Toast.LENGTH_SHORT ).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("mobile", mobile.getText().toString().replace("+91","")  );



                return params;
            }
        };

        postRequest.setRetryPolicy( new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);

    }
}
