/*
 * Collects a new in-game username for one game and submits it as a multipart upload. The game's
 * display name, icon file and current value arrive as the intent extras "name", "image" and
 * "data". gid comes from the "peltanix" preferences, falling back to the default held in the
 * field. Submitting requires a non-empty username; upload() then posts mobile, username and gid.
 * On success a dialog's OK button opens UserReq for the default gid, or Profiles for any other.
 * The default gid also decides whether the status link to UserReq is shown.
 */
package com.peltanix.userapp.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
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
import com.peltanix.userapp.R;
import com.peltanix.userapp.utils.LatoBold;
import com.peltanix.userapp.utils.LatoNormal;

import org.json.JSONException;
import org.json.JSONObject;

public class Username extends AppCompatActivity {
protected LatoBold title,submit;
protected EditText username,pubgedit;
protected LatoNormal status,heading,info;
protected ImageView demo;
ProgressDialog progressDialog;
SharedPreferences prefs;
protected TextInputLayout usernameText;
String name="";
/**
 * Default gid. It is the fallback for the preference read and the value compared in onCreate and
 * after a successful upload.
 */
String gid="12345678";
String image="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_username);
        // AndroidNetworking has to be initialized before upload() builds a request.
        AndroidNetworking.initialize(getApplicationContext());
            initView();
        // The current field value is the default, so a missing gid key keeps "12345678".
        gid=getSharedPreferences("peltanix",MODE_PRIVATE).getString("gid",gid);
            // getStringExtra returns null when the extra is absent, and string concatenation then
            // writes "null" into the texts below.
            name=getIntent().getStringExtra("name");
        image=getIntent().getStringExtra("image");
        title.setText("Change "+name+" Username");
        usernameText.setHint(name+" Username");
        heading.setText("To change your "+name+" username in "+getString(R.string.app_name)+" app fill up following details \nCost for username change request - FREE");
        username.setHint("Change "+name+" Username");
        info.setText("Please check following image to find "+name+" Username");
        Glide.with(this).load("https://games.example/games/icons/"+image).into(demo);
            pubgedit.setText(getIntent().getStringExtra("data"));
            // upload() reads prefs, and upload() can only run from a click after onCreate has
            // finished.
            prefs=getSharedPreferences("peltanix",MODE_PRIVATE);
        // requestPermissions is asynchronous, so onCreate continues without waiting for the user's
        // answer.
        checkRunTimePermission();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked, so text made only of spaces passes.
                if (username.getText().toString().isEmpty()){
                    username.setError("Enter new username");
                }
                else {
                    upload();
                }
            }
        });
        // A case-insensitive match against the default gid decides whether the link to the request
        // list is shown.
        if (gid.equalsIgnoreCase("12345678")){
            status.setVisibility(View.VISIBLE);
        }
        else {
            status.setVisibility(View.GONE);
        }
        status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in=new Intent(Username.this,UserReq.class);
                startActivity(in);
            }
        });


        }

    private void initView() {
        title=findViewById(R.id.title);
        username=findViewById(R.id.username);
        submit=findViewById(R.id.submit);
        status=findViewById(R.id.status);
        pubgedit=findViewById(R.id.pubgedit);
        demo=findViewById(R.id.demo);
        info=findViewById(R.id.info);
        heading=findViewById(R.id.heading);
        usernameText=findViewById(R.id.username_text);
    }
    /**
     * Multipart POST to the upload endpoint with three text parts and no file part. The progress
     * dialog is dismissed on every path: success, non-success, parse failure and network error.
     */
    public void upload(){

            progressDialog = new ProgressDialog(Username.this);
            progressDialog.setTitle("Submitting Details");
            progressDialog.setCancelable(false);
            progressDialog.show();
            AndroidNetworking.upload("https://games.example/webservices/" + getString(R.string.upload_api))
                    .addMultipartParameter("mobile", prefs.getString("mobilenumber", null))
                    .addMultipartParameter("username", username.getText().toString())
                    .addMultipartParameter("gid", gid)

                    .setTag("uploadTest")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // The isShowing guard means this dismissal and the one in the catch do
                            // no harm if both run.
                            if (progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            try {
                                // Exact match on the string "1". Any other value shows msg as a
                                // toast instead of the dialog.
                                if (response.getString("success").equals("1")) {



                                    CFAlertDialog.Builder builder = new CFAlertDialog.Builder(Username.this)
                                            .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                                            .setTitle("Request Completed")
                                            .setMessage(response.getString("msg"))


                                            .addButton("OK", -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.END, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // Same default-gid split as the status link. The
                                                    // default gid opens the request list, and any other
                                                    // gid opens Profiles with CLEAR_TOP.
                                                    if (gid.equalsIgnoreCase("12345678")){
                                                        startActivity(new Intent(Username.this,UserReq.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                                    }
                                                    else {
                                                        startActivity(new Intent(Username.this, Profiles.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                                    }
                                                }
                                            });

                                    builder.show();
                                } else {
                                    Toast.makeText(Username.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }
                            }

                        }

                        @Override
                        public void onError(ANError error) {
                            // handle error
                            if (progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            Toast.makeText(Username.this, "Check internet connection", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    private void checkRunTimePermission() {
        String[] permissionArrays = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Runtime permission requests exist only from API 23 (M). On earlier versions these
        // permissions are granted at install, so no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissionArrays, 11111);
        }
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this activity first. Profiles is then started with
        // CLEAR_TOP, so if a Profiles instance already exists in the task, the activities above it
        // are cleared.
        super.onBackPressed();
        Intent in=new Intent(Username.this,Profiles.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
    }
}
