/*
 * Binds a list of tournament matches into RecyclerView rows and handles joining a match or
 * subscribing to its host channel from those rows. Each match is one index across the parallel
 * string lists passed to the constructor, and onBindViewHolder reads those lists at the row's
 * position. Tapping Join opens one or two caution dialogs whose confirm button stays locked for a
 * five-second countdown. It then splits the entry fee across the bonus, deposit and winning
 * balances stored in SharedPreferences and posts the split through join, whose reply writes new
 * balances back to the same preferences. subs posts a subscribe request and relabels the row's
 * button, and both requests share the prefs, joinurl and progressDialog fields set up by the
 * adapter.
 */
package com.peltanix.userapp.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltanix.userapp.Constant;
import com.peltanix.userapp.R;
import com.peltanix.userapp.activity.Detail;
import com.peltanix.userapp.activity.ProfileRules;
import com.peltanix.userapp.activity.Profiles;
import com.peltanix.userapp.activity.RateMe;
import com.peltanix.userapp.activity.Wallet;
import com.peltanix.userapp.utils.Functions;
import com.peltanix.userapp.utils.LatoBold;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterUpcoming extends RecyclerView.Adapter<AdapterUpcoming.ViewHolder> {
    final Context context;
    /**
     * Parallel lists: index i of each list describes match i. getItemCount uses only title's size,
     * so each list read during binding needs at least that many entries, or get(position) throws
     * IndexOutOfBoundsException. Every value is kept as a string, and the numeric ones (fee,
     * bonus, time) are parsed when a row is bound or a button is tapped.
     */
    final ArrayList<String> title, image, type, version, win, fee, perkil, isjoin, sn, map, time, joined, terms, rank,icon,name,subcount,issub,vid,maxplayer,bonus,isofficial;
    /**
     * Private preferences that hold the wallet balances as integer strings under "deposit",
     * "winning" and "bonus", plus "mobilenumber". The join flow reads them and the join reply
     * overwrites the balances.
     */
    SharedPreferences prefs;
    /**
     * Join endpoint made from a fixed base plus the join_api string resource. It is assigned with
     * prefs in onCreateViewHolder, which RecyclerView calls before any row is bound or clicked.
     */
    String joinurl;
    /**
     * Non-cancelable progress dialog shown while a join or subscribe request is in flight. Each
     * request creates a new one, and both the response and error listeners dismiss it.
     */
    ProgressDialog progressDialog;

    /**
     * Keeps references to the caller's lists rather than copies, so later edits by the caller show
     * up once the adapter is told to refresh. The perkill parameter is stored in the perkil field.
     */
    public AdapterUpcoming(final Context context, final ArrayList<String> title, final ArrayList<String> image, final ArrayList<String> type, final ArrayList<String> map, final ArrayList<String> version, final ArrayList<String> win, final ArrayList<String> fee, final ArrayList<String> perkill, final ArrayList<String> isjoin, final ArrayList<String> time, final ArrayList<String> joined, final ArrayList<String> sn, final ArrayList<String> terms, final ArrayList<String> rank,final ArrayList<String> icon ,final ArrayList<String> name,final ArrayList<String> subcount ,final ArrayList<String> issub ,final ArrayList<String> vid,final ArrayList<String> maxplayer,final ArrayList<String> bonus,final ArrayList<String> isofficial) {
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
        this.time = time;
        this.joined = joined;
        this.terms = terms;
        this.rank = rank;
        this.icon = icon;
        this.name = name;
        this.subcount = subcount;
        this.issub = issub;
        this.vid = vid;
        this.maxplayer = maxplayer;
        this.bonus = bonus;
        this.isofficial = isofficial;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Inflates the row layout without attaching it, because RecyclerView attaches the view
        // itself. prefs and joinurl are reassigned on every holder creation, with the same values
        // each time.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.upview, parent, false);
        prefs = context.getSharedPreferences("peltanix", Context.MODE_PRIVATE);
        joinurl = "https://backend.example/webservices/" + context.getString(R.string.join_api);
        return new ViewHolder(v);
    }

    /**
     * Balance snapshot taken when Join is tapped and read later by the Done button's handler. bal
     * is deposit plus winning, bonusbal is the bonus wallet, fees is the match fee, and bonusmatch
     * is the most bonus the match accepts. They are fields because the anonymous dialog listeners
     * run after the tap handler has returned.
     */
    int bal,bonusbal,fees,bonusmatch;
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

       // When vid is "0" the channel block (subs) is hidden. Otherwise it shows the channel icon,
       // name, subscriber count and a subscribe or share button.
       if(!vid.get(position).equals("0")){
           holder.subs.setVisibility(View.VISIBLE);
           // Loads the channel icon from the studio image path, showing the logo drawable until
           // the download finishes or if it fails.
           Picasso.with(context).load("https://backend.example/studio/"+icon.get(position)).placeholder(R.drawable.logo).into(holder.icon);
           Log.e("icon","https://backend.example/studio/"+icon.get(position));
        holder.name.setText(name.get(position));
        holder.count.setText(subcount.get(position)+" Subscribers");
        // issub "2" shows a grey Share button, and any other value shows an orange Subscribe
        // button.
        if(issub.get(position).equals("2")){
            holder.subaction.setText("Share");
            holder.subaction.setBackground(context.getResources().getDrawable(R.drawable.greybtn));
        } else {
            holder.subaction.setText("Subscribe");
            holder.subaction.setBackground(context.getResources().getDrawable(R.drawable.orangebtn));
        }

        holder.subaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only issub "1" posts through subs, which then relabels this same button from the
                // reply. Any other value, including "2", opens the share chooser with a text
                // invitation naming the channel.
                if(issub.get(position).equals("1")){
                    subs(vid.get(position),holder.subaction);
                }
                else{
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");

                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                            "Please subscribe my "+name.get(position)+" channel to join my amazing tournaments\n\n" + "(click on link to visit channel page)\n http://share.backend.example/ch/"+name.get(position));
                    // createChooser makes the system show the app picker every time instead of
                    // reusing a remembered default.
                    context.startActivity(Intent.createChooser(sendIntent, "Share via"));
                }
            }
        });
       }
        else{
           holder.subs.setVisibility(View.GONE);
         }

       // bonus must hold an integer string, because parseInt throws NumberFormatException
       // otherwise. A positive value shows a note with how much of the bonus wallet this match
       // accepts. Zero or a negative value hides the note, and the else branch is needed so a
       // recycled row does not keep an earlier row's note.
       if(Integer.parseInt(bonus.get(position))>0){
           holder.bonus.setText("You can use "+bonus.get(position)+" ₹ from bonus wallet !");
           holder.bonus_view.setVisibility(View.VISIBLE);
       } else {
           holder.bonus_view.setVisibility(View.GONE);
       }


            // Loads the match banner from the primary image path into the row's image view.
            Picasso.with(context).load("https://backend.example/primary/" + image.get(position)).into(holder.image);

        holder.title2.setText(title.get(position));
        holder.winprize.setText(win.get(position) + " ₹");
        holder.perkill.setText(perkil.get(position) + " ₹");
        holder.fee.setText(fee.get(position) + " ₹");
        holder.type.setText(type.get(position));
        holder.version.setText(version.get(position));
        holder.map.setText(map.get(position));
        // time holds epoch seconds as a string. getDate scales it to milliseconds and formats it
        // for display.
        holder.time.setText("" + getDate(Long.parseLong(time.get(position))));
        // Shows filled slots against capacity, for example "37/100" when joined is 37 and
        // maxplayer is 100.
        holder.joined.setText(joined.get(position)+"/"+maxplayer.get(position));
        holder.rank.setText(rank.get(position));
        holder.condition.setText(terms.get(position));

        // Overflow menu: a cancelable dialog with no title and two entries, both of which start
        // RateMe with the channel id. FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when
        // context is not an Activity.
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.thee_menu);
                TextView contact = dialog.findViewById(R.id.contact);
                TextView rating = dialog.findViewById(R.id.rating);


                contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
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

        // Join / View Details button. isjoin "false" runs the join flow below, and any other value
        // opens Detail for the match's sn, the same as tapping the row body.
        holder.viewdetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isjoin.get(position).equals("false")) {
                    // An isofficial value other than "0" first shows the host-risk warning. Its
                    // trust button then opens the same rules dialog that the "0" branch shows
                    // directly.
                    if(!isofficial.get(position).equals("0")) {

                        // Balances are captured at tap time, before any dialog opens. The wallet
                        // keys must already hold integer strings: a missing key returns null, and
                        // parseInt(null) throws NumberFormatException.
                        bal = Integer.parseInt(prefs.getString("deposit", null)) + Integer.parseInt(prefs.getString("winning", null));
                        bonusbal = Integer.parseInt(prefs.getString("bonus", null));
                        fees = Integer.parseInt(fee.get(position));
                        bonusmatch = Integer.parseInt(bonus.get(position));
                        // Warning dialog. The neutral button opens RateMe to contact the host, the
                        // negative button opens RateMe to check ratings, and the positive button
                        // (enabled after the countdown) dismisses it and opens the rules dialog.
                        AlertDialog alertDialog = new AlertDialog.Builder(context)
                                .setTitle("Caution")
                                .setIcon(R.drawable.ic_info_outline)
                                .setMessage("This Match Host By An Unofficial Channel join this match match on your own Risk ,peltanix will not Responsible for any cheating or scam  done by this Channel we Suggest contact host before Joining and check Channel Ratings")
                                .setNeutralButton("Contact Host", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        context.startActivity(new Intent(context, RateMe.class).putExtra("id",vid.get(position)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setPositiveButton("I have Trust on Host", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss() ;
                                        // Second step, identical to the official-match rules
                                        // dialog. Neutral opens Detail for the match, negative
                                        // opens ProfileRules, and positive (after its own
                                        // countdown) runs the fee split and join.
                                        AlertDialog alertDialog = new AlertDialog.Builder(context)
                                                .setTitle("Caution")
                                                .setIcon(R.drawable.ic_info_outline)
                                                .setMessage("Read Following Details Carefully Before Joining Match\n" +
                                                        "(Rules are different for every match )\n\n" +
                                                        "1.Complete match Details\n2.Complete Match Rules\n3.Complete Game Profile Rules")
                                                .setNeutralButton("View Match Details and Rules", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            dialogInterface.dismiss();
                                                            Intent in = new Intent(context, Detail.class);
                                                            in.putExtra("sn", sn.get(position));
                                                            context.startActivity(in);
                                                        }
                                                })
                                                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {


                                                    dialogInterface.dismiss();

                                                    // Two-stage balance check. First, deposit plus
                                                    // winning plus bonus must cover the fee. Then fed,
                                                    // the fee minus the bonus usable here (the smaller
                                                    // of bonus wallet and match cap), must fit within
                                                    // deposit plus winning. Example: deposit 30, winning
                                                    // 50, bonus 20, fee 40, cap 10 gives 100 >= 40, then
                                                    // fed = 40 - 10 = 30 <= 80, so the join proceeds.
                                                    if (bal + bonusbal >= fees) {

                                                        int fed=fees;
                                                        // Bonus counts only when both the bonus wallet and
                                                        // the match cap are positive. With either at zero,
                                                        // fed stays the full fee and must be paid from
                                                        // deposit and winning.
                                                        if (bonusbal > 0 && bonusmatch>0) {

                                                            int bonusused=Math.min(bonusbal,bonusmatch);
                                                            fed=fees-bonusused;
                                                            Log.e("fed",""+fed);
                                                        }
                                                        if (fed <= bal)
                                                        {

                                                            String spendBonus = "0";
                                                            String spendDeposit;
                                                            String spendWinning = "0";

                                                            int feesused = fees;


                                                            // Recomputes the bonus share as the smaller of bonus
                                                            // wallet and match cap; when they are equal,
                                                            // bonusbal is taken, which is the same amount.
                                                            // feesused is what remains to pay in cash. With
                                                            // bonus 20 and cap 10: spendBonus is "10" and
                                                            // feesused is 30.
                                                            if (bonusbal > 0 && bonusmatch>0) {
                                                                if (bonusbal > bonusmatch) {
                                                                    spendBonus = "" + bonusmatch;
                                                                } else {
                                                                    spendBonus = "" + bonusbal;
                                                                }
                                                                feesused = fees - Integer.parseInt(spendBonus);

                                                            } else {
                                                                spendBonus = "0";
                                                            }

                                                            // Cash comes from deposit first, and winnings cover
                                                            // only the rest. Deposit 30 against feesused 30
                                                            // gives deposit "30" and winning "0". Deposit 10
                                                            // gives deposit "10" and winning "20". Deposit is
                                                            // reread from prefs here instead of being taken from
                                                            // bal.
                                                            if (Integer.parseInt(prefs.getString("deposit", null)) >= feesused) {
                                                                spendDeposit = "" + feesused;
                                                            } else {
                                                                spendDeposit = prefs.getString("deposit", null);
                                                                spendWinning = "" + (feesused - Integer.parseInt(prefs.getString("deposit", null)));
                                                            }
                                                            // Sends the three amounts as strings with the match
                                                            // sn. The balances stored afterwards come from the
                                                            // server's reply in join, not from this split.
                                                            join(spendBonus, spendDeposit, spendWinning, sn.get(position));
                                                            Log.e("spendBonus", "" + spendBonus);
                                                            Log.e("spendDeposit", "" + spendDeposit);
                                                            Log.e("spendWinning", "" + spendWinning);

                                                        } else {
                                                            Toast.makeText(context, "You don't have enough balance in your account", Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        Toast.makeText(context, "You don't have enough balance in your account", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            })
                                            .setNegativeButton("View Game Profile Rules", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                        Intent in = new Intent(context, ProfileRules.class);
                                                        context.startActivity(in);
                                                    }
                                                })

                                                .create();


                                        // keep the positive button disabled for a few seconds with a countdown
                                        alertDialog.setOnShowListener(new DialogInterface.OnShowListener(){
                                            // Counts down for 5000 ms in 1000 ms ticks. onFinish
                                            // restores the button only if the dialog is still
                                            // showing, so a dismissed dialog's button is left
                                            // alone.
                                            private static final int AUTO_DISMISS_MILLIS = 5000;
                                            @Override
                                            public void onShow(final DialogInterface dialog) {
                                                // The original label ("Done") is captured before the
                                                // first tick rewrites it, so onFinish can put the
                                                // plain text back.
                                                final Button defaultButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                                                final CharSequence positiveButtonText = defaultButton.getText();
                                                new CountDownTimer(AUTO_DISMISS_MILLIS, 1000) {

                                                    @Override
                                                    public void onTick(long millisUntilFinished) {
                                                        // The button is disabled again on every tick, so it
                                                        // stays off until onFinish. Example: with 3400 ms
                                                        // left, toSeconds gives 3 and the label reads "Done
                                                        // (4)".
                                                        defaultButton.setEnabled(false);
                                                        defaultButton.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                                                        defaultButton.setText(String.format(Locale.getDefault(), "%s (%d)",
                                                                positiveButtonText,
                                                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1)); //add one so it never displays zero
                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        // A dialog dismissed before the five seconds end is
                                                        // skipped, so its button is not touched.
                                                        if (((AlertDialog) dialog).isShowing()) {
                                                            defaultButton.setText(positiveButtonText);
                                                            defaultButton.setEnabled(true);
                                                            defaultButton.setTextColor(context.getResources().getColor(android.R.color.black));
                                                        }
                                                    }
                                                }.start();
                                            }
                                        });
                                        // Shown only after the listener is attached, so the
                                        // countdown starts the moment the rules dialog appears.
                                        alertDialog.show();
                                    }
                                })  .setNegativeButton("Check Ratings", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Opens RateMe for the channel without dismissing the
                                        // warning, so the warning stays open beneath it.
                                        context.startActivity(new Intent(context, RateMe.class).putExtra("id",vid.get(position)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    }
                                }).create();


                        alertDialog.setOnShowListener(new DialogInterface.OnShowListener(){
                            private static final int AUTO_DISMISS_MILLIS = 5000;
                            @Override
                            public void onShow(final DialogInterface dialog) {
                                final Button defaultButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                                final CharSequence positiveButtonText = defaultButton.getText();
                                // Runs on the main thread's looper, so onTick and onFinish can
                                // update the button directly.
                                new CountDownTimer(AUTO_DISMISS_MILLIS, 1000) {

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        defaultButton.setEnabled(false);
                                        defaultButton.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                                        defaultButton.setText(String.format(Locale.getDefault(), "%s (%d)",
                                                positiveButtonText,
                                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1)); //add one so it never displays zero
                                    }

                                    @Override
                                    public void onFinish() {
                                        if (((AlertDialog) dialog).isShowing()) {
                                            defaultButton.setText(positiveButtonText);
                                            defaultButton.setEnabled(true);
                                            defaultButton.setTextColor(context.getResources().getColor(android.R.color.black));
                                        }
                                    }
                                }.start();
                            }
                        });
                        // Shown after the show listener is set, so onShow fires and starts the
                        // timer.
                        alertDialog.show();
                    }else {




                        // isofficial "0" path: takes the same balance snapshot, then goes straight
                        // to the rules dialog without the host warning.
                        bal = Integer.parseInt(prefs.getString("deposit", null)) + Integer.parseInt(prefs.getString("winning", null));
                        bonusbal = Integer.parseInt(prefs.getString("bonus", null));
                        fees = Integer.parseInt(fee.get(position));
                        bonusmatch=Integer.parseInt(bonus.get(position));

                        // Rules dialog. Neutral opens Detail for the match, negative opens
                        // ProfileRules, and positive runs the fee split and join once the
                        // countdown has re-enabled it.
                        AlertDialog alertDialog = new AlertDialog.Builder(context)
                                .setTitle("Caution")
                                .setIcon(R.drawable.ic_info_outline)
                                .setMessage("Read Following Details Carefully Before Joining Match\n" +
                                        "(Rules are different for every match )\n\n" +
                                        "1.Complete match Details\n2.Complete Match Rules\n3.Complete Game Profile Rules")
                                .setNeutralButton("View Match Details and Rules", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        Intent in = new Intent(context, Detail.class);
                                        in.putExtra("sn", sn.get(position));
                                        context.startActivity(in);
                                    }
                                })
                                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {


                                        dialogInterface.dismiss();

                                        // Same two-stage check as the warning path. Example where
                                        // the second stage fails: deposit 0, winning 5, bonus 50,
                                        // fee 40, cap 10 gives a total of 55 >= 40, but fed = 30 >
                                        // 5, so the toast appears even though the total covers the
                                        // fee.
                                        if (bal + bonusbal >= fees) {

                                            int fed=fees;
                                            if (bonusbal > 0 && bonusmatch>0) {

                                                int bonusused=Math.min(bonusbal,bonusmatch);
                                                fed=fees-bonusused;
                                                Log.e("fed",""+fed);
                                            }
                                            if (fed <= bal)
                                            {

                                                String spendBonus = "0";
                                                String spendDeposit;
                                                String spendWinning = "0";

                                                int feesused = fees;


                                                // The bonus share is the smaller of the bonus wallet
                                                // and the match cap. Example: bonus 4 with cap 10
                                                // gives spendBonus "4" and feesused 36 for a fee of
                                                // 40.
                                                if (bonusbal > 0 && bonusmatch>0) {
                                                    if (bonusbal > bonusmatch) {
                                                        spendBonus = "" + bonusmatch;
                                                    } else {
                                                        spendBonus = "" + bonusbal;
                                                    }
                                                    feesused = fees - Integer.parseInt(spendBonus);

                                                } else {
                                                    spendBonus = "0";
                                                }

                                                // Example: deposit 25 against feesused 36 sends
                                                // deposit "25" and winning "11"; deposit 50 sends
                                                // deposit "36" and winning "0".
                                                if (Integer.parseInt(prefs.getString("deposit", null)) >= feesused) {
                                                    spendDeposit = "" + feesused;
                                                } else {
                                                    spendDeposit = prefs.getString("deposit", null);
                                                    spendWinning = "" + (feesused - Integer.parseInt(prefs.getString("deposit", null)));
                                                }
                                                // join shows its own progress dialog and applies the
                                                // server's answer.
                                                join(spendBonus, spendDeposit, spendWinning, sn.get(position));
                                                Log.e("spendBonus", "" + spendBonus);
                                                Log.e("spendDeposit", "" + spendDeposit);
                                                Log.e("spendWinning", "" + spendWinning);

                                            } else {
                                                Toast.makeText(context, "You don't have enough balance in your account", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(context, "You don't have enough balance in your account", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }) .setNegativeButton("View Game Profile Rules", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        Intent in = new Intent(context, ProfileRules.class);
                                        context.startActivity(in);
                                    }
                                })
                                .create();


                        // Locks the rules dialog's "Done" button for five seconds, counting down
                        // in its label, then re-enables it if the dialog is still open.
                        alertDialog.setOnShowListener(new DialogInterface.OnShowListener(){
                            private static final int AUTO_DISMISS_MILLIS = 5000;
                            @Override
                            public void onShow(final DialogInterface dialog) {
                                final Button defaultButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                                final CharSequence positiveButtonText = defaultButton.getText();
                                // Ticks every second across 5000 ms; each tick disables the button
                                // and greys its label.
                                new CountDownTimer(AUTO_DISMISS_MILLIS, 1000) {

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        defaultButton.setEnabled(false);
                                        defaultButton.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                                        defaultButton.setText(String.format(Locale.getDefault(), "%s (%d)",
                                                positiveButtonText,
                                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1)); //add one so it never displays zero
                                    }

                                    @Override
                                    public void onFinish() {
                                        // Restores the original text and black color only while
                                        // the dialog is still visible.
                                        if (((AlertDialog) dialog).isShowing()) {
                                            defaultButton.setText(positiveButtonText);
                                            defaultButton.setEnabled(true);
                                            defaultButton.setTextColor(context.getResources().getColor(android.R.color.black));
                                        }
                                    }
                                }.start();
                            }
                        });
                    alertDialog.show();
                }
                } else {
                    // Already joined: skips every dialog and opens Detail for the match's sn.
                    Intent in = new Intent(context, Detail.class);
                    in.putExtra("sn", sn.get(position));
                    context.startActivity(in);
                }
            }
        });

        // The label follows the same isjoin test as the click handler, so "Join" appears exactly
        // when tapping runs the join flow.
        if (isjoin.get(position).equals("false")) {
            holder.viewdetail.setText("Join");
        } else {
            holder.viewdetail.setText("View Details");
        }

        // Tapping the card body always opens Detail for the match, whatever its join state.
        holder.upview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(context, Detail.class);
                in.putExtra("sn", sn.get(position));
                context.startActivity(in);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count comes from title alone, and the other lists are assumed to match its length.
        return title.size();
    }

    /**
     * Holds the row's views, looked up once when the holder is created so each bind only sets
     * values. viewdetail is the view with id join, condition is the view with id terms, and upview
     * is the one with id info_view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        /**
         * Overflow icon that opens the RateMe menu dialog.
         */
        final  ImageView menu;
        final RelativeLayout upview;
        final TextView bonus;
        protected final LinearLayout bonus_view;
        final CircleImageView icon;
        final TextView name;
        final TextView count,subaction;
        protected final ImageView image;
        protected final LatoBold title2;
        protected final LatoBold winprize;
        protected final LatoBold perkill;
        protected final LatoBold fee;
        protected final LatoBold type;
        protected final LatoBold rank;
        protected final LatoBold version;
        protected final LatoBold map;
        final TextView viewdetail,time;
        final TextView joined,condition;
        /**
         * Channel block that onBindViewHolder hides when vid is "0".
         */
        final LinearLayout subs;


        public ViewHolder(final View view) {
            super(view);
            menu = view.findViewById(R.id.menu);
            upview = view.findViewById(R.id.info_view);
            bonus = view.findViewById(R.id.bonus);
            bonus_view  = view.findViewById(R.id.bonus_view);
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
            rank = view.findViewById(R.id.rank);
            version = view.findViewById(R.id.version);
            map = view.findViewById(R.id.map);
            viewdetail = view.findViewById(R.id.join);
            time = view.findViewById(R.id.time);
            joined = view.findViewById(R.id.joined);
            condition = view.findViewById(R.id.terms);
            subs = view.findViewById(R.id.subs);
        }
    }

    /**
     * Posts a join for match idx with the bonus, deposit and winning amounts chosen by the fee
     * split, plus the stored mobile number. A non-cancelable progress dialog stays up until a
     * reply or an error arrives, and the reply's success field picks the outcome.
     */
    private void join(final String bonus, final String deposit, final String winning, final String idx) {

        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Joining");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Functions.queue supplies the request queue from context.
        RequestQueue requestQueue = Functions.queue(context);
        StringRequest postRequest = new StringRequest(Request.Method.POST, joinurl,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        Log.e("das", response);
                        progressDialog.dismiss();
                        Functions.checkVendor(context, response);

                        try {
                            final JSONObject jsonObject = new JSONObject(response);

                            // Code "1": sets Constant.checkJoin, replaces the stored deposit,
                            // winning and bonus with the server's values so the next Join tap
                            // snapshots the updated balances, then opens Detail for the match.
                            if (jsonObject.getString("success").equals("1")) {
                                Constant.checkJoin = true;

                                prefs.edit()
                                        .putString("deposit", jsonObject.getString("deposit"))
                                        .putString("winning", jsonObject.getString("winning"))
                                        .putString("bonus", jsonObject.getString("bonus"))
                                        .apply();

                                Intent in = new Intent(context, Detail.class);
                                in.putExtra("sn", idx);
                                context.startActivity(in);

                            } else if (jsonObject.getString("success").equals("2")) {
                                // Code "2": offers to open Profiles so the game profile can be
                                // completed. "Do it later" just closes the dialog.
                                new AlertDialog.Builder(context)
                                        .setTitle("Profile not complete")
                                        .setMessage("Please fill ur PUBGM details first in gamer profile")
                                        .setPositiveButton("Change now", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                context.startActivity(new Intent(context, Profiles.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                            }
                                        })
                                        .setNegativeButton("Do it later", null)
                                        .show();
                            } else if (jsonObject.getString("success").equals("3")) {
                                // Code "3": the server reports too little balance. Offers to open
                                // Wallet.
                                new AlertDialog.Builder(context)
                                        .setTitle("Not enough balance")
                                        .setMessage("You don't have enough balance in your wallet to join the match")
                                        .setPositiveButton("Add money", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                context.startActivity(new Intent(context, Wallet.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                            }
                                        })
                                        .setNegativeButton("Do it later", null)
                                        .show();
                            } else if (jsonObject.getString("success").equals("4")) {
                                // Code "4": shows the solo-match requirement with only an OK
                                // button.
                                new AlertDialog.Builder(context)
                                        .setTitle("Joining Error")
                                        .setMessage("Minimum 5 matches must be played in duo or Squad to play solo match")
                                        .setNegativeButton("OK", null)
                                        .show();
                            } else if (jsonObject.getString("msg").equals("You don't have required level for the match")) {
                                // Any other code: msg is compared exactly with the level text and,
                                // on a match, offers Profiles. Any other msg is shown as a long
                                // toast. A reply missing success or msg throws JSONException,
                                // which is caught and printed without any message to the user.
                                new AlertDialog.Builder(context)
                                        .setTitle("Minimum level required")
                                        .setMessage("You don't have required level for the match")
                                        .setPositiveButton("Update Level", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                context.startActivity(new Intent(context, Profiles.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                            }
                                        })
                                        .setNegativeButton("Do it later", null)
                                        .show();
                            } else
                                Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors only dismiss the progress dialog.
                        progressDialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", idx);
                params.put("mobile", prefs.getString("mobilenumber", null));
                params.put("bonus", bonus);
                params.put("deposit", deposit);
                params.put("winning", winning);

                return params;
            }
        };

        // Passes 0 as the initial timeout in milliseconds, with Volley's default retry count and
        // backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(postRequest);
    }

    /**
     * Posts a subscribe request for channel vid with the stored mobile number, then updates
     * textView from the reply: success "1" makes it a grey Unsubscribe button, "2" an orange
     * Subscribe button, and anything else shows msg in a short toast.
     */
    private void subs(final String vid, final TextView textView) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Joining");
        progressDialog.setCancelable(false);
        progressDialog.show();

        RequestQueue requestQueue = Functions.queue(context);
        // Endpoint is the same fixed base as joinurl plus the subscribe_api string resource.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/webservices/"+context.getString(R.string.subscribe_api),
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        Functions.checkVendor(context, response);
                        Log.e("subsres", response);
                        progressDialog.dismiss();


                        try {
                            final JSONObject jsonObject = new JSONObject(response);

                            BroadcastReceiver mReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {

                                }
                            };
                            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
                            context.registerReceiver(mReceiver, intentFilter);
                            // Broadcasts ACTION_MAIN carrying the channel id and the reply's
                            // success code, so receivers registered elsewhere in the app for that
                            // action can react to the change.
                            Intent i = new Intent (Intent.ACTION_MAIN);
                            i.putExtra("vid", vid);
                            i.putExtra("success", jsonObject.getString("success"));
                            context.sendBroadcast(i);
                            context.unregisterReceiver(mReceiver);

                            // Code "1" relabels the same button that started the request to a grey
                            // Unsubscribe. The issub list is not changed, so a later rebind shows
                            // the label from issub again.
                            if (jsonObject.getString("success").equals("1")) {

                                textView.setText("Unsubscribe");
                                textView.setBackground(context.getResources().getDrawable(R.drawable.greybtn));


                            } else if (jsonObject.getString("success").equals("2")) {
                                textView.setText("Subscribe");
                                textView.setBackground(context.getResources().getDrawable(R.drawable.orangebtn));
                            } else
                                Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On network or server error only the progress dialog is dismissed, and
                        // the button keeps its label.
                        progressDialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("vid", vid);
                // Form fields for the subscribe POST: the channel id and the mobile number from
                // prefs.
                params.put("mobile", prefs.getString("mobilenumber", null));


                return params;
            }
        };

        // Same retry policy as join: an initial timeout of 0 ms with Volley's default retry count
        // and backoff.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(postRequest);
    }

    /**
     * Takes epoch seconds and multiplies by 1000 because Calendar works in milliseconds, so 90
     * becomes 90000. The pattern gives day-month-year with a 12-hour clock and an AM/PM marker, in
     * the device's default time zone since Calendar.getInstance uses it.
     */
    private String getDate(final long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time * 1000);
        return DateFormat.format("dd-MM-yyyy hh:mm a", cal).toString();
    }
}
