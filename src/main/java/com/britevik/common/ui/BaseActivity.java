/*
 * Gives screens at most one loading dialog. Showing a new one dismisses the old one, and hiding
 * clears the field, so a repeated hide does nothing.
 */
package com.britevik.common.ui;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    ProgressDialog progressDialog;

    public void showBlackLoading(String message) {
        hideProgressDialog();
        // Indeterminate and cancelable, so back can dismiss it.
        progressDialog = ProgressDialog.show(this, null, message, true, true);
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
