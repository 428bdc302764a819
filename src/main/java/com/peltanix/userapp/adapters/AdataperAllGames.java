/*
 * Shows one card per game with a title, description and icon from parallel lists, with the title
 * list setting the row count. Tapping a card saves that game's id, name and icon in the "peltanix"
 * preferences, then starts MainActivity.
 */
package com.peltanix.userapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.peltanix.userapp.R;
import com.peltanix.userapp.activity.MainActivity;

import java.util.ArrayList;

public class AdataperAllGames extends RecyclerView.Adapter<AdataperAllGames.ViewHolder> {
    final Context context;
    final ArrayList<String> title;
    final ArrayList<String> desc;
    final ArrayList<String> icon;
    final ArrayList<String> id;
    final ArrayList<String> play;

    public AdataperAllGames(Context context, ArrayList<String> title, ArrayList<String> desc, ArrayList<String> icon, ArrayList<String> id,ArrayList<String> play) {
        this.context = context;
        this.title = title;
        this.desc = desc;
        this.icon = icon;
        this.id = id;
        this.play=play;
    }

    @NonNull
    public AdataperAllGames.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.allgames, parent, false);
        return new AdataperAllGames.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AdataperAllGames.ViewHolder holder, int position) {
        holder.title.setText(title.get(position));
        holder.desc.setText(desc.get(position));
        // Glide loads the icon file name under the fixed games icon path, asynchronously, into the
        // card.
        Glide.with(context).load("https://api.example/games/icons/" + icon.get(position)).into(holder.icon);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each apply saves whatever has been queued on this one editor so far, so after
                // the third call gid, gamename and gameicon all hold this row's values.
                SharedPreferences.Editor editor = context.getSharedPreferences("peltanix", Context.MODE_PRIVATE).edit();
                editor.putString("gid",id.get(position)).apply();
                editor.putString("gamename",title.get(position)).apply();
                editor.putString("gameicon",icon.get(position)).apply();

                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
                // Activity.
                context.startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        // A play value of "0" shows the soon tag; other values hide it, as cards are recycled.
        if (play.get(position).equals("0")){
            holder.soon.setVisibility(View.VISIBLE);
        }else{
            holder.soon.setVisibility(View.GONE);
        }
    }


    public int getItemCount() {
        // The row count comes from title; desc, icon, id and play need at least as many entries.
        return title.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected final TextView title;
        protected final TextView desc;
        protected final ImageView icon;
        protected final TextView soon;
        protected final CardView card;
        public ViewHolder(View view) {
            super(view);
            soon=view.findViewById(R.id.soon);
            icon = view.findViewById(R.id.icon);
            card = view.findViewById(R.id.card);
            title=view.findViewById(R.id.title);
            desc=view.findViewById(R.id.desc);
        }
    }
}
