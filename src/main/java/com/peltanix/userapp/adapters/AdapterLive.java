/*
 * Binds tournament cards in a RecyclerView from eighteen parallel string lists, where every list
 * is read at the same adapter position. Each bound card shows the prizes, fee, type, version, map
 * and terms. It shows a channel row with a Subscribe or Share button when the vid is not "0", and
 * a details button that subscribes to a messaging topic and pops up the room id and password. A
 * three-dot menu opens a dialog whose two entries both launch RateMe for the card's vid. subs
 * posts a subscription request and sends the server's result out as a broadcast.
 */
package com.peltanix.userapp.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.peltanix.userapp.R;
import com.peltanix.userapp.activity.RateMe;
import com.peltanix.userapp.utils.Functions;
import com.peltanix.userapp.utils.LatoBold;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterLive extends RecyclerView.Adapter<AdapterLive.ViewHolder> {
    /**
     * Used for dialogs, Picasso loads, resources and starting activities; activities are started
     * with FLAG_ACTIVITY_NEW_TASK because this need not be an Activity context.
     */
    final Context context;
    /**
     * Its size alone sets the item count, so every other list must hold at least as many entries
     * or get(position) throws IndexOutOfBoundsException.
     */
    final ArrayList<String> title;
    final ArrayList<String> image;
    final ArrayList<String> type;
    final ArrayList<String> version;
    final ArrayList<String> win;
    final ArrayList<String> fee;
    final ArrayList<String> perkil;
    final ArrayList<String> id;
    final ArrayList<String> pass;
    final ArrayList<String> isjoin;
    final ArrayList<String> sn;
    /**
     * The constructor takes map as its fourth argument, right after type, while version comes
     * fifth.
     */
    final ArrayList<String> map;
    final ArrayList<String> terms;
    final ArrayList<String> icon;
    final ArrayList<String> name;
    final ArrayList<String> subcount;
    final ArrayList<String> issub;
    final ArrayList<String> vid;
    /**
     * Shared field that each subs call replaces with a new dialog, and that the request callbacks
     * dismiss.
     */
    ProgressDialog progressDialog;

    public AdapterLive(Context context, ArrayList<String> title, ArrayList<String> image, ArrayList<String> type, ArrayList<String> map, ArrayList<String> version, ArrayList<String> win, ArrayList<String> fee, ArrayList<String> perkill, ArrayList<String> id, ArrayList<String> pass, ArrayList<String> isjoin, ArrayList<String> sn, ArrayList<String> terms, ArrayList<String> icon, ArrayList<String> name, ArrayList<String> subcount, ArrayList<String> issub,ArrayList<String> vid) {
        this.context = context;
        this.title = title;
        this.image = image;
        this.type = type;
        this.version = version;
        this.win = win;
        this.fee = fee;
        // The constructor parameter perkill is stored in the field perkil.
        this.perkil = perkill;
        this.id = id;
        this.pass = pass;
        this.isjoin = isjoin;
        this.sn = sn;
        this.map = map;
        this.terms = terms;
        this.icon = icon;
        this.name = name;
        this.subcount = subcount;
        this.issub = issub;
        this.vid = vid;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.liveview, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                // Both menu entries, contact and rating, start RateMe with the same "id" extra set
                // to this card's vid.
                dialog.setContentView(R.layout.thee_menu);

                TextView contact = dialog.findViewById(R.id.contact);
                TextView rating = dialog.findViewById(R.id.rating);

                contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        context.startActivity(new Intent(context, RateMe.class)
                                .putExtra("id",vid.get(position))
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        dialog.dismiss();
                    }
                });

                rating.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        context.startActivity(new Intent(context, RateMe.class)
                                .putExtra("id",vid.get(position))
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        // vid "0" hides the channel row; any other string, for example "17", shows the icon, name
        // and subscriber count.
        if (!vid.get(position).equals("0")){
            holder.subs.setVisibility(View.VISIBLE);
            Picasso.with(context).load("https://backend.example/studio/"+icon.get(position)).placeholder(R.drawable.logo).into(holder.icon);
            holder.name.setText(name.get(position));
            holder.count.setText(subcount.get(position) + " Subscribers");
            // issub "2" shows a grey Share button; any other value shows an orange Subscribe
            // button.
            if (issub.get(position).equals("2")){
                holder.subaction.setText("Share");
                holder.subaction.setBackground(context.getResources().getDrawable(R.drawable.greybtn));
            } else {
                holder.subaction.setText("Subscribe");
                holder.subaction.setBackground(context.getResources().getDrawable(R.drawable.orangebtn));
            }
            holder.subaction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only issub "1" calls the subscribe endpoint; any other value builds a
                    // plain-text share of the channel name and opens the system chooser.
                    if (issub.get(position).equals("1")) {
                        // call subscribe api
                        subs(vid.get(position));
                    }else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, "Please subscribe my "+name.get(position)+" channel to join my amazing tournaments\n\n(click on link to visit channel page)\n http://channels.example/ch/"+name.get(position));
                        context.startActivity(Intent.createChooser(intent, "Share via"));
                    }
                }
            });
        }else {
            holder.subs.setVisibility(View.GONE);
        }

        // Unlike the channel icon above, the banner image is loaded without a placeholder.
        Picasso.with(context).load("https://backend.example/primary/"+image.get(position)).into(holder.image);
        holder.title2.setText(title.get(position));
        // The rupee sign is appended after each amount, so "50" shows as "50 ₹".
        holder.winprize.setText(win.get(position)+" \u20b9");
        holder.perkill.setText(perkil.get(position)+" \u20b9");
        holder.fee.setText(fee.get(position)+" \u20b9");
        holder.type.setText(type.get(position));
        holder.version.setText(version.get(position));
        holder.map.setText(map.get(position));
        holder.condition.setText(terms.get(position));

        // Compared case-insensitively, so "false" or "FALSE" hides the details button, while any
        // other value, including an empty string, shows it.
        if (isjoin.get(position).equalsIgnoreCase("false")) {
            holder.viewdetail.setVisibility(View.GONE);
        } else {
            holder.viewdetail.setVisibility(View.VISIBLE);
        }

        holder.viewdetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Firebase is initialized with this context before FirebaseMessaging is used, and
                // the topic name is the sn string for this card.
                FirebaseApp.initializeApp(context);
                FirebaseMessaging.getInstance().subscribeToTopic(sn.get(position));

                // A single-button alert shows the id and pass strings for this position; OK only
                // dismisses it.
                CFAlertDialog.Builder builder = new CFAlertDialog.Builder(context)
                        .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                        .setTitle("Your Tournament Room ID and Password")
                        .setMessage("Room id - "+id.get(position)+"\nPassword - "+pass.get(position))
                        .addButton("OK", -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.END, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();

            }
        });
    }

    @Override
    public int getItemCount() {
        return title.size();
    }

    /**
     * Holds the looked-up row views so binding avoids repeated findViewById calls; condition is
     * bound to the R.id.terms view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        final ImageView menu;
        final CircleImageView icon;
        final TextView name;
        final TextView count;
        final TextView subaction;
        protected final ImageView image;
        protected final LatoBold title2;
        protected final LatoBold winprize;
        protected final LatoBold perkill;
        protected final LatoBold fee;
        protected final LatoBold type;
        protected final LatoBold version;
        protected final LatoBold map;
        final TextView viewdetail;
        final TextView condition;
        final LinearLayout subs;

        /**
         * Every id must exist in the liveview layout, otherwise the matching field is null and
         * binding it throws.
         */
        public ViewHolder(View view) {
            super(view);

            menu = view.findViewById(R.id.menu);
            icon = view.findViewById(R.id.icon);
            name = view.findViewById(R.id.name);
            count = view.findViewById(R.id.count);
            subaction = view.findViewById(R.id.subaction);
            image = view.findViewById(R.id.image);
            title2 = view.findViewById(R.id.title2);
            winprize = view.findViewById(R.id.winprize);
            perkill = view.findViewById(R.id.perkill);
            fee = view.findViewById(R.id.fee);
            type = view.findViewById(R.id.type);
            version = view.findViewById(R.id.version);
            map = view.findViewById(R.id.map);
            viewdetail = view.findViewById(R.id.viewdetail);
            condition = view.findViewById(R.id.terms);
            subs = view.findViewById(R.id.subs);
        }
    }


    /**
     * Shows a non-cancelable progress dialog, then posts vid and the stored mobile number; the
     * dialog is closed only from one of the two callbacks.
     */
    private void subs(final String vid) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Joining");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestQueue requestQueue = Functions.queue(context);
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://backend.example/webservices/subscribe.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Functions.checkVendor(context,response);

                        // Dismissed before parsing, so the dialog closes even if the body is not
                        // valid JSON.
                        progressDialog.dismiss();

                        try {

                            // A response without a "success" key throws before anything is sent,
                            // so no broadcast goes out in that case.
                            JSONObject jsonObject = new JSONObject(response);

                                // broadcast the subscription result
                                BroadcastReceiver mReceiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                    }
                                };
                                // An empty receiver is registered for ACTION_MAIN around the send
                                // and unregistered right after sendBroadcast returns.
                                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
                                context.registerReceiver(mReceiver, intentFilter);
                                // The broadcast carries the channel vid and the server's "success"
                                // string as extras.
                                Intent i = new Intent(Intent.ACTION_MAIN);
                                i.putExtra("vid",vid);
                                i.putExtra("success",jsonObject.getString("success"));
                                context.sendBroadcast(i);
                                context.unregisterReceiver(mReceiver);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the dialog is closed without any message or
                        // broadcast.
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("vid",vid);

                // Read from the "peltanix" preferences; if "mobilenumber" was never stored, the
                // value is null.
                params.put("mobile", context.getSharedPreferences("peltanix",Context.MODE_PRIVATE).getString("mobilenumber",null));
                return params;
            }
        };

        // The arguments are an initial timeout of 0 milliseconds, followed by Volley's default
        // retry count and backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(postRequest);

    }
}
