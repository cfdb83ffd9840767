/*
 * Passes a click to onNoDoubleClick only if more than 2000 ms have passed since the last click it
 * passed, tracked per listener instance.
 */
package com.zalsaro.commonsdk.utils;

import android.view.View;

import java.util.Calendar;

/**
 * 设置控件不允许快速连续点击
 */
public abstract class JSDKNoDoubleClickListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 2000; // 最小点击间隔时间（毫秒）
    private long lastClickTime = 0; // 上一次点击时间

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            // Skipped clicks leave this mark alone: clicks at 1000 and 2500 ms forward only the
            // first.
            lastClickTime = currentTime;
            onNoDoubleClick(v); // 执行点击操作
        }
    }

    /** 点击事件回调方法*/
    protected abstract void onNoDoubleClick(View v);
}
