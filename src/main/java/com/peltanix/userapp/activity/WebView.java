/*
 * Opens the payment page by POSTing a form body to the pay endpoint inside an embedded WebView.
 */
package com.peltanix.userapp.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.peltanix.userapp.R;

public class WebView extends AppCompatActivity {
    protected android.webkit.WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_webview);
        initView();
        // Values are joined without URL encoding; mobile 123, amount 50 and server 2 give
        // "mobile=123&amount=50&server=2", and a missing value becomes the text "null".
        String data = "mobile=" + getSharedPreferences("peltanix", MODE_PRIVATE).getString("mobilenumber", null)
                + "&amount=" + getIntent().getStringExtra("amount")
                + "&server=" + getIntent().getStringExtra("server");
        web.postUrl("https://api.example/webservices/" + getString(R.string.pay_api), data.getBytes());
    }

    private void initView() {
        web = findViewById(R.id.web);
    }
}
