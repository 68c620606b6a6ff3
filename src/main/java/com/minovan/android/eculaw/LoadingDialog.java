/*
 * Wraps one non-cancelable ProgressDialog with a fixed loading message. hideDialog dismisses it
 * only while it is showing, so a second call, or a call before showDialog, does nothing.
 */
package com.minovan.android.eculaw;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {

    private ProgressDialog progressDialog;

    public LoadingDialog(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
    }

    public void showDialog() {
        progressDialog.show();
    }

    public void hideDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
