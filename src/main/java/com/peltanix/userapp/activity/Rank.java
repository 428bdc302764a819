/*
 * Lets the user send a request to change their level for one named item, chosen by the "name",
 * "image" and "data" extras of the starting Intent. onCreate reads those extras and a stored
 * "gid", then fills in the labels and loads an example image. The submit button checks only that
 * the new-level field is not empty, then calls upload(). upload() posts the mobile number, the new
 * level and gid as a multipart form and reads the JSON reply. After a successful request, and
 * after a back press, the app opens either RankReq or Profiles, depending on the gid.
 */
package com.peltanix.userapp.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.peltanix.userapp.utils.Functions;
import com.peltanix.userapp.utils.LatoBold;
import com.peltanix.userapp.utils.LatoNormal;

import org.json.JSONException;
import org.json.JSONObject;

public class Rank extends AppCompatActivity {
    protected LatoBold title;
    protected EditText username;
    protected LatoBold submit;
    protected LatoNormal status;
    protected TextInputLayout rankText;
    protected EditText rankedit;
    protected ImageView demo;
    protected LatoNormal info;
    protected LatoNormal heading;
    SharedPreferences prefs;
    ProgressDialog progressDialog;
    String name = "";
    /**
     * Starts as "12345678", and the same literal is compared at two points below, so a missing
     * stored "gid" takes the RankReq branches.
     */
    String gid = "12345678";
    String image = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_rank);
        initView();
        // The current field value is the default for getString, so gid stays "12345678" unless the
        // preferences hold a "gid" key.
        gid = getSharedPreferences("peltanix", MODE_PRIVATE).getString("gid", gid);
        // getStringExtra returns null for a missing extra, and string concatenation would then
        // show the text "null" in the labels below.
        name = getIntent().getStringExtra("name");
        image = getIntent().getStringExtra("image");

        title.setText("Change " + name + " Level");
        rankText.setHint(name + " Level");
        heading.setText("To change your " + name + " level in " + getString(R.string.app_name) + " app fill up following details \nCost for level change request - FREE");
        username.setHint("Change " + name + " Level");
        info.setText("Please check following image to find " + name + " Level");

        // The image extra is appended to a fixed base path. Glide loads it asynchronously into the
        // demo view.
        Glide.with(this).load("https://backend.example/games/icons/" + image).into(demo);

        // rankedit is only prefilled from the "data" extra. upload() reads the separate username
        // field instead.
        rankedit.setText(getIntent().getStringExtra("data"));
        // upload() reads "mobilenumber" through prefs. It is assigned here, before any click can
        // reach upload().
        prefs = getSharedPreferences("peltanix", MODE_PRIVATE);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is rejected, so a value of spaces passes and is sent.
                if (username.getText().toString().isEmpty()) {
                    username.setError("Enter new level");
                } else {
                    upload();
                }
            }
        });
        // The link to the request list is visible only when gid still equals the default literal.
        if (gid.equalsIgnoreCase("12345678")) {
            status.setVisibility(View.VISIBLE);
        } else {
            status.setVisibility(View.GONE);
        }
        status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Rank.this, RankReq.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            }
        });
    }

    private void initView() {
        title = findViewById(R.id.title);
        username = findViewById(R.id.username);
        submit = findViewById(R.id.submit);
        status = findViewById(R.id.status);
        rankedit = findViewById(R.id.rankedit);
        demo = findViewById(R.id.demo);
        info = findViewById(R.id.info);
        heading = findViewById(R.id.heading);
        rankText = findViewById(R.id.rank_text);
    }

    public void upload() {
        // Each call builds a new dialog. Because it is not cancellable, it stays on screen until
        // onResponse or onError dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Updating profile");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The mobile value may be null if "mobilenumber" was never stored. The entered level is
        // sent under the key "username".
        AndroidNetworking.upload("https://backend.example/webservices/addrank.php")
                .addMultipartParameter("mobile", prefs.getString("mobilenumber", null))
                .addMultipartParameter("username", username.getText().toString())
                .addMultipartParameter("gid", gid)
                .setTag("uploadTest")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Functions.checkVendor receives the raw reply text before the dialog
                        // closes and before any field is parsed.
                        Functions.checkVendor(Rank.this, response.toString());
                        progressDialog.dismiss();
                        try {
                            // On Android, getString turns a numeric 1 into "1", so both a string
                            // and a number match. A missing "success" key throws, and the
                            // exception goes to the catch, which only prints the stack trace.
                            if (response.getString("success").equals("1")) {
                                Toast.makeText(Rank.this, "Request submitted successfully", Toast.LENGTH_SHORT).show();
                                CFAlertDialog.Builder builder = new CFAlertDialog.Builder(Rank.this)
                                        .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                                        .setTitle("Request Completed")
                                        .setMessage(response.getString("msg"))
                                        .addButton("OK", -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.END, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // This is the same gid test as in onCreate. When gid
                                                // equals the default literal, the user goes to the
                                                // request list; otherwise, to Profiles.
                                                if (gid.equalsIgnoreCase("12345678")) {
                                                    startActivity(new Intent(Rank.this, RankReq.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                                } else {
                                                    // CLEAR_TOP reuses an existing Profiles instance in
                                                    // the task and removes the activities above it.
                                                    startActivity(new Intent(Rank.this, Profiles.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                                }
                                            }
                                        });

                                builder.show();
                            } else {
                                // On failure, the server's "msg" text is shown as a toast and the
                                // screen stays open for another try.
                                Toast.makeText(Rank.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        progressDialog.dismiss();
                        Toast.makeText(Rank.this, "Some problem occurred - " + error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity first, and Profiles is then started with
        // CLEAR_TOP as in the success dialog.
        super.onBackPressed();
        Intent in = new Intent(Rank.this, Profiles.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
    }
}
