/*
 * Keeps at most one loading dialog in a static field, showing and hiding it on the activity's UI
 * thread.
 */
package com.zalsaro.jgamesdk.dialog;

import android.app.Activity;
import android.app.Dialog;

/**
 * SDK 弹框管理类
 */
public class JSDKDialogUtil {
    public static Dialog mProgressDialog;

    /** 展示加载弹框*/
    public static void showProgressDialog(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Already on the UI thread, runOnUiThread runs the hide at once, so the old dialog
                // is gone before the null check.
                hideProgressDialog(activity);

                if (mProgressDialog == null) {
                    // A null msg leaves the tip line as the layout gives it.
                    mProgressDialog = JSDKDialogCreateUtils.createLoadingDialog(activity, msg);

                    if (mProgressDialog != null) {
                        mProgressDialog.show();
                    }
                }
            }
        });
    }

    /** 隐藏加载弹框*/
    public static void hideProgressDialog(final Activity activity) {

        if(activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    // A finishing activity still holds the dialog's window; a destroyed one has
                    // already removed it, so only the field is cleared.
                    if (!activity.isDestroyed()) {
                        mProgressDialog.dismiss();
                    }
                    mProgressDialog = null;
                }
            }
        });
    }
}
