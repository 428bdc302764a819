/*
 * Lists the user's game profiles by joining two sources. A POST keyed by the stored mobile number
 * returns one profile object per game, and the cached "home" JSON in shared preferences lists the
 * games. Replies are indexed by "gid" and then walked in the order of the cached games, so each
 * row pairs a game's name and icon with its username, character id and level. Tapping a field
 * stores that game in preferences and opens the matching editor with the field's current value.
 */
package com.peltanix.userapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.peltanix.userapp.R;
import com.peltanix.userapp.utils.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profiles extends AppCompatActivity {
    protected ListView list;
    SharedPreferences prefs;
    /**
     * Parallel lists where index i of each describes the same game; name also backs the adapter,
     * so its size sets the row count.
     */
    final ArrayList<String> name = new ArrayList<>();
    final ArrayList<String> icon = new ArrayList<>();
    final ArrayList<String> id = new ArrayList<>();
    final ArrayList<String> username = new ArrayList<>();
    final ArrayList<String> cid = new ArrayList<>();
    final ArrayList<String> level = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_profiles);
        initView();
        // Must be set before apicall, because getParams and onResponse both read it.
        prefs = getSharedPreferences("peltanix", MODE_PRIVATE);
        apicall();
    }

    private void initView() {
        list = findViewById(R.id.list);
    }

    private void apicall() {
        RequestQueue requestQueue = Functions.queue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/webservices/" + getString(R.string.gameprofile_api),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Maps gid to its profile object so the join below is a lookup and not
                            // a nested scan; when a gid repeats, the last entry wins.
                            JSONObject profile = new JSONObject();
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                profile.put(jsonArray.getJSONObject(i).getString("gid"), jsonArray.getJSONObject(i));
                            }
                            // Rows follow the cached games list, not the server's order, so a
                            // server profile for a game that is not in that list is never shown.
                            JSONArray games = new JSONObject(prefs.getString("home", null)).getJSONArray("games");
                            for (int i = 0; i < games.length(); i++) {
                                JSONObject game = games.getJSONObject(i);
                                // getJSONObject throws when a game has no profile entry. The catch
                                // then ends the loop, no adapter is set, and the lists keep the
                                // rows added so far.
                                JSONObject values = profile.getJSONObject(game.getString("id"));
                                name.add(game.getString("name"));
                                icon.add(game.getString("icon"));
                                id.add(game.getString("id"));
                                username.add(values.getString("username"));
                                cid.add(values.getString("cid"));
                                level.add(values.getString("level"));
                            }
                            // The adapter is set only after every list is filled, so getView never
                            // reads past the end of a shorter list.
                            list.setAdapter(new MyListAdapter());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Profiles.this, "Network error please try again", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // If no mobile number was stored, the parameter value is null.
                params.put("mobile", prefs.getString("mobilenumber", null));
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    // Sets the game the editors read from pref gid, as the games list does, then opens the editor.
    private void open(Class<?> editor, int position, String data) {
        prefs.edit().putString("gid", id.get(position)).putString("gamename", name.get(position))
                .putString("gameicon", icon.get(position)).apply();
        // apply() updates the in-memory preferences at once, so the editor sees the new gid even
        // before the disk write ends; the editor also gets name, image and the current value as
        // extras.
        startActivity(new Intent(this, editor).putExtra("name", name.get(position))
                .putExtra("image", icon.get(position)).putExtra("data", data));
    }

    public class MyListAdapter extends ArrayAdapter<String> {
        public MyListAdapter() {
            // Passing name makes the adapter's count equal name.size().
            super(Profiles.this, R.layout.profileview, name);
        }

        @Override
        @NonNull
        public View getView(final int position, View view, @NonNull ViewGroup parent) {
            // A fresh row is inflated on every call, and the recycled view passed in is not used.
            View rowView = getLayoutInflater().inflate(R.layout.profileview, null, true);
            TextView title = rowView.findViewById(R.id.title);
            TextView user = rowView.findViewById(R.id.username);
            TextView character = rowView.findViewById(R.id.cid);
            TextView rank = rowView.findViewById(R.id.level);
            title.setText(name.get(position));
            user.setText("Game username : " + username.get(position));
            character.setText("Character id : " + cid.get(position));
            rank.setText("Level : " + level.get(position));
            // Each field opens its own editor with that field's value; the listeners capture this
            // row's position.
            user.setOnClickListener(v -> open(Username.class, position, username.get(position)));
            character.setOnClickListener(v -> open(Charachter.class, position, cid.get(position)));
            rank.setOnClickListener(v -> open(Rank.class, position, level.get(position)));
            return rowView;
        }
    }
}
