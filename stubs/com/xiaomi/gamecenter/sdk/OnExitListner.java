/*
 * Stand-in for the channel SDK's exit listener, spelled as the SDK spells it.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
