/*
 * Builds, shows at once and returns a progress dialog with a fixed loading message; the caller
 * must dismiss it.
 */
package com.bralavia.util.progressdialog;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgDialog {

    public static ProgressDialog makeDialog(Context mContext) {

        ProgressDialog progress = new ProgressDialog(mContext);
        progress.setMessage("Light Me Up! is loading ...");
        progress.show();
        return progress;
    }
}
