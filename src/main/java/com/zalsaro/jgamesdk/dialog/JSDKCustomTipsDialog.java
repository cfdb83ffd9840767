/*
 * Shows a full-screen, non-cancelable dialog with a message and two buttons, built from resources
 * looked up by name. The constructor picks the behavior: plain, reporting taps through a
 * JSDKDialogCallBack, or finishing the host activity on confirm. Views are wired in onCreate,
 * which runs on first show, and every button tap ends in dismiss.
 */
package com.zalsaro.jgamesdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalsaro.commonsdk.utils.JSDKResourceReader;

/**
 * 游戏自定义提示弹框
 */
public class JSDKCustomTipsDialog extends Dialog {

    Activity mActivity;
    String mText;
    /**
     * Only the third constructor sets this, and it leaves the callback null, so one dialog never
     * both finishes the activity and reports taps.
     */
    boolean mIsClose = false;
    JSDKDialogCallBack mJSDKDialogCallBack = null;
    TextView jsdk_dialog_custom_tips_title;


    /** 创建自定义提示弹框（无回调）*/
    public JSDKCustomTipsDialog(Activity activity, String text) {
        super(activity, JSDKResourceReader.getStyleId(activity, "JsdkDialogStyle"));
        this.mActivity = activity;
        this.mText = text;
    }

    /** 创建自定义提示弹框（有回调）*/
    public JSDKCustomTipsDialog(Activity activity, String text, JSDKDialogCallBack callBack) {
        super(activity, JSDKResourceReader.getStyleId(activity, "JsdkDialogStyle"));
        this.mActivity = activity;
        this.mText = text;
        this.mJSDKDialogCallBack = callBack;
    }

    /** 创建自定义提示弹框（是否关闭 Activity）*/
    public JSDKCustomTipsDialog(Activity activity, String text, boolean isClose) {
        super(activity, JSDKResourceReader.getStyleId(activity, "JsdkDialogStyle"));
        this.mActivity = activity;
        this.mText = text;
        this.mIsClose = isClose;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View layout = getLayoutInflater().inflate(JSDKResourceReader.getLayoutId(getContext(), "jsdk_dialog_custom_tips"), null);
        setContentView(layout);

        setCanceledOnTouchOutside(false);  //无法通过点击 Dialog 之外的区域来取消 Dialog。
        // With both off, the only ways out are the two buttons or code calling dismiss.
        setCancelable(false);      // 禁用通过后退按钮取消 Dialog

        // This field stays null until onCreate runs, which is why setTitleContent checks it.
        jsdk_dialog_custom_tips_title = layout.findViewById(JSDKResourceReader.getId(getContext(), "jsdk_dialog_custom_tips_title"));


        /** 设置 Tips 框文本*/
        TextView textView = findViewById(JSDKResourceReader.getId(getContext(), "jsdk_dialog_custom_tips_content"));
        textView.setText(mText);

        // 左边取消按钮
        TextView cancelTextView = findViewById(JSDKResourceReader.getId(getContext(), "jsdk_dialog_custom_tips_cancel"));

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mJSDKDialogCallBack != null) { // 如果传入回调函数
                    mJSDKDialogCallBack.onNoClick();
                }
                dismiss();
            }
        });

        // 右边按钮
        TextView confirmTextView = findViewById(JSDKResourceReader.getId(getContext(), "jsdk_dialog_custom_tips_confirm"));

        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is finished first, then the callback runs, then the dialog is
                // dismissed.
                if (mIsClose) {
                    mActivity.finish(); // 关闭 Activity
                }
                if (mJSDKDialogCallBack != null) {
                    mJSDKDialogCallBack.onYesClick();
                }
                dismiss();
            }
        });



    }

    /** 修改标题*/
    public void setTitleContent(String titleContent){
        // Before the first show, onCreate has not run, so a title set then is silently dropped;
        // call this after show.
        if (jsdk_dialog_custom_tips_title!=null){
            jsdk_dialog_custom_tips_title.setText(titleContent);
        }
    }


    @Override
    public void show() {
        super.show();
        // The attributes are changed after super.show(), once the window exists with its style
        // applied, so both dimensions fill the screen whatever size the style gives.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度充满全屏
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度充满全屏
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }
}
