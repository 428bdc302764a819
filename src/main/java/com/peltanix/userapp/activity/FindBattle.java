/*
 * Shows a single image view that Glide fills with the finding drawable; nothing else happens here,
 * so the screen stays until the user or other code leaves it.
 */
package com.peltanix.userapp.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.peltanix.userapp.R;

public class FindBattle extends AppCompatActivity {
    protected ImageView image;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_findbattle);
        initView();
        Glide.with(this).load(R.drawable.finding).into(image);

    }

    private void initView() {
        image = findViewById(R.id.image);
    }
}
