/*
 * Loads the user's wallet transactions once at creation and shows them as a list. `apicall` posts
 * the stored mobile number and reads a JSON array of entries into five parallel lists: type,
 * reason, amount, closing balance and formatted time. `MyListAdapter` draws one row per entry from
 * those lists, labelling type "1" as credit and anything else as debit.
 */
package com.peltanix.userapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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

public class Transaction extends AppCompatActivity {
    /**
     * Parallel lists indexed by entry position; `apicall` appends to all five in the same loop, so
     * they stay the same length.
     */
    final ArrayList<String> type = new ArrayList();
    final ArrayList<String> title = new ArrayList();
    final ArrayList<String> earnings = new ArrayList();
    final ArrayList<String> timed = new ArrayList();
    final ArrayList<String> closing = new ArrayList();

    protected ListView list;
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    final String url = "https://api.gameserver.example/webservices/trans.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_transaction);
        prefs = getSharedPreferences("peltanix", MODE_PRIVATE);
        apicall();
    }

    private void apicall() {
        // The dialog cannot be cancelled, so it blocks the screen until the reply or the error
        // listener dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading Data");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestQueue requestQueue = Functions.queue(this);
    StringRequest stringRequest = new StringRequest(Request.Method.POST,
            this.url, new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            Functions.checkVendor(Transaction.this, response);
            Log.e("fsd", response);
            try {
                // The reply is a top-level JSON array. A missing key stops the loop with a toast,
                // and entries added before it stay in the lists.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    type.add(json.getString("type"));
                    title.add(json.getString("reason"));
                    // Amount and closing balance get a rupee sign appended for display only.
                    earnings.add(json.getString("amount") + " ₹");
                    closing.add(json.getString("closing") + " ₹");
                    timed.add(getDate(Long.parseLong(json.getString("created_at"))));
                }

                Transaction.MyListAdapter adapter = new Transaction.MyListAdapter(Transaction.this,
                        type, title, earnings, timed,closing);
                // The list view is bound only after a successful parse, so it stays unset on a
                // network error or a parse failure.
                list = findViewById(R.id.list);
                list.setAdapter(adapter);


            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Transaction.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            progressDialog.dismiss();
            Toast.makeText(Transaction.this, "Network error please try again", Toast.LENGTH_SHORT).show();
        }
    }) {
        @Override
        protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put("mobile", prefs.getString("mobilenumber", null));
            return params;
        }
    };
        // The retry policy uses an initial timeout of 0 ms with Volley's default retry count and
        // backoff multiplier.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
}

    // The server sends Unix time in seconds
    private String getDate(long seconds) {

        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // Calendar takes milliseconds, so the seconds are scaled by 1000.
        calendar.setTimeInMillis(seconds * 1000);

        // The pattern gives a 12-hour clock with an AM/PM marker.
        return DateFormat.format("dd-MM-yyyy hh:mm a",
                calendar).toString();
    }

    /**
     * Row adapter over the transaction lists. The type for each row comes from the enclosing
     * activity's `type` list, not from a field of its own.
     */
    public class MyListAdapter extends ArrayAdapter<String> {
        private final Activity context;
        final ArrayList<String> uids;
        final ArrayList<String> earnings;
        final ArrayList<String> times;
        final ArrayList<String> closing;

        public MyListAdapter(Activity context, ArrayList<String> rank, ArrayList<String> uid,
                             ArrayList<String> earning, ArrayList<String> time , ArrayList<String> closing) {
            // The type list is the adapter's backing list, so the row count equals the number of
            // entries.
            super(context, R.layout.moneyview, rank);
            this.context = context;
            uids = uid;
            earnings = earning;
            times = time;
            this.closing = closing;
        }

        public View getView(final int position, View view, ViewGroup parent) {
            // A new `moneyview` row is inflated on each call and `view` is not reused.
            View rowView = context.getLayoutInflater().inflate(R.layout.moneyview, null, true);

            TextView rank = rowView.findViewById(R.id.type);
            TextView uid = rowView.findViewById(R.id.title);
            TextView time = rowView.findViewById(R.id.time);
            TextView earning = rowView.findViewById(R.id.earning);
            TextView close = rowView.findViewById(R.id.close);


            // Only the string "1", in any case, counts as a credit and is shown in green; every
            // other value is shown as a red debit.
            if (type.get(position).equalsIgnoreCase("1")) {
                rank.setText("Credit");
                rank.setTextColor(getResources().getColor(
                        android.R.color.holo_green_light));
            } else {
                rank.setText("Debit");
                rank.setTextColor(getResources().getColor(
                        android.R.color.holo_red_light));
            }

            uid.setText(uids.get(position));
            earning.setText(earnings.get(position));
            close.setText(closing.get(position));
            time.setText(times.get(position));


            return rowView;
        }

    }

}
