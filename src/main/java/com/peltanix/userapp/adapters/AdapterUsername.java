/*
 * RecyclerView adapter that binds one player per row from two lists the caller hands in, and shows
 * the animated rainbow badge only for players with a low title number.
 */
package com.peltanix.userapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hanks.htextview.rainbow.RainbowTextView;
import com.peltanix.userapp.R;

import java.util.ArrayList;

/**
 * Player names of a match. names and titles are parallel; a title below 11 shows the earner badge.
 */
public class AdapterUsername extends RecyclerView.Adapter<AdapterUsername.ViewHolder> {
    final ArrayList<String> names;
    final ArrayList<String> titles;

    public AdapterUsername(ArrayList<String> names, ArrayList<String> titles) {
        this.names = names;
        this.titles = titles;
    }

    @NonNull
    public AdapterUsername.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nameview, parent, false);
        return new AdapterUsername.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterUsername.ViewHolder holder, int position) {
        holder.name.setText(names.get(position));
        // Each title must be integer text: "3" shows the badge ending in "#3", "11" or "25" hides
        // it, and a non-numeric title throws NumberFormatException during binding.
        if (Integer.parseInt(titles.get(position)) < 11) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.animateText("PUBGM Earner#" + titles.get(position));
        } else {
            // Setting GONE also resets rows recycled from a badge row, so a badge does not carry
            // over to a player without one.
            holder.title.setVisibility(View.GONE);
        }
    }

    public int getItemCount() {
        return names.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected final TextView name;
        protected final RainbowTextView title;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.playerlist);
            title = view.findViewById(R.id.title);
        }
    }
}
