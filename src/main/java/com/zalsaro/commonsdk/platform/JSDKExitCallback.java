/*
 * Exit callback that JSDKJavaPlatform.exit passes straight through to JSDKPlatform.exit.
 */
package com.zalsaro.commonsdk.platform;

public interface JSDKExitCallback {
    void onExit();

    void onNo3rdExiterProvide();
}
