/*
 * Shows the support contact details. The number is the "contact_number" that Splash saved from the
 * server, and the Telegram handle and email come from string resources.
 */
package com.peltanix.userapp.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.peltanix.userapp.R;
import com.peltanix.userapp.utils.LatoNormal;

public class Support extends AppCompatActivity {

    protected LatoNormal contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_support);
        initView();

        // If Splash never stored a number, this is null, and string concatenation prints "null" in
        // both the Telegram and WhatsApp lines.
        String contactnumber = getSharedPreferences("peltanix", MODE_PRIVATE).getString("contact_number", null);
        contact.setText("Telegram number : " + contactnumber + " \n( Voice call not allowed )" +
                "\n\nTelegram support : " + getString(R.string.telegram) +
                "\n\nEmail address : " + getString(R.string.email) +
                "\n\nWhatsapp Number :" + contactnumber + "\n{Voice call not allowed}" +
                "\n\n Instagram Id:@example_support\n" +
                "\n");
    }

    private void initView() {
        contact = findViewById(R.id.contact);
    }

}
