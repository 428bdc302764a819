/*
 * Static screen that only inflates its layout, so all its content lives in the layout resource.
 */
package com.peltanix.userapp.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.peltanix.userapp.R;

public class ProfileRules extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_profile_rules);
    }
}
