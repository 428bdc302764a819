/*
 * Lists tournaments in a RecyclerView, binding each row from eight parallel string lists that the
 * caller fills in the same index order. A row shows date, fee, prize pool and joined count. It
 * swaps between a join panel and a play panel carrying the match status, depending on whether the
 * user joined, and shows a bonus-wallet note when the bonus is positive. Tapping a card opens
 * TournamentDetails for that row's mid; the date list sets the row count.
 */
package com.peltanix.userapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.peltanix.userapp.R;
import com.peltanix.userapp.activity.TournamentDetails;

import java.util.ArrayList;

public class AdataperTournaments extends RecyclerView.Adapter<AdataperTournaments.ViewHolder> {
    final Context context;
    final ArrayList<String> date;
    final ArrayList<String> pool;
    final ArrayList<String> joined;
    final ArrayList<String> isjoin;
    final ArrayList<String> status;
    final ArrayList<String> fee;
    final ArrayList<String> mid;
    final ArrayList<String> bonus;

    /**
     * Arguments come as date, pool, joined, fee, isjoin, mid, bonus, status, which differs from
     * the field order. Every argument is a string list, so a swapped pair compiles but shows wrong
     * data.
     */
    public AdataperTournaments(Context context, ArrayList<String> date, ArrayList<String> pool, ArrayList<String> joined, ArrayList<String> fee, ArrayList<String> isjoin, ArrayList<String> mid, ArrayList<String> bonus, ArrayList<String> status) {
        this.context = context;
        this.date = date;
        this.pool = pool;
        this.fee = fee;
        this.joined = joined;
        this.isjoin = isjoin;
        this.mid = mid;
        this.bonus = bonus;
        this.status = status;
    }

    @Override
    public AdataperTournaments.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tournaments, parent, false);
        return new AdataperTournaments.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AdataperTournaments.ViewHolder holder, final int position) {
        holder.date.setText(date.get(position));
        holder.fee.setText(fee.get(position));
        holder.pool.setText(pool.get(position));
        holder.joined.setText(joined.get(position));
        // The value "1" means joined: the join panel hides and the play panel shows with the
        // status text. Any other value shows the join panel instead and leaves play_text untouched
        // while its panel is hidden.
        if (isjoin.get(position).equals("1")){
            holder.join.setVisibility(View.GONE);
            holder.play_text.setText(status.get(position));
            holder.play.setVisibility(View.VISIBLE);
        }else{
            holder.join.setVisibility(View.VISIBLE);
            holder.play.setVisibility(View.GONE);
        }
        // The bonus must be an integer string. For example, "50" shows "You can use 50 ₹ from
        // bonus wallet !", while "0" or a negative value hides the note. A decimal or empty string
        // throws NumberFormatException.
        if (Integer.parseInt(bonus.get(position)) > 0){
                holder.bonus.setText("You can use "+bonus.get(position)+" \u20b9 from bonus wallet !");
                holder.bonus_view.setVisibility(View.VISIBLE);
        }else{
                holder.bonus_view.setVisibility(View.GONE);
        }
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run when the stored Context is not an
                // Activity, a launch Android otherwise rejects. TournamentDetails receives the
                // row's id under the "mid" extra.
                context.startActivity(new Intent(context, TournamentDetails.class).putExtra("mid",mid.get(position)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    @Override
    public int getItemCount() { return date.size(); }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected final TextView date;
        protected final TextView fee;
        protected final TextView bonus;
        protected final TextView pool;
        protected final TextView joined;
        protected final CardView card;
        protected final TextView play_text;

        final LinearLayout join;
        final LinearLayout play;
        final LinearLayout bonus_view;

        public ViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.date);
            pool = view.findViewById(R.id.pool);
            card = view.findViewById(R.id.card);
            joined = view.findViewById(R.id.joined);
            fee = view.findViewById(R.id.fee);
            play = view.findViewById(R.id.play);
            join = view.findViewById(R.id.join);
            bonus = view.findViewById(R.id.bonus);
            bonus_view = view.findViewById(R.id.bonus_view);
            play_text = view.findViewById(R.id.play_text);
        }
    }
}
