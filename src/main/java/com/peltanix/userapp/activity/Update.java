/*
 * Tells the user that an update is available. The "log" intent extra is shown as text, and the
 * button opens the "link" extra with an ACTION_VIEW intent so the system picks an app that handles
 * that address. The screen stays open after the button is pressed.
 */
package com.peltanix.userapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.peltanix.userapp.R;
import com.peltanix.userapp.utils.LatoBold;
import com.peltanix.userapp.utils.LatoNormal;

public class Update extends AppCompatActivity {
    protected LatoNormal log;
    protected LatoBold update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_update);
        initView();
        log.setText(getIntent().getStringExtra("log"));
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("link"))));
            }
        });
    }

    private void initView() {
        log = findViewById(R.id.log);
        update = findViewById(R.id.update);
    }
}
