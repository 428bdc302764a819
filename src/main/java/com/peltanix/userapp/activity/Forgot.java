/*
 * Collects the one-time password sent to the mobile number passed in by intent and forwards it,
 * with that number and reset="true", to ForgotPassword. The submit button and the pin view's
 * data-entered event run the same check and launch, so either path starts the next screen.
 */
package com.peltanix.userapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.goodiebag.pinview.Pinview;
import com.peltanix.userapp.R;
import com.peltanix.userapp.utils.LatoBold;
import com.peltanix.userapp.utils.LatoNormal;

public class Forgot extends AppCompatActivity {
    protected Pinview pinview;
    protected LatoBold submit;
    protected LatoNormal text;
    String mobile="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        initView();
        // This is null if the extra is missing; it then shows as "null" in the prompt and is
        // passed on unchanged.
        mobile=getIntent().getStringExtra("mobile");

        text.setText("Enter One Time Password you recieved on "+mobile);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any pin length below 6 only shows a toast; at 6 or more, the entered value
                    // is forwarded.
                    if (pinview.getPinLength() < 6)
                    Toast.makeText(Forgot.this, "Enter Valid OTP", Toast.LENGTH_SHORT).show();
                   else {
                        // The server checks the code with the reset and refuses a wrong one there; back returns here.
                        Intent in = new Intent(Forgot.this, ForgotPassword.class);
                        in.putExtra("reset", "true");
                        in.putExtra("mobile", mobile);
                        in.putExtra("otp", pinview.getValue());
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);
                    }
                } catch (Exception e) {
                    // Any exception from reading the pin falls back to the same invalid-OTP toast.
                    e.printStackTrace();
                    Toast.makeText(Forgot.this, "Enter valid OTP", Toast.LENGTH_SHORT).show();
                }
            }
        });
        pinview.setPinViewEventListener(new Pinview.PinViewEventListener() {
            // Mirrors the submit handler step for step, so a change to the check or to the extras
            // must be made in both places.
            @Override
            public void onDataEntered(Pinview pinview, boolean fromUser) {
                try {
                    if (pinview.getPinLength() < 6)
                        Toast.makeText(Forgot.this, "Enter Valid OTP", Toast.LENGTH_SHORT).show();
                   else {
                        Intent in = new Intent(Forgot.this, ForgotPassword.class);
                        in.putExtra("mobile", mobile);
                        in.putExtra("reset", "true");
                        in.putExtra("otp", pinview.getValue());
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Forgot.this, "Enter valid OTP", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Must run after setContentView, since the three views are looked up in activity_forgot.
     */
    private void initView() {
        pinview = findViewById(R.id.pinview);
        submit = findViewById(R.id.submit);
        text = findViewById(R.id.text);
    }
}
