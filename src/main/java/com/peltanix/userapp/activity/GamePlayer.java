/*
 * Plays a web page whose address comes in the "url" intent extra, with JavaScript enabled so
 * script-driven pages can run.
 */
package com.peltanix.userapp.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.peltanix.userapp.R;

public class GamePlayer extends AppCompatActivity {
    protected android.webkit.WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_gameplayer);
        initView();
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl(getIntent().getStringExtra("url"));
    }

    private void initView() {
        web = findViewById(R.id.web);
    }
}
