/*
 * Loads the signed-in user's wallet balances and transaction history from the server and shows
 * them. onCreate binds the views, opens the "peltanix" preferences, then sends one POST request.
 * On success the callback fills the three balance labels, stores those balances back into
 * preferences, and hands parallel history lists to a transactions adapter on the recycler. A JSON
 * failure shows the no-data label, and a network error shows a toast.
 */
package com.peltanix.userapp.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltanix.userapp.R;
import com.peltanix.userapp.adapters.AdapterTransactions;
import com.peltanix.userapp.utils.Functions;
import com.peltanix.userapp.utils.LatoNormal;
import com.peltanix.userapp.utils.ViewDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletHistory extends AppCompatActivity {
    final String url = "https://backend.example/webservices/wallet_history.php";
    /**
     * Created anew on each apicall and hidden in whichever callback runs first.
     */
    ViewDialog dialog;

    protected LatoNormal dwallet;
    protected LatoNormal wwallet;
    protected LatoNormal bonuswallet;
    protected RecyclerView recycler;
    protected LatoNormal nodata;

    /**
     * Opened in onCreate before the request is sent, so the success callback can write the latest
     * balances into it.
     */
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_wallet_history);
        // Runs before apicall so the label and recycler fields are already set when the
        // asynchronous callbacks use them.
        initView();

        prefs = getSharedPreferences("peltanix",MODE_PRIVATE);

        apicall();
    }

    private void apicall() {
        dialog = new ViewDialog(this);
        dialog.showDialog();

        RequestQueue requestQueue = Functions.queue(this);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Functions.checkVendor(WalletHistory.this,response);

                        // Hidden before parsing, so the dialog closes even when the response turns
                        // out not to be valid JSON.
                        dialog.hideDialog();
                        try {
                            // The response must be an object with "deposit", "winning", "bonus"
                            // and "history"; getString or getJSONArray throws JSONException on any
                            // missing key, which jumps to the catch below.
                            JSONObject jsonObject = new JSONObject(response);
                            dwallet.setText(jsonObject.getString("deposit"));
                            wwallet.setText(jsonObject.getString("winning"));
                            bonuswallet.setText(jsonObject.getString("bonus"));

                            // Balances are saved as the server's strings under the same key names;
                            // apply() writes them asynchronously.
                            prefs.edit()
                                    .putString("deposit",jsonObject.getString("deposit"))
                                    .putString("winning",jsonObject.getString("winning"))
                                    .putString("bonus",jsonObject.getString("bonus")).apply();

                            // Six parallel lists, one per history field, so index i in each list
                            // describes the same entry and all six end with equal length.
                            ArrayList<String> amount = new ArrayList<>();
                            ArrayList<String> msg = new ArrayList<>();
                            ArrayList<String> type = new ArrayList<>();
                            ArrayList<String> info = new ArrayList<>();
                            ArrayList<String> date = new ArrayList<>();
                            ArrayList<String> closing = new ArrayList<>();

                            // An empty "history" array gives six empty lists and an empty
                            // recycler; if any entry lacks one of the six fields, the loop throws
                            // and no adapter is set.
                            JSONArray jsonArray = jsonObject.getJSONArray("history");
                            for (int i = 0; i<jsonArray.length(); i++){
                                JSONObject entry = jsonArray.getJSONObject(i);
                                amount.add(entry.getString("amount"));
                                msg.add(entry.getString("msg"));
                                type.add(entry.getString("type"));
                                info.add(entry.getString("info"));
                                date.add(entry.getString("date"));
                                closing.add(entry.getString("closing"));
                            }

                            AdapterTransactions adapter = new AdapterTransactions(amount,msg,type,info,date,closing);
                            RecyclerView.LayoutManager layoutManager;
                            // A grid with a span count of 1 and vertical orientation lays the rows
                            // out as a single-column list.
                            layoutManager = new GridLayoutManager(WalletHistory.this, 1,
                                    RecyclerView.VERTICAL, false);

                            recycler.setLayoutManager(layoutManager);
                            recycler.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Balance labels that were set before the failing key keep their new
                            // text.
                            nodata.setVisibility(View.VISIBLE);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.hideDialog();
                        Toast.makeText(WalletHistory.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Read from the same "peltanix" file; if "mobilenumber" was never stored, the
                // value is null.
                params.put("mobile",getSharedPreferences("peltanix",MODE_PRIVATE).getString("mobilenumber",null));
                return params;
            }
        };

        // The arguments are the initial timeout in milliseconds (here 0), followed by Volley's
        // default retry count and backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(postRequest);
    }

    /**
     * Each id must exist in activity_wallet_history, otherwise findViewById returns null.
     */
    private void initView() {
        dwallet = findViewById(R.id.dwallet);
        wwallet = findViewById(R.id.wwallet);
        bonuswallet = findViewById(R.id.bonuswallet);
        recycler = findViewById(R.id.recycler);
        nodata = findViewById(R.id.nodata);
    }
}
