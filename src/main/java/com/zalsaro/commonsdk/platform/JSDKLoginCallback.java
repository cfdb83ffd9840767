/*
 * Login callback that JSDKJavaPlatform.login passes unchanged to JSDKPlatform.login.
 */
package com.zalsaro.commonsdk.platform;

public interface JSDKLoginCallback {

    void onLoginSuccess(Object object);

    void onLoginFailed(Object message);

    void onLogout(String message);
}
