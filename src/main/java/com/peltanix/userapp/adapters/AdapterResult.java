/*
 * Binds tournament result rows from parallel string lists that are all read at the same adapter
 * position, with the title list setting the row count. Each bind loads the banner, fills the
 * prize, fee, type, version and map text, and shows the join state. It also wires the row's
 * buttons: the menu dialog opens RateMe with the row's vid, and view-detail opens ResultDetail
 * with its sn. An optional channel strip either posts a subscription through subs or opens a share
 * chooser. subs sends the server's reply as an in-package ACTION_MAIN broadcast, which AdapterSubs
 * rows listen for to update their own counts.
 */
package com.peltanix.userapp.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.peltanix.userapp.activity.RateMe;
import com.peltanix.userapp.activity.ResultDetail;
import com.peltanix.userapp.utils.Functions;
import com.peltanix.userapp.utils.LatoBold;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterResult extends RecyclerView.Adapter<AdapterResult.ViewHolder> {
    final Context context;
    final ArrayList<String> title;
    final ArrayList<String> image;
    final ArrayList<String> type;
    final ArrayList<String> version;
    final ArrayList<String> win;
    final ArrayList<String> fee;
    final ArrayList<String> perkil;
    final ArrayList<String> isjoin;
    final ArrayList<String> sn;
    final ArrayList<String> map;
    final ArrayList<String> status;
    final ArrayList<String> reason;
    final ArrayList<String> icon;
    final ArrayList<String> name;
    final ArrayList<String> subcount;
    /**
     * Subscription state per row as a string; on tap, "1" posts a subscription and every other
     * value shares the channel instead.
     */
    final ArrayList<String> issub;
    /**
     * Channel id per row; "0" means the row has no channel strip, and any other value is sent as
     * the id extra to RateMe and as the vid request parameter.
     */
    final ArrayList<String> vid;

    /**
     * Keeps the caller's lists by reference rather than copying them, so the caller's edits show
     * on the next bind; every list needs at least title.size() entries, or get(position) throws
     * IndexOutOfBoundsException.
     */
    public AdapterResult(Context context, ArrayList<String> title, ArrayList<String> image, ArrayList<String> type, ArrayList<String> map, ArrayList<String> version, ArrayList<String> win, ArrayList<String> fee, ArrayList<String> perkill, ArrayList<String> isjoin, ArrayList<String> sn, ArrayList<String> status, ArrayList<String> reason,ArrayList<String> icon,ArrayList<String> name,ArrayList<String> subcount,ArrayList<String> issub,ArrayList<String> vid) {
        this.context = context;
        this.title = title;
        this.image = image;
        this.type = type;
        this.version = version;
        this.win = win;
        this.fee = fee;
        this.perkil = perkill;
        this.isjoin = isjoin;
        this.sn = sn;
        this.map = map;
        this.status = status;
        this.reason = reason;
        this.icon=icon;
        this.name=name;
        this.subcount=subcount;
        this.issub=issub;
        this.vid=vid;
    }

    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false, so the RecyclerView, not the inflater, adds the row to the
        // parent.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rsview, parent, false);
        return new ViewHolder(v);
    }
    /**
     * Set by subs each time it runs, so the Volley callbacks, which run later on the main thread,
     * can dismiss the dialog shown for that request.
     */
    ProgressDialog progressDialog;
    /**
     * Rows are recycled, so each branch below sets its views both ways (share styling, the subs
     * strip, cancel text) rather than keep what a previous row left on the holder.
     */
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The banner's file name from the image list is appended to the fixed base URL, and
        // Picasso loads it asynchronously into the holder's image.
        Picasso.with(context).load("https://api.example/primary/" + image.get(position)).into(holder.image);
    // The listener captures this bind's position, so a tap acts on the row the holder showed when
    // it was last bound.
    holder.menu.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A fresh dialog is built from the thee_menu layout on every tap, with no title bar
            // and cancelable with back.
            Dialog dialog=new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.thee_menu);
            TextView contact=dialog.findViewById(R.id.contact);
            TextView rating=dialog.findViewById(R.id.rating);
            contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Both menu entries do the same thing: open RateMe with the row's vid as the
                    // "id" extra; FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context
                    // that is not an Activity.
                    context.startActivity(new Intent(context, RateMe.class).putExtra("id",vid.get(position)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    dialog.dismiss();
                }
            });
            rating.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    context.startActivity(new Intent(context, RateMe.class).putExtra("id",vid.get(position)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    });

