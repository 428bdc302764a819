/*
 * Shows notifications in a RecyclerView, one row per index across four parallel string lists from
 * the caller. Each row shows its message and time, marks a row with a dot when its flag is "1",
 * and, when its link is non-empty, makes the card open that link with an ACTION_VIEW intent. The
 * text list sets the row count, so the other three lists must be at least as long.
 */
package com.peltanix.userapp.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.peltanix.userapp.R;

import java.util.ArrayList;

public class AdataperNotifications extends RecyclerView.Adapter<AdataperNotifications.ViewHolder> {
    final Context context;
    final ArrayList<String> text;
    final ArrayList<String> isnew;
    final ArrayList<String> time;
    final ArrayList<String> link;

    /**
     * Arguments arrive as text, time, link, isnew, which is not the field order. The lists are
     * kept by reference, so the caller's later changes show once it notifies the adapter.
     */
    public AdataperNotifications(Context context, ArrayList<String> text, ArrayList<String> time, ArrayList<String> link, ArrayList<String> isnew) {
        this.context = context;
        this.isnew = isnew;
        this.text = text;
        this.time = time;
        this.link = link;
    }

    @Override
    public AdataperNotifications.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notifications, parent, false);
        return new AdataperNotifications.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AdataperNotifications.ViewHolder holder, final int position) {
        holder.text.setText(text.get(position));
        holder.time.setText(time.get(position));
        // Both branches set the indicator's visibility and the card listener because RecyclerView
        // reuses holders. Without clearing the listener, a recycled card from a linked row would
        // keep opening that row's link. An empty link string hides the click indicator.
        if (link.get(position).equals("")){
            holder.click.setVisibility(View.GONE);
            holder.card.setOnClickListener(null);
        }else{
            holder.click.setVisibility(View.VISIBLE);
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(link.get(position)));
                        context.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Your device does not have any supported application to open this", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // Only the exact string "1" shows the dot; "0", "" or any other value hides it, which also
        // resets a reused holder.
        if (isnew.get(position).equals("1")){
            holder.newDot.setVisibility(View.VISIBLE);
        }else{
            holder.newDot.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() { return text.size(); }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected final TextView time;
        protected final TextView text;

        final LinearLayout click;
        final View newDot;
        final CardView card;

        public ViewHolder(View view) {
            super(view);
            time = view.findViewById(R.id.time);
            text = view.findViewById(R.id.msg);
            click = view.findViewById(R.id.click);
            card = view.findViewById(R.id.card);
            newDot = view.findViewById(R.id.newnot);
        }
    }
}
