/*
 * Stand-in for the channel SDK's payment listener (the billing service is not here).
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