// A vid of "0" hides the channel strip; any other vid, for example "17", shows it with the channel
// icon, name and a count such as "240 Subscribers".
if (!vid.get(position).equals("0")) {
holder.subs.setVisibility(View.VISIBLE);
// The logo drawable shows until the channel icon loads, and stays if the load fails.
Picasso.with(context).load("https://api.example/studio/" + icon.get(position)).placeholder(R.drawable.logo).into(holder.icon);
holder.name.setText(name.get(position));
holder.count.setText(subcount.get(position) + " Subscribers");
// Only issub "2" swaps the button to Share; other values show the layout's Subscribe.
if (issub.get(position).equals("2")) {
holder.subaction.setText("Share");
holder.subaction.setBackground(context.getResources().getDrawable(R.drawable.greybtn));
} else {
holder.subaction.setText("Subscribe");
holder.subaction.setBackground(context.getResources().getDrawable(R.drawable.orangebtn));
}

// Only issub "1" calls subs; any other value, including "2", builds a plain-text share message
// naming the channel and opens a chooser.
holder.subaction.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        if (issub.get(position).equals("1")) {
            subs(vid.get(position));
        }else{
            Intent intent=new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The channel name is appended to the share link as it is, with no URL encoding.
            intent.putExtra(Intent.EXTRA_TEXT, "Please subscribe my " + name.get(position) + " channel to join my amazing tournaments\n\n(click on link to visit channel page)\n https://share.example/ch/" + name.get(position));
            context.startActivity(Intent.createChooser(intent, "Share via"));
        }
    }
});
}else{
    holder.subs.setVisibility(View.GONE);
}
        holder.title2.setText(title.get(position));
        // Amounts are shown as the raw strings with a rupee suffix, e.g. win "50" becomes "50 ₹";
        // nothing is parsed as a number.
        holder.winprize.setText(win.get(position)+" ₹");
        holder.perkill.setText(perkil.get(position)+" ₹");

        holder.fee.setText(fee.get(position)+" ₹");
        holder.type.setText(type.get(position));
        holder.version.setText(version.get(position));
        holder.map.setText(map.get(position));
        holder.watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same fixed channel URL is opened for every row through ACTION_VIEW, which
                // hands it to whichever app handles that link.
                String url="https://youtube.com/examplechannel";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                context.startActivity(i);
            }
        });
        // Only "false", in any letter case, shows "not joined"; any other value, including "true"
        // or an empty string, shows "Joined".
        if (isjoin.get(position).equalsIgnoreCase("false")){
            holder.joinornot.setText("not joined");
        }
        else{
            holder.joinornot.setText("Joined");
        }
        // Opens ResultDetail with the row's sn as its only extra.
        holder.viewdetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 Intent in=new Intent(context, ResultDetail.class);
                 in.putExtra("sn",sn.get(position));
                context.startActivity(in);

            }
        });



        // A row counts as cancelled only when status is "1" and the title contains "(Cancelled)";
        // then the detail link is hidden and the reason is rendered as HTML into the cancel text.
        if ((status.get(position).equals("1") && title.get(position).contains("(Cancelled)"))){
            holder.viewdetail.setVisibility(View.GONE);
            // The two-argument fromHtml with FROM_HTML_MODE_COMPACT needs API 24 (N); older
            // devices use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.cancel.setText(Html.fromHtml(reason.get(position), Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.cancel.setText(Html.fromHtml(reason.get(position)));
            }
        }
        else{
            holder.viewdetail.setVisibility(View.VISIBLE);
            holder.cancel.setText("");
        }
    }

    /**
     * The row count comes from title alone; the other lists are read up to this size.
     */
    public int getItemCount() {
        return title.size();
    }

    /**
     * Caches the row views. The LatoBold fields need the layout to use that view type for those
     * ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView menu;
        final CircleImageView icon;
        final TextView name, count,subaction;
        /**
         * Channel strip container whose visibility onBindViewHolder toggles on the row's vid.
         */
        final LinearLayout subs;
        protected final ImageView image;
        protected final LatoBold title2;
        protected final LatoBold winprize;
        protected final LatoBold perkill;
        protected final LatoBold fee;
        protected final LatoBold type;
        protected final LatoBold version;
        protected final LatoBold map;
        final TextView joinornot;
        final TextView viewdetail;
        final TextView watch;
        final TextView cancel;

        public ViewHolder(View view) {
            super(view);
            menu=view.findViewById(R.id.menu);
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
            joinornot = view.findViewById(R.id.joinornot);
            viewdetail = view.findViewById(R.id.viewdetail);
            watch = view.findViewById(R.id.watch);
            this.cancel = view.findViewById(R.id.cancel);
            subs = view.findViewById(R.id.subs);
        }
    }
    /**
     * Posts a subscription for the given channel id and broadcasts the server's success value; it
     * sets no view of this adapter, so the strip's button keeps the text it was bound with.
     */
    private void subs(String vid) {

        // Not cancellable, so the user waits for a reply; a failed request closes it with a
        // message.
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Joining");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Functions.queue supplies the RequestQueue, and the endpoint path comes from the
        // subscribe_api string resource.
        RequestQueue requestQueue = Functions.queue(context);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/webservices/" + context.getString(R.string.subscribe_api),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Functions.checkVendor(context,response);
                        Log.e("subsres", response);
                        // The dialog is dismissed before parsing, so an unparsable reply still
                        // closes it; the JSONException is then only printed.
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
                            // The intent is limited to this app's package and carries vid plus the
                            // reply's success value; if success is missing, getString throws
                            // before anything is sent.
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.setPackage(context.getPackageName());
                            i.putExtra("vid", vid);
                            i.putExtra("success", jsonObject.getString("success"));
                            context.sendBroadcast(i);
                            context.unregisterReceiver(mReceiver);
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
                // Form fields for the POST: the channel id and the number saved under
                // "mobilenumber" in the "peltanix" preferences, which is null if it was never
                // saved.
                Map<String, String> params = new HashMap<String, String>();
                params.put("vid", vid);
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
