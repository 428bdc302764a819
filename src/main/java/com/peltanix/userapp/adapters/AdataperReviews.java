/*
 * Shows user reviews in a RecyclerView, one row per index across four parallel string lists: name,
 * review text, a profile picture loaded with Glide, and a star rating. The username list sets the
 * row count.
 */
package com.peltanix.userapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.peltanix.userapp.R;

import java.util.ArrayList;

public class AdataperReviews extends RecyclerView.Adapter<AdataperReviews.ViewHolder> {
    final Context context;
    final ArrayList<String> username;
    final ArrayList<String> profile_pic;
    final ArrayList<String> review;
    final ArrayList<String> rating;

    /**
     * Parameters come as profile_pic, username, review, rating; all four are string lists, so a
     * swapped pair still compiles but fills the wrong views.
     */
    public AdataperReviews(Context context, ArrayList<String> profile_pic, ArrayList<String> username, ArrayList<String> review, ArrayList<String> rating) {
        this.context = context;
        this.profile_pic = profile_pic;
        this.username = username;
        this.review = review;
        this.rating = rating;
    }

    @Override
    public AdataperReviews.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reviews, parent, false);
        return new AdataperReviews.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AdataperReviews.ViewHolder holder, final int position) {
        holder.title.setText(username.get(position));
        holder.desc.setText(review.get(position));
        // The stored picture value is appended to a fixed base URL, so it holds a path rather than
        // a full address. The user2 drawable shows while the image loads.
        Glide.with(context).load("https://app-host.example/" + profile_pic.get(position)).placeholder(R.drawable.user2).into(holder.icon);
        // The rating string is parsed as a float, e.g. "4.5" fills four and a half stars; a
        // non-numeric value throws NumberFormatException during binding.
        holder.rating.setRating(Float.parseFloat(rating.get(position)));
    }

    @Override
    public int getItemCount() { return username.size(); }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected final TextView title;
        protected final TextView desc;
        protected final ImageView icon;
        protected final RatingBar rating;

        public ViewHolder(View view) {
            super(view);
            rating = view.findViewById(R.id.rating);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            desc = view.findViewById(R.id.desc);
        }
    }
}
