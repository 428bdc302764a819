/*
 * Shows the user's wallet balances (deposit, winning, bonus and total) and runs three withdrawal
 * flows and an add-money flow. On create it paints balances cached in the "peltanix" preferences
 * and queues a POST to the balance endpoint. The reply overwrites those values and decides which
 * withdrawal options and payment-server buttons become visible. The Paytm, bank and UPI forms each
 * validate their fields and then call a method that posts to one shared withdraw endpoint with a
 * different "type" parameter; every successful reply rewrites the balances on screen and in
 * preferences. Two sliding panels, one for payment servers and one for withdrawals, are opened by
 * cards and closed one per Back press, while the allset flag ties onResume refreshes to a
 * completed balance fetch.
 */
package com.peltanix.userapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltanix.userapp.R;
import com.peltanix.userapp.utils.Functions;
import com.peltanix.userapp.utils.LatoBold;
import com.peltanix.userapp.utils.LatoNormal;
import com.peltanix.userapp.utils.ViewDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Wallet extends AppCompatActivity {

    /**
     * Balance views and their tap targets, all bound by initView, which onCreate calls right after
     * setContentView; every view field is null until then.
     */
    protected LatoBold total;
    protected CardView viewHistory;
    protected LatoNormal titleWin;
    protected LatoBold winning;
    protected CardView withdraw;
    protected LatoNormal titleDep;
    protected LatoBold deposit;
    protected CardView addmore;
    protected LatoNormal titlebON;
    protected LatoBold bonus;
    protected CardView referandearn;
    protected LinearLayout withdrawView;
    protected EditText paytm;
    protected EditText repaytm;
    protected EditText withmoney;
    protected ImageView exitWithdraw;

    /**
     * Balance endpoint, used by apicall with only the mobile number; its reply also carries the
     * flags that reveal withdrawal options and payment servers.
     */
    final String url = "https://api.example/webservices/wallet_balance.php";
    /**
     * Shared withdraw endpoint: withdraw, withdrawbank and withdrawupi all post here, and the
     * request is told apart only by its "type" parameter (paytm, bank or upi).
     */
    final String withurl = "https://api.example/webservices/wallet_withdraw.php";
    protected EditText addmoney;
    protected LatoBold server1;
    /**
     * Loading indicator used by apicall; it is recreated on every call and hidden in both the
     * success and the error listener.
     */
    ViewDialog dialog;
    protected LatoBold server2;
    protected LatoBold server3;
    protected LinearLayout server;
    protected RelativeLayout parent;
    /**
     * Handle on the private "peltanix" preferences, assigned in onCreate after initView; it holds
     * the cached balances and the "mobilenumber" sent with every request.
     */
    SharedPreferences prefs;
    protected CardView withdraw_paytm;
    /**
     * Shared by the three withdraw methods; each call replaces it, and the listener dismisses
     * whichever dialog the field holds when the reply arrives.
     */
    ProgressDialog progressDialog;
    protected EditText acc;
    protected EditText holder;
    protected EditText ifsc;
    protected EditText bank;
    protected EditText withbank;
    protected LatoBold submitbank;
    protected CardView withdrawtobank;
    protected EditText upi;
    protected EditText reupi;
    protected EditText withmoneyupi;
    protected LatoBold submitupi;
    protected CardView withdrawupi;
    protected ImageView back;
    protected ImageView winningInfo;
    protected ImageView depInfo;
    protected ImageView bonusInfo;
    /**
     * True only after apicall has parsed a complete balance reply; apicall clears it at the start,
     * so onResume skips a refresh while a fetch is in flight or after one has failed.
     */
    Boolean allset=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_wallet);
        // initView must run before any listener or setText below, because every view field is null
        // until it is bound.
        initView();
        prefs=getSharedPreferences("peltanix",MODE_PRIVATE);
        // The request is only queued here and its reply is delivered later on the main thread. The
        // cached values set below therefore appear first and are then overwritten by fresh ones;
        // with nothing cached, getString returns null and the views stay blank until the reply.
        apicall();
        deposit.setText(prefs.getString("deposit",null));
        winning.setText(prefs.getString("winning",null));
        bonus.setText(prefs.getString("bonus",null));
        total.setText(prefs.getString("total",null));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wallet.this.finish();
            }
        });
        viewHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Wallet.this,WalletHistory.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        // Bank validation is an else-if chain, so only the first failing field gets an error, and
        // withdrawbank runs only when every check passes. The request is sent directly, with no
        // confirmation or fee preview.
        submitbank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(acc.getText().toString().isEmpty()){
                    acc.setError("Enter account number");
                }else if(holder.getText().toString().isEmpty()){
                    holder.setError("Enter account holder name");
                }else if(ifsc.getText().toString().isEmpty()){
                    ifsc.setError("Enter IFSC");
                }else if(bank.getText().toString().isEmpty()) {
                    bank.setError("Enter bank name");
                }else if(withbank.getText().toString().isEmpty()){
                    withbank.setError("Enter withdraw amount");
                }else if(withbank.getText().toString().equals("0")){
                    withbank.setError("Amount must not be 0");
                }else if(!TextUtils.isDigitsOnly(withbank.getText().toString()) || withbank.length() > 9){
                    withbank.setError("Enter valid amount");
                }else if(Integer.parseInt(withbank.getText().toString()) < 20){
                    withbank.setError("Minimum withdraw amount is 20 INR");
                }else {
                    withdrawbank();
                }
            }
        });
        // Tapping the WINNING CASH title or the winningInfo icon below shows the same
        // non-cancelable explanation, which only the Okay button closes.
        titleWin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(Wallet.this);
                builder.setTitle("WINNING CASH");
                builder.setIcon(R.drawable.winning);
                builder.setMessage("Winning cash is the cash that you have won in "+getString(R.string.app_name)+" by playing tournaments and battles.\n\n You can use Winning cash with bonus and deposit cash to pay for tournaments and Battles.\n\n You can withdraw your Winning cash")
                        .setCancelable(false)
                        .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert=builder.create();
                alert.show();
            }
        });
        winningInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(Wallet.this);
                builder.setTitle("WINNING CASH");
                builder.setIcon(R.drawable.winning);
                builder.setMessage("Winning cash is the cash that you have won in "+getString(R.string.app_name)+" by playing tournaments and battles.\n\n You can use Winning cash with bonus and deposit cash to pay for tournaments and Battles.\n\n You can withdraw your Winning cash")
                        .setCancelable(false)
                        .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert=builder.create();
                alert.show();
            }
        });
        // Deposit explanation, again shown identically by the title and by the depInfo icon below.
        titleDep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(Wallet.this);
                builder.setTitle("DEPOSIT CASH");
                builder.setIcon(R.drawable.rupee);
                builder.setMessage("Deposit cash is the cash that you have added to your wallet.\n\n You can use Deposit cash with bonus and Winning cash to pay for tournaments and Battles.\n\n You cannot withdraw your Deposit cash")
                        .setCancelable(false)
                        .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert=builder.create();
                alert.show();
            }
        });
        depInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(Wallet.this);
                builder.setTitle("DEPOSIT CASH");
                builder.setIcon(R.drawable.rupee);
                builder.setMessage("Deposit cash is the cash that you have added to your wallet.\n\n You can use Deposit cash with bonus and Winning cash to pay for tournaments and Battles.\n\n You cannot withdraw your Deposit cash")
                        .setCancelable(false)
                        .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert=builder.create();
                alert.show();
            }
        });
        // Opens HomeScreen with the extra "refer" set to the string "true", not a boolean.
        referandearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Wallet.this,HomeScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("refer","true"));
            }
        });
        // Bonus explanation; the bonusInfo icon and the titlebON title below show the same text.
        bonusInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(Wallet.this);
                builder.setTitle("BONUS CASH");
                builder.setIcon(R.drawable.gfit_round);
                builder.setMessage("Bonus cash is the cash that you have won by referring and other bonus activities.\n\n You can use Bonus cash with Deposit cash and Winning cash to pay for tournaments and Battles.\n\n You cannot withdraw your Bonus cash")
                        .setCancelable(false)
                        .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert=builder.create();
                alert.show();
            }
        });
        titlebON.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(Wallet.this);
                builder.setTitle("BONUS CASH");
                builder.setIcon(R.drawable.gfit_round);
                builder.setMessage("Bonus cash is the cash that you have won by referring and other bonus activities.\n\n You can use Bonus cash with Deposit cash and Winning cash to pay for tournaments and Battles.\n\n You cannot withdraw your Bonus cash")
                        .setCancelable(false)
                        .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert=builder.create();
                alert.show();
            }
        });
        // The Paytm flow checks fields in a fixed order (number, amount, then confirmation) and
        // stops at the first failure. The number is tested only for a length of at least ten
        // characters, and the confirmation must equal it exactly as typed.
        withdraw_paytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(paytm.getText().toString().isEmpty()){
                    paytm.setError("Enter Paytm number");
                }else if(paytm.getText().toString().length()<10){
                    paytm.setError("Enter valid 10 digit PayTM number");
                }else if (withmoney.getText().toString().isEmpty()){
                    withmoney.setError("Enter withdraw money");
                }else if(!TextUtils.isDigitsOnly(withmoney.getText().toString()) || withmoney.length() > 9){
                    withmoney.setError("Enter valid amount");
                }else if(Integer.parseInt(withmoney.getText().toString()) < 20){
                    withmoney.setError("Minimum withdraw amount is 20 INR");
                }else if(repaytm.getText().toString().isEmpty()){
                    repaytm.setError("Confirm paytm number");
                } else if(!repaytm.getText().toString().equals(paytm.getText().toString())){
                    repaytm.setError("Paytm number mismatched");
                }else{
                    // Instead of sending at once, this flow shows a confirmation dialog built from
                    // the paytm layout that previews the fee; withdraw runs only from its confirm
                    // button, and cancel just dismisses it.
                    final Dialog dialog=new Dialog(Wallet.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.paytm);
                    TextView submit=dialog.findViewById(R.id.confirm);
                    TextView amount=dialog.findViewById(R.id.amount);
                    TextView charge=dialog.findViewById(R.id.charge);
                    TextView finalamount=dialog.findViewById(R.id.finalamount);
                    TextView cancel=dialog.findViewById(R.id.cancel);
                    // Parsing cannot throw here, because the checks above guaranteed digits only,
                    // at most nine of them, and a value of at least 20.
                    int money= Integer.parseInt(withmoney.getText().toString());
                    // The fee is 5 percent with integer division, so it rounds down: 20 gives
                    // 100/100 = 1 and a payout of 19, and 99 gives 495/100 = 4 and a payout of 95.
                    // These numbers are only displayed; the request still sends the full amount
                    // typed.
                    int chargeer=(money*5)/100;
                    int finalamounter=money-chargeer;
                    amount.setText(withmoney.getText().toString()+" ₹");
                    charge.setText("- "+chargeer+" ₹");
                    finalamount.setText(finalamounter+" ₹");
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The fee dialog is dismissed before withdraw shows its own progress dialog,
                    // so the two are never on screen together.
                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            withdraw();
                        }
                    });
                    dialog.show();
                }
            }
        });
        // UPI checks the amount before the address format, so a missing "@" is reported only once
        // the amount is valid. Containing "@" is the only format rule, and the confirmation must
        // equal the address exactly.
        submitupi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(upi.getText().toString().isEmpty()){
                    upi.setError("Enter UPI");
                } else if(withmoneyupi.getText().toString().isEmpty()){
                    withmoneyupi.setError("Enter withdraw money");
                }else if(!TextUtils.isDigitsOnly(withmoneyupi.getText().toString()) || withmoneyupi.length() > 9){
                    withmoneyupi.setError("Enter valid amount");
                }else if(Integer.parseInt(withmoneyupi.getText().toString()) < 20){
                    withmoneyupi.setError("Minimum withdraw amount is 20 INR");
                }else if(!upi.getText().toString().contains("@")){
                    upi.setError("Enter valid UPI");
                }else if(reupi.getText().toString().isEmpty()){
                    reupi.setError("Confirm UPI");
                }else if(!reupi.getText().toString().equals(upi.getText().toString())){
                    reupi.setError("UPI mismatched");
                }else{
                    withdrawupi();
                }
            }
        });
        // Opens the payment-server panel with a 400 ms slide from the bottom, or a fade before
        // Lollipop. beginDelayedTransition has to come before the visibility change so that the
        // change is captured and animated.
        addmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Transition transition;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    transition = new Slide(Gravity.BOTTOM);
                } else {
                    transition = new Fade();
                }
                transition.setDuration(400);
                transition.addTarget(R.id.server);
                TransitionManager.beginDelayedTransition(parent, transition);
                server.setVisibility(View.VISIBLE);
            }
        });
        // Opens the withdraw panel with the same 400 ms bottom slide, targeted at withdraw_view
        // only.
        withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Transition transition;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    transition = new Slide(Gravity.BOTTOM);
                } else {
                    transition = new Fade();
                }
                transition.setDuration(400);
                transition.addTarget(R.id.withdraw_view);
                TransitionManager.beginDelayedTransition(parent, transition);
                withdrawView.setVisibility(View.VISIBLE);
            }
        });
        // Closes the withdraw panel by sliding it toward the top, whereas Back slides the same
        // panel out toward the bottom.
        exitWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Transition transition;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    transition = new Slide(Gravity.TOP);
                } else {
                    transition = new Fade();
                }
                transition.setDuration(400);
                transition.addTarget(R.id.withdraw_view);
                TransitionManager.beginDelayedTransition(parent, transition);
                withdrawView.setVisibility(View.GONE);
            }
        });
        // Each server button validates the add-money amount the same way, then hides the panel and
        // hands the raw text to WebView with its own server id ("1", "2" or "3"). Any all-zero
        // text such as "0" or "000" fails the <= 0 check, while "050" passes and is sent exactly
        // as typed, leading zero included.
        server1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addmoney.getText().toString().isEmpty()){
                    addmoney.setError("Enter amount");
                    return;
                }
                if(!TextUtils.isDigitsOnly(addmoney.getText().toString()) || addmoney.length() > 9 || Integer.parseInt(addmoney.getText().toString())<=0){
                    addmoney.setError("Enter valid amount");
                    return;
                }
                // The panel is hidden before leaving, so coming back shows the plain wallet view,
                // and onResume then refreshes balances if the last fetch completed.
                server.setVisibility(View.GONE);
                Intent intent=new Intent(Wallet.this, WebView.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("server","1");
                intent.putExtra("amount",addmoney.getText().toString());
                startActivity(intent);
            }
        });
        // Same as server1 except that the server id sent is "2".
        server2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addmoney.getText().toString().isEmpty()){
                    addmoney.setError("Enter amount");
                    return;
                }
                if(!TextUtils.isDigitsOnly(addmoney.getText().toString()) || addmoney.length() > 9 || Integer.parseInt(addmoney.getText().toString())<=0){
                    addmoney.setError("Enter valid amount");
                    return;
                }
                server.setVisibility(View.GONE);
                Intent intent=new Intent(Wallet.this, WebView.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("server","2");
                intent.putExtra("amount",addmoney.getText().toString());
                startActivity(intent);
            }
        });
        // Same as server1 except that the server id sent is "3".
        server3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addmoney.getText().toString().isEmpty()){
                    addmoney.setError("Enter amount");
                    return;
                }
                if(!TextUtils.isDigitsOnly(addmoney.getText().toString()) || addmoney.length() > 9 || Integer.parseInt(addmoney.getText().toString())<=0){
                    addmoney.setError("Enter valid amount");
                    return;
                }
                server.setVisibility(View.GONE);
                Intent intent=new Intent(Wallet.this, WebView.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("server","3");
                intent.putExtra("amount",addmoney.getText().toString());
                startActivity(intent);
            }
        });
    }

    /**
     * Posts a bank withdrawal and covers the screen with a non-cancelable progress dialog until
     * Volley delivers either a reply or an error, both of which dismiss it.
     */
    private void withdrawbank() {
        progressDialog=new ProgressDialog(Wallet.this);
        progressDialog.setTitle("Creating request");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestQueue requestQueue = Functions.queue(this);

        StringRequest postRequest = new StringRequest(Request.Method.POST, withurl,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // Each reply is passed to Functions.checkVendor before it is logged and
                        // parsed.
                        Functions.checkVendor(Wallet.this,response);
                        Log.e("res",response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // success is compared as a string, case-insensitively, with "1". A
                            // reply missing success, msg or any balance key throws JSONException,
                            // which is only printed, so the user sees no toast and some views may
                            // already hold new values.
                            if(jsonObject.getString("success").equalsIgnoreCase("1")){
                                Toast.makeText(Wallet.this, "You will get withdraw in 3-5 Days", Toast.LENGTH_LONG).show();
                                deposit.setText(jsonObject.getString("deposit"));
                                winning.setText(jsonObject.getString("winning"));
                                bonus.setText(jsonObject.getString("bonus"));
                                total.setText(jsonObject.getString("total"));
                                // The three balance parts are persisted so the next onCreate can
                                // paint them before its own fetch returns.
                                prefs.edit().putString("deposit",jsonObject.getString("deposit"))
                                        .putString("winning",jsonObject.getString("winning"))
                                        .putString("bonus",jsonObject.getString("bonus"))
                                        .apply();
                            }else{
                                // On failure the balances are left untouched and the server's msg
                                // is shown as is.
                                Toast.makeText(Wallet.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // Network failures show a generic toast; nothing on screen or in
                        // preferences changes.
                        Toast.makeText(Wallet.this, "Network error please try again", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            // Volley calls getParams when it builds the request body, so the form fields are read
            // then rather than at the moment withdrawbank is called. The mobile number comes from
            // preferences and is null if it was never stored.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("mobile", prefs.getString("mobilenumber",null));
                params.put("money", withbank.getText().toString());
                params.put("acno", acc.getText().toString());
                params.put("ifsc", ifsc.getText().toString());
                params.put("bank", bank.getText().toString());
                params.put("holder", holder.getText().toString());
                params.put("type", "bank");
                return params;
            }
        };
        // Zero initial timeout with Volley's default retry count and backoff multiplier; every
        // request in this class uses this same policy.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * Paytm variant of the withdraw request, reached only from the confirm button of the fee
     * dialog. Apart from its parameters and the point at which the success toast is shown, it
     * handles replies exactly like withdrawbank.
     */
    private void withdraw() {
        progressDialog=new ProgressDialog(Wallet.this);
        progressDialog.setTitle("Creating request");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestQueue requestQueue = Functions.queue(this);

        StringRequest postRequest = new StringRequest(Request.Method.POST, withurl,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Functions.checkVendor(Wallet.this,response);
                        Log.e("res",response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            if(jsonObject.getString("success").equalsIgnoreCase("1")){
                                deposit.setText(jsonObject.getString("deposit"));
                                winning.setText(jsonObject.getString("winning"));
                                bonus.setText(jsonObject.getString("bonus"));
                                total.setText(jsonObject.getString("total"));
                                prefs.edit().putString("deposit",jsonObject.getString("deposit"))
                                        .putString("winning",jsonObject.getString("winning"))
                                        .putString("bonus",jsonObject.getString("bonus"))
                                        .apply();
                                Toast.makeText(Wallet.this, "You will get withdraw in 3-5 Days", Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(Wallet.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(Wallet.this, "Network error please try again", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            // Sends the full amount typed, not the post-fee payout shown in the preview, together
            // with the Paytm number under "paytm".
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("mobile", prefs.getString("mobilenumber",null));
                params.put("money", withmoney.getText().toString());
                params.put("paytm", paytm.getText().toString());
                params.put("type", "paytm");
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }
    /**
     * UPI variant of the withdraw request; it posts the address under the same "paytm" key the
     * Paytm flow uses and relies on type "upi" to tell the two apart.
     */
    private void withdrawupi() {
        progressDialog=new ProgressDialog(Wallet.this);
        progressDialog.setTitle("Creating request");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestQueue requestQueue = Functions.queue(this);

        StringRequest postRequest = new StringRequest(Request.Method.POST, withurl,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Functions.checkVendor(Wallet.this,response);
                        Log.e("res",response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            if(jsonObject.getString("success").equalsIgnoreCase("1")){
                                deposit.setText(jsonObject.getString("deposit"));
                                winning.setText(jsonObject.getString("winning"));
                                bonus.setText(jsonObject.getString("bonus"));
                                total.setText(jsonObject.getString("total"));
                                prefs.edit().putString("deposit",jsonObject.getString("deposit"))
                                        .putString("winning",jsonObject.getString("winning"))
                                        .putString("bonus",jsonObject.getString("bonus"))
                                        .apply();
                                Toast.makeText(Wallet.this, "You will get withdraw in 3-5 Days", Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(Wallet.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(Wallet.this, "Network error please try again", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("mobile", prefs.getString("mobilenumber",null));
                params.put("money", withmoneyupi.getText().toString());
                // Every occurrence of "+91" is removed before sending, so an address typed as
                // "+91name@bank" goes out as "name@bank".
                params.put("paytm", upi.getText().toString().replace("+91",""));
                params.put("type", "upi");
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * Back closes at most one panel per press, checking the payment-server panel before the
     * withdraw panel, and leaves the activity only when neither is visible.
     */
    @Override
    public void onBackPressed() {
        if(server.getVisibility()== View.VISIBLE){
            Transition transition;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                transition = new Slide(Gravity.BOTTOM);
            } else {
                transition = new Fade();
            }
            transition.setDuration(400);
            transition.addTarget(R.id.server);
            TransitionManager.beginDelayedTransition(parent, transition);
            server.setVisibility(View.GONE);
        }else if(withdrawView.getVisibility() == View.VISIBLE){
            Transition transition;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                transition = new Slide(Gravity.BOTTOM);
            } else {
                transition = new Fade();
            }
            transition.setDuration(400);
            transition.addTarget(R.id.withdraw_view);
            TransitionManager.beginDelayedTransition(parent, transition);
            withdrawView.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
        }
    }

    /**
     * onResume also runs right after onCreate, when allset is still false because apicall has just
     * cleared it, so the first visit does not start a second fetch. Later resumes refresh only if
     * the previous fetch succeeded.
     */
    @Override
    protected void onResume() {
        if(allset){
            apicall();
        }
        super.onResume();
    }

    /**
     * Fetches balances and feature flags for the stored mobile number. It clears allset, shows a
     * ViewDialog and queues the request; on success the listener fills the views and the cache,
     * then reveals the withdrawal options and payment servers whose flags are "1".
     */
    private void apicall() {
        allset=false;
        dialog=new ViewDialog(Wallet.this);
        dialog.showDialog();
        RequestQueue requestQueue = Functions.queue(this);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // checkVendor sees the reply before the loading dialog is hidden and
                        // before any parsing.
                        Functions.checkVendor(Wallet.this,response);
                        dialog.hideDialog();
                        Log.e("res","live - "+response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            deposit.setText(jsonObject.getString("deposit"));
                            winning.setText(jsonObject.getString("winning"));
                            bonus.setText(jsonObject.getString("bonus"));
                            total.setText(jsonObject.getString("total"));
                            prefs.edit().putString("deposit",jsonObject.getString("deposit"))
                                    .putString("winning",jsonObject.getString("winning"))
                                    .putString("bonus",jsonObject.getString("bonus"))
                                    .apply();
                            // Flags only ever switch views to VISIBLE; a later reply carrying "0"
                            // does not hide an option that is already shown.
                            if(jsonObject.getString("paytm").equals("1")){
                                withdraw_paytm.setVisibility(View.VISIBLE);
                            }
                            if(jsonObject.getString("account").equals("1")){
                                withdrawtobank.setVisibility(View.VISIBLE);
                            }
                            if(jsonObject.getString("upi").equals("1")){
                                withdrawupi.setVisibility(View.VISIBLE);
                            }
                            if(jsonObject.getString("s1").equals("1")){
                                server1.setVisibility(View.VISIBLE);
                            }
                            if(jsonObject.getString("s2").equals("1")){
                                server2.setVisibility(View.VISIBLE);
                            }
                            if(jsonObject.getString("s3").equals("1")){
                                server3.setVisibility(View.VISIBLE);
                            }
                            // Reached only when every key above was present; a missing key jumps
                            // to the catch, leaving allset false, so onResume will not refresh on
                            // later returns.
                            allset=true;
                            Log.e("deps",jsonObject.getString("deposit"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Wallet.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure also leaves allset false, so later resumes do not
                        // retry the fetch.
                        dialog.hideDialog();
                        Toast.makeText(Wallet.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                // Reads the same "peltanix" file as prefs, so this equals
                // prefs.getString("mobilenumber", null).
                params.put("mobile", getSharedPreferences("peltanix",MODE_PRIVATE).getString("mobilenumber",null));
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * Binds every view field to its id in activity_wallet; findViewById returns null for an id the
     * layout lacks, and that field would then fail at its first use in onCreate.
     */
    private void initView() {
        total=findViewById(R.id.total);
        viewHistory=findViewById(R.id.viewHistory);
        titleWin=findViewById(R.id.titleWin);
        winning=findViewById(R.id.winning);
        withdraw=findViewById(R.id.withdraw);
        titleDep=findViewById(R.id.titleDep);
        deposit=findViewById(R.id.deposit);
        addmore=findViewById(R.id.addmore);
        titlebON=findViewById(R.id.titlebON);
        bonus=findViewById(R.id.bonus);
        referandearn=findViewById(R.id.referandearn);
        exitWithdraw=findViewById(R.id.exitWithdraw);
        paytm=findViewById(R.id.paytm);
        repaytm=findViewById(R.id.repaytm);
        withmoney=findViewById(R.id.withmoney);
        acc=findViewById(R.id.acc);
        holder=findViewById(R.id.holder);
        ifsc=findViewById(R.id.ifsc);
        bank=findViewById(R.id.bank);
        withbank=findViewById(R.id.withbank);
        submitbank=findViewById(R.id.submitbank);
        withdrawtobank=findViewById(R.id.withdrawtobank);
        upi=findViewById(R.id.upi);
        reupi=findViewById(R.id.reupi);
        withmoneyupi=findViewById(R.id.withmoneyupi);
        submitupi=findViewById(R.id.submitupi);
        withdrawupi=findViewById(R.id.withdrawupi);
        withdrawView=findViewById(R.id.withdraw_view);
        addmoney=findViewById(R.id.addmoney);
        server1=findViewById(R.id.server1);
        server2=findViewById(R.id.server2);
        server3=findViewById(R.id.server3);
        server=findViewById(R.id.server);
        parent=findViewById(R.id.parent);
        withdraw_paytm=findViewById(R.id.withdraw_paytm);
        back=findViewById(R.id.back);
        winningInfo=findViewById(R.id.winningInfo);
        depInfo=findViewById(R.id.depInfo);
        bonusInfo=findViewById(R.id.bonusInfo);
    }
}
