/*
 * Lets the user submit a new character id for one game. The launching intent supplies the game
 * name, icon file and current id, which fill the headings, hint and sample image, and the saved
 * "gid" decides where the user goes afterwards. A tap on submit checks the new id's length, then
 * upload posts the mobile number, gid and new id as a multipart form and shows the server's answer
 * in a toast or a dialog.
 */
package com.peltanix.userapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.peltanix.userapp.Constant;
import com.peltanix.userapp.R;
import com.peltanix.userapp.utils.Functions;
import com.peltanix.userapp.utils.LatoBold;
import com.peltanix.userapp.utils.LatoNormal;

import org.json.JSONException;
import org.json.JSONObject;

public class Charachter extends AppCompatActivity {
    protected ImageView demo;
    protected LatoNormal info;
    protected LatoNormal heading;
    protected EditText cidedit;
    protected EditText username;
    protected LatoBold submit;
    protected TextInputLayout cidText;
    protected LatoBold title;
    SharedPreferences prefs;
    String name = "";
    /**
     * Fallback when preferences hold no "gid"; the success dialog compares against this same value
     * to choose between CidHistory and Profiles.
     */
    String gid="12345678";
    String image="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_charachter);
        initView();
        SharedPreferences sp=getSharedPreferences(Constant.mypref, Context.MODE_PRIVATE);
        gid=sp.getString("gid",gid);
        // A missing extra leaves name null, and the string concatenation below then prints "null"
        // in the titles and hints.
        name = getIntent().getStringExtra("name");
        image = getIntent().getStringExtra("image");
        title.setText("Change "+name+" character id ");
        cidText.setHint(name+" character id");
        heading.setText("To change your "+name+" character id in "+getString(R.string.app_name)+" app fill up following details \nCost for username change request - FREE");
        username.setHint("Change "+name+" character id");
        info.setText("Please check following image to find "+name+" character id ");
        Glide.with(this).load(Constant.gamesicon+image).into(demo);
        cidedit.setText(getIntent().getStringExtra("data"));
        prefs = getSharedPreferences(Constant.mypref, Context.MODE_PRIVATE);
        checkRunTimePermission();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (username.getText().toString().isEmpty()) {
                    username.setError("Enter new character id");
                } else if (username.getText().toString().length() > 15 || username.getText().toString().length() < 5) {
                    username.setError("Enter valid character id");
                } else {
                    upload();
                }
            }
        });
    }
    /**
     * Created by upload and dismissed by either network callback; it is not cancelable, so those
     * callbacks are what free the screen.
     */
    ProgressDialog progressDialog;
    public void upload() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Submitting Details");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The endpoint path comes from the cid_api string resource appended to Constant.prefix;
        // mobilenumber is read from preferences at send time and is null if it was never saved.
        AndroidNetworking.upload(Constant.prefix + getString(R.string.cid_api))
                .addMultipartParameter("mobile", prefs.getString("mobilenumber", null))
                .addMultipartParameter("gid" , gid)
                .addMultipartParameter("username", username.getText().toString())
                .setTag("uploadTest")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Functions.checkVendor(Charachter.this,response.toString());
                        progressDialog.dismiss();
                        try {
                            // getString coerces the value to text, so a numeric 1 also counts as
                            // success. A missing "success" or "msg" throws JSONException, which is
                            // only printed, after the progress dialog is already gone.
                            if (response.getString("success").equals("1")) {
                                Toast.makeText(Charachter.this, "Request submitted successfully", Toast.LENGTH_SHORT).show();
                                CFAlertDialog.Builder builder = new CFAlertDialog.Builder(Charachter.this)
                                        .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                                        .setTitle("Request Completed")
                                        .setMessage(response.getString("msg"))
                                        .addButton("OK", -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE,
                                                CFAlertDialog.CFAlertActionAlignment.END,
                                                (dialog, which) -> {
                                                    dialog.dismiss();
                                                    // Case-insensitive match against the default gid: a
                                                    // user still on the fallback id is sent to the
                                                    // request history, and any other user goes to
                                                    // Profiles with the activities above it cleared.
                                                    if (gid.equalsIgnoreCase("12345678"))
                                                    startActivity(new Intent(Charachter.this, CidHistory.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                                    else
                                                    startActivity(new Intent(Charachter.this, Profiles.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                                });
                                builder.show();
                            } else {
                                Toast.makeText(Charachter.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Dismissing first keeps the non-cancelable dialog from blocking the
                        // screen after any failure, whatever its cause; the user only sees a
                        // connectivity message.
                        progressDialog.dismiss();
                        Log.e("efdas", String.valueOf(anError.getMessage()));
                        Toast.makeText(Charachter.this, "Check internet connection", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void initView() {
        title = findViewById(R.id.title);
        username = findViewById(R.id.username);
        submit = findViewById(R.id.submit);
        cidedit = findViewById(R.id.cidedit);
        demo = findViewById(R.id.demo);
        heading = findViewById(R.id.heading);
        info = findViewById(R.id.info);
        cidText = findViewById(R.id.cid_text);
    }

    /**
     * Asks for storage read and write on Android M and later under request code 11111; the form
     * stays usable whatever the answer.
     */
    private void checkRunTimePermission() {
        String[] permissionArrays = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissionArrays, 11111);
        }
    }
    @Override
    public void onBackPressed() {
        // super finishes this screen first; Profiles is then started with CLEAR_TOP, so an
        // existing Profiles instance has the activities above it removed.
        super.onBackPressed();
        Intent in=new Intent(Charachter.this,Profiles.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
    }
}
