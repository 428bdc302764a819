/*
 * RecyclerView adapter that binds one wallet entry per row from lists the caller hands in.
 */
package com.peltanix.userapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltanix.userapp.R;

import java.util.ArrayList;

/**
 * Wallet history rows. All six lists are parallel and amount sets the count. type "1" is a credit,
 * anything else a debit; date is shown as the server sends it; info is not shown.
 */
public class AdapterTransactions extends RecyclerView.Adapter<AdapterTransactions.ViewHolder> {
    final ArrayList<String> amount;
    final ArrayList<String> msg;
    final ArrayList<String> type;
    final ArrayList<String> info;
    final ArrayList<String> date;
    final ArrayList<String> closing;

    /**
     * The lists are stored by reference, so later changes by the caller show after a notify call;
     * each list needs at least amount.size() entries, or binding throws IndexOutOfBoundsException.
     */
    public AdapterTransactions(ArrayList<String> amount, ArrayList<String> msg, ArrayList<String> type, ArrayList<String> info, ArrayList<String> date, ArrayList<String> closing) {
        this.amount = amount;
        this.msg = msg;
        this.type = type;
        this.info = info;
        this.date = date;
        this.closing = closing;
    }

    @NonNull
    public AdapterTransactions.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.moneyview, parent, false);
        return new AdapterTransactions.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterTransactions.ViewHolder holder, int position) {
        // equalsIgnoreCase on "1" acts like equals, so "0", "2" or "" all show Debit.
        if (type.get(position).equalsIgnoreCase("1")) {
            holder.type.setText("Credit");
            holder.type.setTextColor(holder.itemView.getResources().getColor(android.R.color.holo_green_light));
        } else {
            holder.type.setText("Debit");
            holder.type.setTextColor(holder.itemView.getResources().getColor(android.R.color.holo_red_light));
        }
        holder.title.setText(msg.get(position));
        // Amount and closing balance get a rupee sign appended, so "50" shows as "50 ₹".
        holder.earning.setText(amount.get(position) + " ₹");
        holder.close.setText(closing.get(position) + " ₹");
        holder.time.setText(date.get(position));
    }

    public int getItemCount() {
        return amount.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binding only sets text and color.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected final TextView type;
        protected final TextView title;
        protected final TextView time;
        protected final TextView earning;
        protected final TextView close;

        public ViewHolder(View view) {
            super(view);
            type = view.findViewById(R.id.type);
            title = view.findViewById(R.id.title);
            time = view.findViewById(R.id.time);
            earning = view.findViewById(R.id.earning);
            close = view.findViewById(R.id.close);
        }
    }
}
