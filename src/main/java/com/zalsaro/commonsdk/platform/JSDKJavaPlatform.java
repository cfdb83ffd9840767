/*
 * Wraps game-facing SDK calls in one object bound to an Activity and forwards each call to
 * JSDKPlatform.getInstance with that Activity. Role data arrives as one JSON string and is split
 * into separate fields before it is forwarded. Payment results pass through a wrapper that logs
 * them and relays them to the caller's callback. Each lifecycle method logs its own name and then
 * forwards the same arguments.
 */
package com.zalsaro.commonsdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalsaro.commonsdk.utils.JSDKLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JSDKJavaPlatform {

    /**
     * Created lazily by getInstance and only assigned while it is still null, so it is never
     * replaced once set.
     */
    private static JSDKJavaPlatform instance;

    /**
     * Used for every forwarded call except login, logout and onRequestPermissionsResult, which use
     * the activity they are given.
     */
    Activity mActivity;

    /**
     * Holds the caller's pay callback, which the wrapper in payPurchase reads only when a result
     * arrives.
     */
    private JSDKPayCallBack mJSDKPayCallBack;
    private JSDKExitCallback mJSDKExitCallback;

    public JSDKJavaPlatform(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Only the first call creates the instance, so later calls return it, ignore their argument,
     * and keep the first Activity bound.
     */
    public static JSDKJavaPlatform getInstance(Activity activity) {
        if (instance == null) {
            instance = new JSDKJavaPlatform(activity);
        }
        return instance;
    }

    public void init() {
        JSDKPlatform.getInstance(mActivity).init();
    }

    /**
     * Uses the passed activity rather than the stored one, both to look up JSDKPlatform and as the
     * login target.
     */
    public void login(Activity activity, JSDKLoginCallback loginCallback) {
        JSDKPlatform.getInstance(activity).login(activity, loginCallback);
    }

    public String getToken() {
        return JSDKPlatform.getInstance(mActivity).getToken();
    }

    public void logout(Activity activity) {
        JSDKPlatform.getInstance(activity).logout(activity);
    }

    /**
     * The channel SDK has no cancellation call, so the account's session is ended through logout,
     * and the game hears OnSdkLogout through the listener that login installed.
     */
    public void AccountCancel(Activity activity) {
        JSDKPlatform.getInstance(activity).logout(activity);
    }

    public void setInfo(String info) {
        // The defaults stay empty strings if parsing stops early, so the forwarding calls below
        // always run, even for malformed JSON.
        String id = "", roleId = "", roleName = "", roleLevel = "",
                serverId = "", serverName = "", balance = "", vip = "",
                partyName = "", roleCTime = "";
        String userid = "";
        try {
            JSONObject infoObj = new JSONObject(info);
            // getString throws on any missing key, which ends parsing at that point: if vip is
            // absent, then vip, partyName, roleCTime and userid stay empty while earlier fields
            // keep their parsed values.
            id = infoObj.getString("_id");
            roleId = infoObj.getString("roleId");
            roleName = infoObj.getString("roleName");
            roleLevel = infoObj.getString("roleLevel");
            serverId = infoObj.getString("serverId");
            serverName = infoObj.getString("serverName");
            balance = infoObj.getString("balance");
            vip = infoObj.getString("vip");
            partyName = infoObj.getString("partyName");
            roleCTime = infoObj.getString("roleCTime");
            userid = infoObj.getString("userid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // setInfo and the setRoleInfo call after it receive the same parsed values; setRoleInfo
        // gets userid first and an empty string in its second position.
        JSDKPlatform.getInstance(mActivity).setInfo(id, roleId, roleName, roleLevel,
                serverId, serverName, balance, vip,
                partyName, roleCTime, userid);
        // 设置角色信息
        JSDKPlatform.getInstance(mActivity).setRoleInfo(userid, "", serverId, roleId, roleName,roleLevel);
    }

    public void payPurchase(String productId, String productName, String productDesc, String count, String price, String userData, String cpOrderId, JSDKPayCallBack mJSDKPayCallBack) {
        // Stored before the request so the wrapper below can reach it; a later payPurchase
        // replaces it, and any result still pending then goes to the newer callback.
        this.mJSDKPayCallBack = mJSDKPayCallBack;
        // Each result is logged and then relayed with the same message, so the caller never sees
        // the wrapper itself.
        JSDKPlatform.getInstance(mActivity).payPurchase(productId, productName, productDesc, count, price, userData, cpOrderId, new JSDKPayCallBack() {

            @Override
            public void onSuccess(String msg) {
                JSDKLogUtil.v("===onSuccess");
                JSDKJavaPlatform.this.mJSDKPayCallBack.onSuccess(msg);
            }

            @Override
            public void onFail(String msg) {
                JSDKLogUtil.v("===onFail");
                JSDKJavaPlatform.this.mJSDKPayCallBack.onFail(msg);
            }
        });
    }

    public void exit(JSDKExitCallback mJSDKExitCallback) {
        this.mJSDKExitCallback = mJSDKExitCallback;
        JSDKLogUtil.v("======exit///java");
        // The argument is passed directly, so onExit or onNo3rdExiterProvide are invoked from
        // JSDKPlatform and not from this class.
        JSDKPlatform.getInstance(mActivity).exit(mActivity, mJSDKExitCallback);
    }

    public String getGameCode() {
        return JSDKPlatform.getInstance(mActivity).getGameCode();
    }

    public String getChannelCode() {
        return JSDKPlatform.getInstance(mActivity).getChannelCode();
    }

    public String getChannel18() {
        return JSDKPlatform.getInstance(mActivity).getChannel18();
    }

    /**
     * 生命周期的回调
     */
    public void onStart() {
        // Like the lifecycle methods below, this logs its name and then forwards to JSDKPlatform
        // with the same arguments.
        JSDKLogUtil.v("onStart");
        JSDKPlatform.getInstance(mActivity).onStart();
    }

    public void onCreate(Bundle savedInstanceState) {
        JSDKLogUtil.v("onCreate");
        // The Bundle is passed on unchanged, null included.
        JSDKPlatform.getInstance(mActivity).onCreate(savedInstanceState);
    }

    public void onResume() {
        JSDKLogUtil.v("onResume");
        JSDKPlatform.getInstance(mActivity).onResume();
    }

    public void onPause() {
        JSDKLogUtil.v("onPause");
        JSDKPlatform.getInstance(mActivity).onPause();
    }

    public void onStop() {
        JSDKLogUtil.v("onStop");
        JSDKPlatform.getInstance(mActivity).onStop();
    }

    public void onRestart() {
        JSDKLogUtil.v("onRestart");
        JSDKPlatform.getInstance(mActivity).onRestart();
    }

    public void onNewIntent(Intent intent) {
        JSDKLogUtil.v("onNewIntent");
        JSDKPlatform.getInstance(mActivity).onNewIntent(intent);
    }

    public void onDestroy() {
        JSDKLogUtil.v("onDestroy");
        JSDKPlatform.getInstance(mActivity).onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JSDKLogUtil.v("onActivityResult");
        // Request code, result code and Intent are forwarded exactly as received.
        JSDKPlatform.getInstance(mActivity).onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        JSDKLogUtil.v("onRequestPermissionsResult");
        // Looks up JSDKPlatform with the given context rather than the stored activity, then
        // passes that context on with the permission results.
        JSDKPlatform.getInstance(context).onRequestPermissionsResult(context,requestCode,permissions,grantResults);
    }
}
