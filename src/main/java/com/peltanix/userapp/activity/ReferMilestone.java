/*
 * Shows a fixed table of thirty referral milestones and the reward each one pays, numbered from 1.
 * onCreate fills two parallel lists in code, one entry per row, and hands them to MyListAdapter,
 * which pairs them by position. Nothing is loaded from the network. Rows change only by editing
 * the add calls here, and both lists must stay the same length.
 */
package com.peltanix.userapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.peltanix.userapp.R;

import java.util.ArrayList;

public class ReferMilestone extends AppCompatActivity {
    ListView listView;
    /**
     * Parallel to milestones: the reward at index i belongs to the milestone at index i.
     */
    final ArrayList<String> rewards = new ArrayList<>();
    final ArrayList<String> milestones = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_refer_milestone);
        initView();

        // Row order follows these calls. The first-deposit milestone is row 1, followed by match
        // counts rising in steps of 10 up to 100 and then in steps of 100 up to 2000.
        milestones.add("User deposit money first time");
        milestones.add("User play 10 Matches");
        milestones.add("User play 20 Matches");
        milestones.add("User play 30 Matches");
        milestones.add("User play 40 Matches");
        milestones.add("User play 50 Matches");
        milestones.add("User play 60 Matches");
        milestones.add("User play 70 Matches");
        milestones.add("User play 80 Matches");
        milestones.add("User play 90 Matches");
        milestones.add("User play 100 Matches");
        milestones.add("User play 200 Matches");
        milestones.add("User play 300 Matches");
        milestones.add("User play 400 Matches");
        milestones.add("User play 500 Matches");
        milestones.add("User play 600 Matches");
        milestones.add("User play 700 Matches");
        milestones.add("User play 800 Matches");
        milestones.add("User play 900 Matches");
        milestones.add("User play 1000 Matches");
        milestones.add("User play 1100 Matches");
        milestones.add("User play 1200 Matches");
        milestones.add("User play 1300 Matches");
        milestones.add("User play 1400 Matches");
        milestones.add("User play 1500 Matches");
        milestones.add("User play 1600 Matches");
        milestones.add("User play 1700 Matches");
        milestones.add("User play 1800 Matches");
        milestones.add("User play 1900 Matches");
        milestones.add("User play 2000 Matches");

        // The first reward pairs with the deposit milestone, and each remaining entry pairs with a
        // match-count milestone, for 30 in all, the same count as milestones.
        rewards.add("10% of deposit amount");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");
        rewards.add("5₹ of deposit cash");

        // Arguments go rewards first and milestones second, matching the constructor's order.
        MyListAdapter adapter=new MyListAdapter(this, rewards, milestones);
        listView.setAdapter(adapter);

    }

    private void initView() {
        listView=findViewById(R.id.list);
    }

    /**
     * ArrayAdapter over the milestone list, so the row count is the number of milestones. rewards
     * is indexed with the same position and must be at least as long.
     */
    public static class MyListAdapter extends ArrayAdapter<String> {
        private final Activity context;
        final ArrayList<String> milestones;
        final ArrayList<String> rewards;

        public MyListAdapter(Activity context, ArrayList<String> reward, ArrayList<String> milestone) {
            // The layout given to the superclass is not used for list rows, since getView below
            // inflates its own.
            super(context, R.layout.myrefs, milestone);
            this.context = context;
            this.milestones = milestone;
            this.rewards = reward;

        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            // A new row is inflated on each call with no parent, so the attach flag has no effect.
            View rowView = inflater.inflate(R.layout.ref_mile, null, true);
            TextView rank = rowView.findViewById(R.id.rank);
            // The reward text goes into the view with id pubg.
            TextView reward = rowView.findViewById(R.id.pubg);
            TextView milestone = rowView.findViewById(R.id.name);
            // Rank is 1-based: position 0 shows "1" and the last of the 30 rows shows "30".
            rank.setText("" + (position + 1));
            reward.setText(rewards.get(position));
            milestone.setText(milestones.get(position));
            return rowView;

        };
    }

}
