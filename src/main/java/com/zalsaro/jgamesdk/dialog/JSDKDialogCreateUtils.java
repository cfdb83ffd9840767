/*
 * Builds a loading dialog from the progress layout without showing it: a spinning image, an
 * optional tip line and a full-screen translucent theme, all found by resource name. The back key
 * cannot cancel it, so whoever shows it must dismiss it.
 */
package com.zalsaro.jgamesdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsaro.commonsdk.utils.JSDKResourceReader;

/**
 * SDK 弹框
 */
public class JSDKDialogCreateUtils {

    /** 创建加载框*/
    public static Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(JSDKResourceReader.getLayoutId(context, "jsdk_dialog_custom_progress"), null);
        LinearLayout layout = v.findViewById(JSDKResourceReader.getId(context, "jsdk_dialog_custom_progress_view"));

        ImageView imgLoading = v.findViewById(JSDKResourceReader.getId(context, "jsdk_dialog_custom_progress_view_image"));
        Animation circleAnimation = AnimationUtils.loadAnimation(context, JSDKResourceReader.getAnimId(context, "jsdk_anim_circle_rotate"));
        circleAnimation.setInterpolator(new LinearInterpolator());
        // The rotation starts on the image now, before the dialog is shown; the linear
        // interpolator keeps the spin at a steady speed.
        imgLoading.startAnimation(circleAnimation);

        // When msg is null, the tip view keeps the visibility the layout gives it.
        if (msg != null) {
            TextView tipTextView = v.findViewById(JSDKResourceReader.getId(context, "jsdk_dialog_custom_progress_text_tip"));

            tipTextView.setVisibility(View.VISIBLE);
            tipTextView.setText(msg);
        }
        // If the style name is not found this is 0, and new Dialog(context, 0) falls back to the
        // context's default dialog theme.
        int theme = JSDKResourceReader.getStyleId(context, "JsdkTranslucentNoTitleBarFullscreen");
        Dialog dialog = new Dialog(context, theme);
        dialog.setCancelable(false);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return dialog;
    }

}
