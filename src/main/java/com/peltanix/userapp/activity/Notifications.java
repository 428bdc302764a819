/*
 * Lists notices stored locally, with no network call. onCreate reads the JSON saved under "home"
 * in the "peltanix" preferences and takes its "notice" array. It feeds the text, time and link of
 * each entry, plus an isnew flag, to AdataperNotifications in a single-column vertical
 * RecyclerView.
 */
package com.peltanix.userapp.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltanix.userapp.R;
import com.peltanix.userapp.adapters.AdataperNotifications;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notifications extends AppCompatActivity {
    protected RecyclerView recycler;
    SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_notifications);

        initView();

        prefs = getSharedPreferences("peltanix", MODE_PRIVATE);

        ArrayList<String> text = new ArrayList<>();
        ArrayList<String> time = new ArrayList<>();
        ArrayList<String> link = new ArrayList<>();
        ArrayList<String> isnew = new ArrayList<>();

        // On JSONException the adapter is still built below from whatever rows were added before
        // the failure, possibly none.
        try {
            JSONObject jsonObject =new JSONObject(prefs.getString("home",null));
            JSONArray jsonArray = jsonObject.getJSONArray("notice");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                text.add(jsonObject1.getString("text"));
                time.add(jsonObject1.getString("time"));
                link.add(jsonObject1.getString("link"));
                // Every entry gets the same flag "1" rather than a value read from the JSON.
                isnew.add("1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



        AdataperNotifications adapter = new AdataperNotifications(Notifications.this, text,time,link,isnew);
        // One span in vertical orientation makes the grid behave as a plain vertical list.
        GridLayoutManager gridLayoutManagercate = new GridLayoutManager(Notifications.this, 1, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(gridLayoutManagercate);
        recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        recycler = findViewById(R.id.recycler);
    }
}
