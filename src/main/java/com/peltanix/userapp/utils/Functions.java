/*
 * Holds helpers shared by the app's screens. The first is one lazily built Volley request queue
 * that every caller reuses. The second is checkVendor, which looks at any server response for a
 * system_error of "1". In that case it shows a full-screen popup with the response's HTML
 * error_msg, and tapping the text opens the Support screen. Responses that are not JSON objects,
 * or that lack the flag or carry another value, change nothing; their JSONException is only
 * printed.
 */
package com.peltanix.userapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.peltanix.userapp.R;
import com.peltanix.userapp.activity.Support;

import org.json.JSONException;
import org.json.JSONObject;

public class Functions {
    /**
     * Built on the first call to queue and kept for the life of the process.
     */
    private static RequestQueue queue;

    /** The app's one request queue: its threads are started once and serve every screen. */
    public static synchronized RequestQueue queue(Context context) {
        // Built from the application context so the queue keeps no activity alive; synchronized so
        // two threads calling at once cannot create two queues.
        if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
        return queue;
    }

    public static void checkVendor(Context context,String response) {
        try {
            JSONObject jsonObject=new JSONObject(response);
            if(jsonObject.has("system_error"))
            {
               if(jsonObject.getString("system_error").equals("1"))
               {
                   // The cast requires an Activity, and a ClassCastException here is not caught,
                   // since the handler below catches only JSONException.
                   Activity activity=(Activity)context;
                   PopupWindow mPopupWindow;
                   LayoutInflater inflater = activity.getLayoutInflater();
                   View popupView = inflater.inflate(R.layout.error_dialog, null, false);
                   TextView text=popupView.findViewById(R.id.error);
                   // API 24 and later use the two-argument fromHtml with compact mode; older
                   // versions use the one-argument form.
                   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                   {
                       text.setText(Html.fromHtml(jsonObject.getString("error_msg"),Html.FROM_HTML_MODE_COMPACT));
                   }
                   else
                   {
                       text.setText(Html.fromHtml(jsonObject.getString("error_msg")));
                   }
                   text.setLinkTextColor(Color.WHITE);
                   text.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                         // NEW_TASK is set because context is only known as a Context when the
                         // Support screen is started.
                         context.startActivity(new Intent(context,Support.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                       }
                   });
                   // The popup fills its parent in both directions, covering the whole screen.
                   mPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                   mPopupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
               }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
