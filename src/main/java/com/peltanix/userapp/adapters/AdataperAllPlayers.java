/*
 * Shows a ranked player list from parallel name, point and isme lists, numbering rows in list
 * order and highlighting the current user's row.
 */
package com.peltanix.userapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltanix.userapp.R;

import java.util.ArrayList;

public class AdataperAllPlayers extends RecyclerView.Adapter<AdataperAllPlayers.ViewHolder> {
    final Context context;
    final ArrayList<String> name;
    final ArrayList<String> point;
    final ArrayList<String> isme;

    public AdataperAllPlayers(Context context, ArrayList<String> name, ArrayList<String> point, ArrayList<String> isme) {
        this.context = context;
        this.name = name;
        this.point = point;
        this.isme = isme;

    }

    @NonNull
    public AdataperAllPlayers.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.allplayers, parent, false);
        return new AdataperAllPlayers.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AdataperAllPlayers.ViewHolder holder, int position) {
        // The rank is the position plus one, so position 0 shows "1"; the lists must already be in
        // ranking order.
        holder.sn.setText((position + 1) + "");
        holder.name.setText(name.get(position));
        // Points are shown exactly as given, with no formatting.
        holder.point.setText(point.get(position));
        // Marks the current user's row green; other rows are cleared, as rows are recycled.
        if (isme.get(position).equals("1")) {
            holder.parent.setBackgroundColor(context.getResources().getColor(android.R.color.holo_green_light));
        } else {
            holder.parent.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
    }


    public int getItemCount() {
        // The row count comes from name; point and isme need at least as many entries.
        return name.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Row container whose background color marks the current user's row.
         */
        final LinearLayout parent;
        protected final TextView name;
        protected final TextView point;
        protected final TextView sn;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            point = view.findViewById(R.id.point);
            sn = view.findViewById(R.id.sn);
            parent = view.findViewById(R.id.parent);
        }
    }
}
