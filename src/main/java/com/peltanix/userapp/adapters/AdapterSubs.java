/*
 * Lists channels from parallel lists keyed by vid, with an icon, name, subscriber count, a
 * Subscribe or Unsubscribe button and a share button on each row. Tapping the button runs subs,
 * which posts to the subscribe endpoint and sets that button's text from the reply's success
 * value. It then broadcasts that value as an in-package ACTION_MAIN intent. Each bound row keeps a
 * receiver for that intent, so the row with the matching vid updates its count, its text and the
 * issub list. This happens whether the broadcast came from this adapter or from AdapterResult.
 */
package com.peltanix.userapp.adapters;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltanix.userapp.R;
import com.peltanix.userapp.utils.Functions;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterSubs extends RecyclerView.Adapter<AdapterSubs.ViewHolder> {

    final Context context;
    final ArrayList<String> icon;
    /**
     * The receivers write back into issub, so the caller's list and later binds see the new state.
     */
    final ArrayList<String> name, subcount, issub, vid;

    public AdapterSubs(Context context, ArrayList<String> icon, ArrayList<String> name, ArrayList<String> subcount, ArrayList<String> issub, ArrayList<String> vid) {
        this.context = context;
        this.icon = icon;
        this.name = name;
        this.subcount = subcount;
        this.issub = issub;
        this.vid = vid;
    }

    @NonNull
    public AdapterSubs.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.subs, parent, false);
        return new AdapterSubs.ViewHolder(v);
    }

    ProgressDialog progressDialog;

    @Override
    public void onBindViewHolder(@NonNull AdapterSubs.ViewHolder holder, int position) {
        // Each bind registers a receiver for this holder's row and drops the one the holder had
        // for its previous row, so a recycled holder keeps no stale listener.
        BroadcastReceiver mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context c, Intent intent) {
                // Broadcasts for other channels are ignored; the match uses the position captured
                // when this receiver was registered.
                if (intent.getStringExtra("vid").equals(vid.get(position))) {


                    String success = intent.getStringExtra("success");
                    // Success "1" means subscribed: issub becomes "2" and the count is parsed back
                    // from the shown text, so "12 Subscribers" loses its suffix, becomes 12 and
                    // shows "13 Subscribers"; "2" does the reverse, and any other value changes
                    // nothing.
                    if (success.equals("1")) {
                        issub.set(position, "2");
                        holder.subaction.setText("Unsubscribe");
                        holder.count.setText((Integer.parseInt(holder.count.getText().toString().replace(" Subscribers", "")) + 1) + " Subscribers");
                    } else if (success.equals("2")) {
                        issub.set(position, "1");
                        holder.count.setText((Integer.parseInt(holder.count.getText().toString().replace(" Subscribers", "")) - 1) + " Subscribers");
                        holder.subaction.setText("Subscribe");

                    }
                }

            }
        };
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
        // The holder has a receiver only from an earlier bind; on its first bind this is null and
        // nothing is unregistered.
        if (holder.receiver != null) {
            context.unregisterReceiver(holder.receiver);
        }
        holder.receiver = mReceiver;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
        ContextCompat.registerReceiver(context, mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The logo drawable shows until the channel icon loads.
        Picasso.with(context).load("https://api.example/studio/" + icon.get(position)).placeholder(R.drawable.logo).into(holder.icon);
        holder.name.setText(name.get(position));
        holder.count.setText(subcount.get(position) + " Subscribers");
        // Only "2" sets Unsubscribe; other values show Subscribe.
        if (issub.get(position).equals("2")) {
            holder.subaction.setText("Unsubscribe");
        } else {
            holder.subaction.setText("Subscribe");
        }

        holder.subaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder's button is passed along so subs can set its text from the server's
                // reply.
                subs(vid.get(position), holder.subaction);
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The share text names the app and links to the channel by its name.
                intent.putExtra(Intent.EXTRA_TEXT, "Check the " + context.getString(R.string.app_name) + " channel from the link - https://share.example/ch/"+ name.get(position)  );
                context.startActivity(Intent.createChooser(intent, "Share via"));
            }
        });
    }


    public int getItemCount() {
        // The row count comes from vid; icon, name, subcount and issub need at least as many
        // entries.
        return vid.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final CircleImageView icon;
        final TextView name, count, subaction,share;
        /**
         * Receiver registered by this holder's latest bind, kept so the next bind can unregister
         * it; null until the first bind.
         */
        BroadcastReceiver receiver;

        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            name = view.findViewById(R.id.name);
            count = view.findViewById(R.id.count);
            subaction = view.findViewById(R.id.subaction);
            share=view.findViewById(R.id.share);


        }
    }

    /**
     * Shows a dialog that can't be cancelled, posts the request, and on a reply sets action's text
     * and broadcasts the result; action is the button of the row that was tapped.
     */
    private void subs(String vid, TextView action) {
        // Not cancellable; a failed request closes it with a message.
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Joining");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestQueue requestQueue = Functions.queue(context);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/webservices/" + context.getString(R.string.subscribe_api),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Functions.checkVendor(context,response);
                        Log.e("subsres", response);
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            BroadcastReceiver mReceiver = new BroadcastReceiver() {

                                @Override public void onReceive(Context context, Intent intent) {

                                }
                            };
                            // Tell the listed channels about the new subscription state
                            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
                            ContextCompat.registerReceiver(context, mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.setPackage(context.getPackageName());
                            i.putExtra("vid", vid);
                            i.putExtra("success", jsonObject.getString("success"));
                            context.sendBroadcast(i);
                            context.unregisterReceiver(mReceiver);
                            // The button text is set here straight from success, while the count
                            // and issub are left to the row's receiver reached by the broadcast;
                            // any other success value shows the reply's msg as a toast.
                            if (jsonObject.getString("success").equals("1")) {
                                action.setText("Unsubscribe");
                            } else if (jsonObject.getString("success").equals("2")) {
                                action.setText("Subscribe");
                            } else {
                                Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(context, "Network error please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("vid", vid);
                // Form fields for the POST: the channel id and the number saved under
                // "mobilenumber" in the "peltanix" preferences, which is null if it was never
                // saved.
                params.put("mobile", context.getSharedPreferences("peltanix", Context.MODE_PRIVATE).getString("mobilenumber", null));
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }
}
