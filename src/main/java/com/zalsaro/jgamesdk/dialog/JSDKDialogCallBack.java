package com.zalsaro.jgamesdk.dialog;

/**
 * 点击取消或确认后回调
 */
public interface JSDKDialogCallBack {
    /** 当用户点击取消时*/
    void onNoClick();
    /** 当用户点击确认时*/
    void onYesClick();
}
