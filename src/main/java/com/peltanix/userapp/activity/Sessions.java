/*
 * Lists the sessions registered for the stored mobile number and lets the user log one out.
 * onCreate first waits for the Firebase instance ID token, and only when that succeeds does
 * apicall() post the number and token and fill three parallel lists (device, sn, created_at) for
 * the inner MyListAdapter. A logout tap calls apicall(String), which posts that row's sn and, on
 * any successful reply, runs apicall() again to reload. Both calls share the lists, the progress
 * dialog field and the ListView, which is set only after the first load succeeds.
 */
package com.peltanix.userapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sessions extends AppCompatActivity {
    /**
     * Opened in onCreate under the name "peltanix"; only its "mobilenumber" entry is read here.
     */
    SharedPreferences prefs;
    ProgressDialog progressDialog;
    /**
     * Parallel lists: index i of title, timed and sns describes the same session, and all three
     * are cleared and refilled together.
     */
    final ArrayList<String> title = new ArrayList<String>();
    final ArrayList<String> timed = new ArrayList<String>();
    final ArrayList<String> sns = new ArrayList<String>();
    final String url = "https://api.tournaments.example/webservices/getses.php";
    protected ListView list;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sessions);
        prefs = getSharedPreferences("peltanix", MODE_PRIVATE);
        // The token arrives asynchronously. If the task fails, only a warning is logged and no
        // request is made, so the screen stays empty and no dialog appears.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("getInstanceId failed", task.getException());
                            return;
                        }

                        // Get the Instance ID token
                        firebase_token = task.getResult().getToken();
                        apicall();
                    }
                });
    }

    /**
     * Filled by the token callback just before apicall() runs, and sent as the "key" parameter.
     */
    String firebase_token = "";
    private void apicall() {
        // Clears the lists first because this runs again after every logout, and stale rows would
        // otherwise pile up; the shown list is told at once.
        title.clear();sns.clear();timed.clear();
        // list is still null on the first load, because it is looked up only after a successful
        // response, so the notify is skipped then.
        if (list != null) ((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading Data");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Instantiate the RequestQueue.
        RequestQueue requestQueue = Functions.queue(this);

        // Request a string response from the provided URL.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so a malformed response leaves the list
                        // empty with no error shown.
                        progressDialog.dismiss();
                        Functions.checkVendor(Sessions.this,response);
                        Log.e("fsd", response);
                        JSONArray result = null;
                        try {
                            result = new JSONArray(response);
                            for(int i = 0; i < result.length(); i++){
                                JSONObject slot = result.getJSONObject(i);
                                // Each "sn" goes into the sns list, which the adapter takes as
                                // its sn argument and uses to pick the device to log out.
                                title.add(slot.getString("device"));
                                sns.add(slot.getString("sn"));
                                timed.add(slot.getString("created_at"));
                            }
                            // Each reload sets a new adapter over the same list objects; the
                            // clear-and-notify step at the top of both apicall methods relies on
                            // those shared references.
                            MyListAdapter adapter=new MyListAdapter(Sessions.this, title, timed, sns);
                            list=findViewById(R.id.list);
                            list.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        progressDialog.dismiss();
                        Toast.makeText(Sessions.this, "Network error please try again",Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // If no number is stored, the value put here is null.
                params.put("mobile", prefs.getString("mobilenumber", null));
                params.put("key", firebase_token);

                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);

    }
    /**
     * Logs out one session by posting only its sn to the same url. It must run after a list has
     * been shown, since it casts and notifies the list's adapter without a null check. The reply
     * body is not read: any successful response reloads the sessions and shows the success toast.
     */
    private void apicall(String sn) {
        title.clear();
        sns.clear();
        timed.clear();
        ((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading Data");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Instantiate the RequestQueue.
        RequestQueue requestQueue = Functions.queue(this);

        // Request a string response from the provided URL.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first because apicall() replaces the progressDialog field with
                        // a new dialog, and after that this one could no longer be reached.
                        progressDialog.dismiss();
                        apicall();
                        Toast.makeText(Sessions.this, "Device logged out successfully",Toast.LENGTH_SHORT).show();

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        progressDialog.dismiss();
                        Toast.makeText(Sessions.this, "Network error please try again",Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("sn", sn);

                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);

    }
    /**
     * This is an inner class, not static, so row clicks can call the activity's private
     * apicall(String).
     */
    public class MyListAdapter extends ArrayAdapter<String> {
        private final Activity context;
        final ArrayList<String> devices;
        final ArrayList<String> sns;
        final ArrayList<String> times;
        public MyListAdapter(Activity context,
                             ArrayList<String> devices, ArrayList<String> time, ArrayList<String> sn) {
            super(context, R.layout.reqview, devices);
            this.context = context;
            this.devices=devices;
            this.sns=sn;
            this.times=time;
        }
        /**
         * Inflates a new session row on each call and wires its logout control to the sn at this
         * row's position.
         */
        public View getView(final int position, View view, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            View rowView = inflater.inflate(R.layout.session, null, true);
            TextView rank = rowView.findViewById(R.id.type);

            TextView title=rowView.findViewById(R.id.title);
            TextView time=rowView.findViewById(R.id.time);
            // The logout control is the view with id earning in the session layout.
            TextView logout = rowView.findViewById(R.id.earning);
            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    apicall(sns.get(position));
                }
            });
            // Rows are numbered from one, so position 0 shows "1".
            rank.setText((position+1)+"");
            title.setText(devices.get(position));
            // An empty created_at shows a fixed message instead of being parsed; any other value
            // must be numeric epoch seconds, or Long.parseLong throws.
            if((times.get(position)).equals("")){
                time.setText("Recently with older version");
            }else {
                time.setText(getDate(Long.parseLong(times.get(position))));
            }
            return rowView;
        }
    }
    /**
     * Multiplies epoch seconds by 1000, so 60 becomes 60000 ms, and formats the result as
     * dd-MM-yyyy hh:mm a in the default time zone.
     */
    private String getDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time * 1000);
        return DateFormat.format("dd-MM-yyyy hh:mm a", cal).toString();
    }
}
