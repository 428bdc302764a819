/*
 * Shows a fixed prize table and asks the server for a spin result each time the spin button is
 * pressed. The six prize values and six colors are paired by index into LuckyItem rows, which a
 * plain list adapter draws as text on a colored background. The server decides the win: a
 * "success" of "1" shows the "prize" it returns and stores its "bonus" in shared preferences, and
 * any other reply shows the server's "msg". A reply that does not parse shows a generic error.
 */
package com.peltanix.userapp.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltanix.userapp.R;
import com.peltanix.userapp.model.LuckyItem;
import com.peltanix.userapp.utils.Functions;
import com.peltanix.userapp.utils.LatoBold;
import com.peltanix.userapp.utils.LatoNormal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Spin extends AppCompatActivity {
    protected ListView list;
    protected LatoNormal result;
    protected LatoBold spin;
    SharedPreferences prefs;
    /**
     * prizes and colors are read at the same index, so colors needs at least as many entries as
     * prizes, or onCreate throws.
     */
    final int[] prizes = {1, 2, 5, 10, 20, 50};
    final int[] colors = {0xFFFFCDD2, 0xFFC8E6C9, 0xFFBBDEFB, 0xFFFFF9C4, 0xFFE1BEE7, 0xFFFFE0B2};
    final ArrayList<LuckyItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_spin);
        initView();
        prefs = getSharedPreferences("peltanix", MODE_PRIVATE);
        for (int i = 0; i < prizes.length; i++) {
            LuckyItem item = new LuckyItem();
            // The prize 5, for example, becomes the label "5 ₹".
            item.topText = prizes[i] + " \u20b9";
            item.color = colors[i];
            items.add(item);
        }
        list.setAdapter(new ArrayAdapter<LuckyItem>(this, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_1 is a single TextView, so the cast holds; the superclass fills
                // it with toString(), and that text is replaced by topText just below.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).topText);
                row.setBackgroundColor(getItem(position).color);
                return row;
            }
        });
        spin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends its own request, and nothing here stops a second tap while one is
                // in flight.
                apicall();
            }
        });
    }

    private void apicall() {
        RequestQueue requestQueue = Functions.queue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://api.example/webservices/" + getString(R.string.spin_api),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Functions.checkVendor(Spin.this, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("success").equals("1")) {
                                // The prize text is shown as the server sends it and is not
                                // checked against the table above.
                                result.setText("You won " + jsonObject.getString("prize") + " \u20b9");
                                // Replaces any earlier stored bonus with the server's latest
                                // figure.
                                prefs.edit().putString("bonus", jsonObject.getString("bonus")).apply();
                            } else {
                                Toast.makeText(Spin.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Spin.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Spin.this, "Network error please try again", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", prefs.getString("mobilenumber", null));
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    private void initView() {
        list = findViewById(R.id.list);
        result = findViewById(R.id.result);
        spin = findViewById(R.id.spin);
    }
}
