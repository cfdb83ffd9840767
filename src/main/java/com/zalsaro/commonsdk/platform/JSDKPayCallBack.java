/*
 * Payment result callback; JSDKJavaPlatform.payPurchase relays each result to it through a logging
 * wrapper.
 */
package com.zalsaro.commonsdk.platform;

public interface JSDKPayCallBack {

    void onSuccess(String message);

    void onFail(String message);
}
