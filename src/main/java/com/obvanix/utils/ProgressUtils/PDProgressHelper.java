package com.obvanix.utils.ProgressUtils;

import android.app.Activity;
import android.app.ProgressDialog;

import com.obvanix.utils.LogUtils.PDLog;

/** One progress dialog at a time, shown on the given activity. */
public class PDProgressHelper {

    private static final PDProgressHelper instance = new PDProgressHelper();
    private ProgressDialog dialog;

    public static PDProgressHelper getInstance() {
        return instance;
    }

    public void showHud(Activity activity, String msg) {
        hideHud();
        dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.show();
    }

    /** Safe when nothing is shown or when the dialog's activity is already gone. */
    public void hideHud() {
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            PDLog.e(e);
        }
        dialog = null;
    }
}
