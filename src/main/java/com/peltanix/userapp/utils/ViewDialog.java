package com.peltanix.userapp.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Blocking loading dialog shown around a request. hideDialog() does nothing when it is not showing.
 */
public class ViewDialog {
    final ProgressDialog progressDialog;

    public ViewDialog(Activity activity) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Loading Data");
        // Not cancelable, so neither back nor an outside tap closes it and only hideDialog() does.
        progressDialog.setCancelable(false);
    }

    public void showDialog() {
        progressDialog.show();
    }

    public void hideDialog() {
        progressDialog.dismiss();
    }
}
