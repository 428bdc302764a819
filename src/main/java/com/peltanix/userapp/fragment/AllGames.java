/*
 * Builds the games list from cached data rather than a network call. It reads the JSON stored
 * under "home" in the "peltanix" preferences and copies each entry of its "games" array into five
 * parallel string lists. Those lists go to AdataperAllGames, shown in a single-column
 * RecyclerView. The cache is read only when the view is created, so a later change to "home" shows
 * only when the view is created again.
 */
package com.peltanix.userapp.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltanix.userapp.R;
import com.peltanix.userapp.adapters.AdataperAllGames;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllGames extends Fragment {
    protected RecyclerView recycler;
    SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_allgames, container, false);
        initView(view);
        prefs = getActivity().getSharedPreferences("peltanix", Context.MODE_PRIVATE);

        ArrayList<String> title = new ArrayList<>();
        ArrayList<String> desc = new ArrayList<>();
        ArrayList<String> icon = new ArrayList<>();
        ArrayList<String> id = new ArrayList<>();
        ArrayList<String> play = new ArrayList<>();

        JSONArray games = null;
        try {
            // Expects "home" to hold an object with a "games" array whose entries each have name,
            // icon, id, description and playable as strings.
            games = new JSONObject(prefs.getString("home", null)).getJSONArray("games");
            Log.e("e", games.toString());
            for (int i = 0; i < games.length(); i++) {
                JSONObject jsonObject1 = games.getJSONObject(i);
                title.add(jsonObject1.getString("name"));
                icon.add(jsonObject1.getString("icon"));
                id.add(jsonObject1.getString("id"));
                desc.add(jsonObject1.getString("description"));
                play.add(jsonObject1.getString("playable"));
            }

        } catch (JSONException e) {
            // On a JSONException parsing stops; entries added before it stay in the lists, and the
            // adapter is still built and shown with them.
            e.printStackTrace();
        }

        AdataperAllGames adapter = new AdataperAllGames(getActivity(), title, desc, icon, id, play);
        // A span count of 1 makes the grid a single vertical column.
        GridLayoutManager gridLayoutManagercate = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(gridLayoutManagercate);
        recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        return view;
    }

    private void initView(View rootView) {
        recycler = rootView.findViewById(R.id.recycler);
    }
}
