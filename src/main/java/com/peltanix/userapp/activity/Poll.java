/*
 * Runs the poll screen. apicall fetches every question for the stored mobile number and fills
 * eleven parallel field lists, and MyListAdapter renders each question with up to four radio
 * options labelled with their percentages. If the server reports a prior answer, the row shows it
 * checked and locked. Otherwise choosing an option calls submit, which posts the choice and the
 * question's serial number to the answer service and reports the outcome in a toast. Both requests
 * share the progressDialog field, which each call replaces with a new non-cancelable dialog.
 */
package com.peltanix.userapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Poll extends AppCompatActivity {

    /**
     * url returns the poll list; url2 receives a single answer.
     */
    final String url = "https://api.example/webservices/poll.php";
    final String url2 = "https://api.example/webservices/ans.php";
    ProgressDialog progressDialog;
    /**
     * Parallel lists indexed by question position and filled in lockstep, one JSON object each.
     * answer holds the user's existing choice, and per1 to per4 hold the option percentages as
     * strings.
     */
    final ArrayList<String> question = new ArrayList<>();
    final ArrayList<String> option1 = new ArrayList<>();
    final ArrayList<String> option2 = new ArrayList<>();
    final ArrayList<String> option3 = new ArrayList<>();
    final ArrayList<String> option4 = new ArrayList<>();
    final ArrayList<String> answer = new ArrayList<>();
    final ArrayList<String> serialNumber = new ArrayList<>();
    final ArrayList<String> per1 = new ArrayList<>();
    final ArrayList<String> per2 = new ArrayList<>();
    final ArrayList<String> per3 = new ArrayList<>();
    final ArrayList<String> per4 = new ArrayList<>();

    protected ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_poll);

        initView();
        apicall();
    }

    private void initView() {
        list = findViewById(R.id.list);
    }

    /**
     * Posts only the mobile number. The dialog is dismissed on reply before parsing, so a parse
     * failure leaves no dialog and shows no message.
     */
    private void apicall() {
        progressDialog = new ProgressDialog(Poll.this);
        progressDialog.setTitle("Loading Data");
        progressDialog.setCancelable(false);
        progressDialog.show();

        RequestQueue requestQueue = Functions.queue(Poll.this);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Functions.checkVendor(Poll.this,response);

                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            // Each element needs all eleven keys: question, o1 to o4, a, sn and p1
                            // to p4. A missing one throws JSONException, and the adapter is never
                            // set, so the list stays empty even if earlier lists got entries.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                question.add(jsonObject.getString("question"));
                                option1.add(jsonObject.getString("o1"));
                                option2.add(jsonObject.getString("o2"));
                                option3.add(jsonObject.getString("o3"));
                                option4.add(jsonObject.getString("o4"));
                                answer.add(jsonObject.getString("a"));
                                serialNumber.add(jsonObject.getString("sn"));
                                per1.add(jsonObject.getString("p1"));
                                per2.add(jsonObject.getString("p2"));
                                per3.add(jsonObject.getString("p3"));
                                per4.add(jsonObject.getString("p4"));

                            }
                            // The constructor is positional, so arguments must follow its order:
                            // answer and serialNumber come after option4 and before the
                            // percentages.
                            MyListAdapter adapter = new MyListAdapter(Poll.this, question,option1,option2,option3,
                                    option4,answer,serialNumber,per1,per2,per3,per4);
                            list.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progressDialog.dismiss();
                        Toast.makeText(Poll.this, "Network error please try again", Toast.LENGTH_SHORT).show();

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                SharedPreferences prefs = getSharedPreferences("peltanix", MODE_PRIVATE);
                params.put("mobile", prefs.getString("mobilenumber", null));
                return params;
            }
        };
        // 0 is passed as the initial timeout in milliseconds with Volley's default retry count and
        // backoff multiplier.
        int MY_SOCKET_TIMEOUT_MS = 0;
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * Sends one answer: an is the option number "1" to "4" and serialNumber identifies the
     * question, both taken from the row whose radio group changed.
     */
    private void submit(String an, String serialNumber) {
        progressDialog = new ProgressDialog(Poll.this);
        progressDialog.setTitle("Loading Data");
        progressDialog.setCancelable(false);
        progressDialog.show();

        RequestQueue requestQueue = Functions.queue(Poll.this);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url2,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Functions.checkVendor(Poll.this,response);

                        // Only an exact "done" body counts as success; any other text, including
                        // an empty body, is reported as an earlier answer.
                        if (response.equals("done")) {
                            Toast.makeText(Poll.this, "Your answer submitted successfully thank you", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Poll.this, "You already answered this question", Toast.LENGTH_SHORT).show();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progressDialog.dismiss();
                        Toast.makeText(Poll.this, "Network error please try again", Toast.LENGTH_SHORT).show();

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The mobile value is read from preferences when Volley builds the body and is
                // null if it was never stored.
                params.put("an", an);
                params.put("sn", serialNumber);
                SharedPreferences prefs = getSharedPreferences("peltanix", MODE_PRIVATE);
                params.put("mobile", prefs.getString("mobilenumber", null));

                return params;
            }
        };
        int MY_SOCKET_TIMEOUT_MS = 0;
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * Not static, because the radio listener in getView calls submit on the enclosing Poll. Backed
     * by question, so getCount is that list's size and every other list must be at least as long.
     */
    public class MyListAdapter extends ArrayAdapter<String> {
        private final Activity context;
        final ArrayList<String> question;
        final ArrayList<String> answer;
        final ArrayList<String> option1;
        final ArrayList<String> option2;
        final ArrayList<String> option3;
        final ArrayList<String> option4;
        final ArrayList<String> serialNumber;
        final ArrayList<String> per1;
        final ArrayList<String> per2;
        final ArrayList<String> per3;
        final ArrayList<String> per4;

        public MyListAdapter(Activity context, ArrayList<String> question, ArrayList<String> option1,
                             ArrayList<String> option2, ArrayList<String> option3, ArrayList<String> option4,
                             ArrayList<String> answer, ArrayList<String> serialNumber, ArrayList<String> per1
                , ArrayList<String> per2, ArrayList<String> per3, ArrayList<String> per4) {
            super(context, R.layout.pollview, question);

            this.context = context;
            this.question = question;
            this.answer = answer;
            this.option1 = option1;
            this.option2 = option2;
            this.option3 = option3;
            this.option4 = option4;
            this.serialNumber = serialNumber;
            this.per1 = per1;
            this.per2 = per2;
            this.per3 = per3;
            this.per4 = per4;

        }

        @SuppressLint({"SetTextI18n", "ResourceAsColor"})
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row is inflated on each call and the recycled view is ignored, so the labels,
            // enabled state and listener below are always applied to a fresh row.
            LayoutInflater inflater = context.getLayoutInflater();
            View rowView = inflater.inflate(R.layout.pollview, null, true);

            LatoBold title = rowView.findViewById(R.id.title);
            RadioButton o1 = rowView.findViewById(R.id.o1);
            RadioButton o2 = rowView.findViewById(R.id.o2);
            RadioButton o3 = rowView.findViewById(R.id.o3);
            RadioButton o4 = rowView.findViewById(R.id.o4);
            RadioGroup radio = rowView.findViewById(R.id.radio);

            title.setText(question.get(position));
            // Each label joins option text and percentage; for example o1 "Yes" with p1 "40" reads
            // "Yes - 40%".
            o1.setText(option1.get(position) + " - " + per1.get(position) + "%");
            o2.setText(option2.get(position) + " - " + per2.get(position) + "%");
            o3.setText(option3.get(position) + " - " + per3.get(position) + "%");
            o4.setText(option4.get(position) + " - " + per4.get(position) + "%");

            // An empty percentage string hides that option entirely, so a row with p4 "" shows
            // only three buttons. The hidden button still carries its label text.
            if (per1.get(position).equals("")) {
                o1.setVisibility(View.GONE);
            }
            if (per2.get(position).equals("")) {
                o2.setVisibility(View.GONE);
            }
            if (per3.get(position).equals("")) {
                o3.setVisibility(View.GONE);
            }
            if (per4.get(position).equals("")) {
                o4.setVisibility(View.GONE);
            }

            // "99" marks a question not yet answered by this user
            if (!answer.get(position).equals("99")) {
                // Answers "1" to "4" check the matching button; any other value checks none, but
                // all four buttons are still disabled.
                switch (answer.get(position)) {
                    case "1":
                        o1.setChecked(true);
                        break;
                    case "2":
                        o2.setChecked(true);
                        break;
                    case "3":
                        o3.setChecked(true);
                        break;
                    case "4":
                        o4.setChecked(true);
                        break;
                }
                o1.setEnabled(false);
                o2.setEnabled(false);
                o3.setEnabled(false);
                o4.setEnabled(false);
            } else {
                // The listener checks which button is now checked rather than using the id it
                // receives, and submits that option with this row's serial number.
                radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        if (o1.isChecked()) {
                            submit("1", serialNumber.get(position));
                        } else if (o2.isChecked()) {
                            submit("2", serialNumber.get(position));
                        } else if (o3.isChecked()) {
                            submit("3", serialNumber.get(position));
                        } else if (o4.isChecked()) {
                            submit("4", serialNumber.get(position));
                        }
                        // All four buttons are disabled right after the first pick, so the user
                        // cannot tap another option in this row view to send a second answer.
                        o1.setEnabled(false);
                        o2.setEnabled(false);
                        o3.setEnabled(false);
                        o4.setEnabled(false);

                    }
                });
            }
            return rowView;

        }
    }
}
