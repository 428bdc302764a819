/*
 * Shows one vendor's profile, overall rating, contact links and past reviews, and lets the
 * signed-in user post or update their own star rating and written review. onCreate binds the views
 * and builds the two endpoint addresses from string resources. If the intent carries no id, the
 * screen closes at once. Otherwise apicall posts the id and the stored mobile number and fills the
 * screen from the JSON reply. The submit button validates the form and calls rate, which posts the
 * same two values plus the rating and review text. Both requests share the dialog field for their
 * progress dialog and read userid, which must be set before either runs.
 */
package com.peltanix.userapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.peltanix.userapp.R;
import com.peltanix.userapp.adapters.AdataperReviews;
import com.peltanix.userapp.utils.Functions;
import com.peltanix.userapp.utils.LatoBold;
import com.peltanix.userapp.utils.LatoNormal;
import com.peltanix.userapp.utils.ViewDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateMe extends AppCompatActivity {
    protected ImageView back;
    protected CircleImageView icon;
    protected LatoBold name;
    protected LatoNormal count;
    protected RecyclerView recycler;
    protected LatoNormal nodata;
    protected EditText feedback;
    protected RatingBar allrating, myrating;
    protected ImageView inactiveWhatsapp, inactiveTelegram, inactiveEmail;
    protected LatoBold title;
    protected LatoBold submit;
    protected LatoNormal reviewcount, whatsappText, telegramText, emailText;
    protected LinearLayout whatsapp, telegram, email, whatsappBox, telegramBox, emailBox, contactInfo;
    /**
     * Progress dialog for whichever request was started last; each request replaces it, and its
     * callbacks hide the one held here.
     */
    ViewDialog dialog;

    /**
     * Vendor id from the launching intent, sent as the id parameter in both requests.
     */
    String userid = "";
    /**
     * Full endpoint addresses, built in onCreate from a fixed base plus a string resource: url
     * loads the profile and updateurl posts the rating.
     */
    String url, updateurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_rateme);
        // Views must be bound before the requests below, because their callbacks write into these
        // fields.
        initView();
        url = "https://backend.example/webservices/" + getString(R.string.vendor_profile_api);
        updateurl = "https://backend.example/webservices/" + getString(R.string.rate_vendor_api);
        userid = getIntent().getStringExtra("id");
        // A missing or empty id ends the screen before any request is sent, so neither endpoint
        // ever receives an empty id.
        if (userid == null || userid.equals("")) {
            finish();
            return;
        }
        // Loads the profile asynchronously; the click listeners below are attached while it is
        // still in flight.
        apicall();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, empty review text first and then a zero rating, so only one
                // message shows per tap.
                if (feedback.getText().toString().isEmpty()) {
                    feedback.setError("Enter feedback");
                } else if (myrating.getRating() == 0) {
                    Toast.makeText(RateMe.this, "Minimum rating you can give is 1 star", Toast.LENGTH_SHORT).show();
                } else {
                    rate();
                }
            }
        });
    }

    /**
     * Posts the user's rating and review. The server's msg field is shown as a toast whether or
     * not the call succeeded, and on success the button label changes to mark later taps as
     * updates.
     */
    private void rate() {
        dialog = new ViewDialog(this);
        dialog.showDialog();
        RequestQueue MyRequestQueue = Functions.queue(this);
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, updateurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Functions.checkVendor(RateMe.this, response);
                dialog.hideDialog();
                try {
                    JSONObject obj = new JSONObject(response);
                    Toast.makeText(RateMe.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    // success is compared as the string "1"; any other value leaves the label
                    // unchanged.
                    if (obj.getString("success").equals("1")) {
                        submit.setText("Update");
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks msg or success, ends here with a
                    // generic message; the dialog is already hidden.
                    e.printStackTrace();
                    Toast.makeText(RateMe.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.hideDialog();
                Toast.makeText(RateMe.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, so the rating and text are read at
                // send time. The float rating becomes text with a decimal: four stars gives "4.0"
                // and three and a half gives "3.5".
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("mobile", getSharedPreferences("peltanix", MODE_PRIVATE).getString("mobilenumber", null));
                MyData.put("id", userid);
                MyData.put("rating", "" + myrating.getRating());
                MyData.put("review", feedback.getText().toString());
                return MyData;
            }
        };

        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        MyStringRequest.setRetryPolicy(policy);
        MyRequestQueue.add(MyStringRequest);

    }

    /**
     * Loads the vendor profile and fills the header, contact rows, the user's existing feedback
     * and the review list from one JSON object. Fields are read in order, and any missing key
     * throws into the catch. Views filled before that point keep their new values, and later ones
     * stay untouched.
     */
    private void apicall() {
        dialog = new ViewDialog(this);
        dialog.showDialog();
        RequestQueue MyRequestQueue = Functions.queue(this);
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Functions.checkVendor(RateMe.this, response);
                dialog.hideDialog();
                try {
                    JSONObject obj = new JSONObject(response);
                    String ch_name = obj.getString("nickname");
                    title.setText(ch_name);
                    name.setText(ch_name);
                    // count and reviewcount are shown as received: "12" becomes "12 Subscribers"
                    // and "( 12 Reviews )".
                    count.setText(obj.getString("count") + " Subscribers");
                    reviewcount.setText("( " + obj.getString("reviewcount") + " Reviews )");
                    // rating arrives as a string and is parsed to a float for the bar; "4.5" fills
                    // four and a half stars.
                    allrating.setRating(Float.parseFloat(obj.getString("rating")));
                    // profile holds a path appended to a fixed image base, and the placeholder
                    // shows until the load finishes.
                    Glide.with(RateMe.this)
                            .load("https://backend.example/studio/" + obj.getString("profile"))
                            .placeholder(R.drawable.user2)
                            .into(icon);

                    // Each contact channel is enabled only when its field is non-empty. Its click
                    // handler is attached, the inactive icon is hidden, the value is shown and the
                    // shared contactInfo section is revealed. If all three fields are empty, the
                    // section keeps its layout visibility.
                    if (!obj.getString("whatsapp").equals("")) {
                        whatsapp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The handler reads obj again at click time, from the parsed
                                    // reply captured by this closure. The number gets a +91
                                    // prefix, so "12345" opens phone=+9112345.
                                    String url = "https://api.whatsapp.com/send?phone=+91" + obj.getString("whatsapp") + "&text=&source=&data=";
                                    Uri uri = Uri.parse(url);
                                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(sendIntent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                        });

                        inactiveWhatsapp.setVisibility(View.GONE);
                        whatsappText.setText("+91" + obj.getString("whatsapp"));
                        whatsappBox.setVisibility(View.VISIBLE);
                        contactInfo.setVisibility(View.VISIBLE);
                    }
                    if (!obj.getString("telegram").equals("")) {
                        telegram.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse("https://t.me/" + obj.getString("telegram")));
                                    // Limits the intent to that package, so the link is routed to
                                    // it rather than to any app that handles the address.
                                    i.setPackage("org.telegram.messenger");
                                    startActivity(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        inactiveTelegram.setVisibility(View.GONE);
                        telegramText.setText(obj.getString("telegram"));
                        telegramBox.setVisibility(View.VISIBLE);
                        contactInfo.setVisibility(View.VISIBLE);
                    }
                    if (!obj.getString("email").equals("")) {
                        email.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // A SENDTO intent with a mailto address goes only to email
                                    // apps, and the chooser lets the user pick one each time.
                                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",obj.getString("email"), null));
                                    startActivity(Intent.createChooser(emailIntent, "Send email"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        inactiveEmail.setVisibility(View.GONE);
                        emailText.setText(obj.getString("email"));
                        emailBox.setVisibility(View.VISIBLE);
                        contactInfo.setVisibility(View.VISIBLE);

                    }

                    // myfeedback "1" means the user has reviewed this vendor before. The form is
                    // prefilled with their review and rating and the button is relabelled, so a
                    // resubmission is shown as an update.
                    if (obj.getString("myfeedback").equals("1")) {
                        feedback.setText(obj.getString("myreview"));
                        myrating.setRating(Float.parseFloat(obj.getString("myrating")));
                        submit.setText("Update feedback");
                    }
                    // Four parallel lists, with one review at the same index in each; the adapter
                    // reads them by position.
                    ArrayList<String> profile_pic = new ArrayList<String>();
                    ArrayList<String> username = new ArrayList<String>();
                    ArrayList<String> review = new ArrayList<String>();
                    ArrayList<String> rating = new ArrayList<String>();
                    JSONArray jsonArray = obj.getJSONArray("reviews");
                    // An empty reviews array yields empty lists and an empty recycler; nodata is
                    // shown only when parsing fails.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        profile_pic.add(json.getString("profile_pic"));
                        username.add(json.getString("username"));
                        review.add(json.getString("review"));
                        rating.add(json.getString("rating"));
                    }
                    AdataperReviews adapter = new AdataperReviews(RateMe.this, profile_pic, username, review, rating);
                    // One span in vertical orientation lays the reviews out as a single column.
                    GridLayoutManager gridLayoutManagercate = new GridLayoutManager(RateMe.this, 1, GridLayoutManager.VERTICAL, false);
                    recycler.setLayoutManager(gridLayoutManagercate);
                    recycler.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parsing failure shows the nodata view; the progress dialog was already
                    // hidden above.
                    nodata.setVisibility(View.VISIBLE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors only show a toast, and the screen keeps whatever its
                // layout shows by default.
                dialog.hideDialog();
                Toast.makeText(RateMe.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The profile request sends only the stored mobile number and the vendor id.
                // mobile is null when that preference was never saved.
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("mobile", getSharedPreferences("peltanix", MODE_PRIVATE).getString("mobilenumber", null));
                MyData.put("id", userid);
                return MyData;
            }
        };

        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        MyStringRequest.setRetryPolicy(policy);
        MyRequestQueue.add(MyStringRequest);

    }


    /**
     * Binds every view field to the activity layout. It runs once in onCreate, after
     * setContentView, and all other methods rely on these fields being set.
     */
    private void initView() {
        back = findViewById(R.id.back);
        icon = findViewById(R.id.icon);
        name = findViewById(R.id.name);
        count = findViewById(R.id.count);
        recycler = findViewById(R.id.recycler);
        title = findViewById(R.id.title);
        allrating = findViewById(R.id.allrating);
        reviewcount = findViewById(R.id.reviewcount);
        whatsapp = findViewById(R.id.whatsapp);
        inactiveWhatsapp = findViewById(R.id.inactive_whatsapp);
        telegram = findViewById(R.id.telegram);
        inactiveTelegram = findViewById(R.id.inactive_telegram);
        email = findViewById(R.id.email);
        inactiveEmail = findViewById(R.id.inactive_email);
        feedback = findViewById(R.id.feedback);
        myrating = findViewById(R.id.myrating);
        submit = findViewById(R.id.submit);
        nodata = findViewById(R.id.nodata);
        whatsappText = findViewById(R.id.whatsapp_text);
        whatsappBox = findViewById(R.id.whatsapp_box);
        telegramText = findViewById(R.id.telegram_text);
        telegramBox = findViewById(R.id.telegram_box);
        emailText = findViewById(R.id.email_text);
        emailBox = findViewById(R.id.email_box);
        contactInfo = findViewById(R.id.contact_info);
    }
}
