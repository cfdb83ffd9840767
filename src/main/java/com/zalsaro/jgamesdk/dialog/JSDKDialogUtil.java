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
                // is gone before the null check. If the activity is finishing, the hide is skipped
                // and no new dialog appears.
                hideProgressDialog(activity);

                if (mProgressDialog == null) {
                    // Appending "" turns a null msg into the text "null", so the tip line is
                    // always shown from here.
                    mProgressDialog = JSDKDialogCreateUtils.createLoadingDialog(activity, msg + "");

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
                if (activity.isFinishing()) {
                    return;
                }
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }
}
