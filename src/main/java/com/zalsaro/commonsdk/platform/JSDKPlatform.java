/*
 * Connects a game to the MiCommplatform channel SDK for login, exit, role reporting and payment,
 * and reads game and channel codes from a bundled config asset. A single shared instance holds the
 * Activity, the callbacks, the latest role info and the current order. Login stores a JSON token
 * that callers fetch with getToken. A purchase runs payPurchase, then doRequestPreOrderId, which
 * creates an order on the server, then doPay, which opens the SDK payment; every outcome ends in
 * payFinish. Calls must come in this order: getInstance, then init and login, and setInfo before
 * any purchase, because the order request reads the stored role fields.
 */
package com.zalsaro.commonsdk.platform;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.zalsaro.commonsdk.utils.JSDKGsonUtils;
import com.zalsaro.commonsdk.utils.JSDKLogUtil;
import com.zalsaro.commonsdk.utils.JSDKUtils;
import com.zalsaro.data.JSDKConstant;
import com.zalsaro.entity.JSDKLoginRoot;
import com.zalsaro.jgamesdk.dialog.JSDKDialogUtil;
import com.zalsaro.network.JSDKHttpUtil;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 处理平台接入中关于初始化，生命周期等操作，主要跟平台（第三方渠道）通信
 */
public class JSDKPlatform {
    private final String TAG = "JSDKPlatform";

    /**
     * Filled in the constructor from the jsdk_config.xml asset; if reading or parsing throws, the
     * error is only printed and the map stays null.
     */
    public Map<String, String> mJsdkConfigInfo = null;

    /**
     * Static and assigned on every constructor call. All SDK calls and toasts use this Activity
     * rather than the Activity arguments the public methods receive.
     */
    public static Activity mActivity;

    private static final int REQUEST_PERMISSION = 0;
    /**
     * Created on the first getInstance call and then reused.
     */
    public static JSDKPlatform instance;//单例

    /****
     * 登录成功时的token值
     *
     */
    private String mToken = "";

    //*********** 登录、支付等回调
    JSDKLoginCallback mJSDKLoginCallback = null;
    /**
     * Replaced by each payPurchase call; payFinish always reports to whichever callback was set
     * last.
     */
    JSDKPayCallBack mJSDKPayCallBack;


    //***********角色信息上报需要的数据
    private RoleInfo mRoleInfo = null;
    /**
     * Holds the role values passed to setInfo; doRequestPreOrderId copies the user, server and
     * role fields into the order request.
     */
    private class RoleInfo {
        public String _mID;
        public String mRoleId;
        public String mRoleName;
        public String mRoleLevel;
        public String mServerId;
        public String mServerName;
        public String mBalance;
        public String mVip;
        public String mPartyName;
        public String mRoleCTime;
        public String mUserid;

        @Override
        public String toString() {
            return "RoleInfo{" + "_mID='" + _mID + '\'' +
                    ", mRoleId='" + mRoleId + '\'' +
                    ", mRoleName='" + mRoleName + '\'' +
                    ", mRoleLevel='" + mRoleLevel + '\'' +
                    ", mServerId='" + mServerId + '\'' +
                    ", mServerName='" + mServerName + '\'' +
                    ", mBalance='" + mBalance + '\'' +
                    ", mVip='" + mVip + '\'' +
                    ", mPartyName='" + mPartyName + '\'' +
                    ", mRoleCTime='" + mRoleCTime + '\'' +
                    ", mUserid='" + mUserid + '\'' +
                    '}';
        }
    }

    //***********订单相关信息
    private PayInfo mCurPayInfo = null;
    /**
     * The first seven fields are set by payPurchase; mOrderID, mOriginalPrice and mDiscount are
     * set, and mPrice is overwritten, from the server's order-create response.
     */
    private class PayInfo {
        public String mProductid = "";
        public String mProductName = "";
        public String mDesc = "";
        public String mCount = "";
        public String mPrice = "";
        public String mOriginalPrice = "";
        public String mDiscount = "";
        public String mUserdata = "";
        public String cpOrderId = "";
        public String mOrderID = "";

    }

    /**
     * Time in milliseconds of the last order request that was allowed through; starts at 0, so the
     * first request always passes.
     */
    private long lastOrderTime = 0;




    //==========================初始化，登录登出退出相关

    /**
     * 获取渠道sdk实例的接口
     **/
    public static JSDKPlatform getInstance(Activity activity) {
        // Only the first call builds the instance, so the Activity passed to later calls is
        // ignored.
        if (instance == null) {
            instance = new JSDKPlatform(activity);
        }
        return instance;
    }


    public JSDKPlatform(Activity activity) {
        mActivity = activity;
        try {
            mJsdkConfigInfo = JSDKUtils.getJSDKConfigInfo(mActivity.getResources().getAssets().open("jsdk_config.xml"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化
     */
    public void init() {
        // Initialisation only tells the SDK that the user has agreed, using the stored Activity.
        MiCommplatform.getInstance().onUserAgreed(mActivity);
    }


    /**
     * 登录接口
     */
    public void login(final Activity activity, final JSDKLoginCallback jsdkLoginCallback) {
        mJSDKLoginCallback = jsdkLoginCallback;
        // The stored mActivity is used here; the activity argument is not read.
        MiCommplatform.getInstance().miLogin(mActivity,new OnLoginProcessListener() {
            // 登录回调
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                // Each SDK result code maps to one callback outcome; every case except success and
                // in-progress reports a failure.
                switch (code) {
                    case 0://登录成功
                        // 获取用户的登陆后的 UID（小米通行证的用户 ID）
                        String uid = accountInfo.getUid();
                        // 获取用户的登录的 Session
                        String session = accountInfo.getSessionId();
                        Log.v(TAG,"MiAccountInfo uid=="+uid);
                        // The token is a JSON object with the keys session, uid and channelCode,
                        // built from the SDK account and the config.
                        mToken = getJsonStr(session,uid);

                        // Success passes an empty string, so callers must read the token through
                        // getToken.
                        jsdkLoginCallback.onLoginSuccess("");
                        break;
                    // While a login is still running, nothing is sent to the callback; the later
                    // result will arrive through this listener.
                    case -18006://登陆操作正在进行中
                        Log.v(TAG,"登陆执行中~~~~~");
                        break;
                    case -102://登陆失败
                        Log.v(TAG,"登陆失败");
                        jsdkLoginCallback.onLoginFailed("登陆失败");
                        break;
                    case -12://取消登陆
                        Log.v(TAG,"取消登录");
                        jsdkLoginCallback.onLoginFailed("取消登录");
                        break;
                    default:
                        Log.v(TAG,"登录失败");
                        jsdkLoginCallback.onLoginFailed("取消登录");
                        break;
                }
            }
        });
    }

    /**
     * 获取登录的用户token值
     *
     * @return
     */
    public String getToken() {
        // Only whether the token is set is logged, never its value.
        Log.v(TAG, "===getToken :" + (mToken == null || mToken.isEmpty() ? "empty" : "set"));
        return mToken;
    }

    /**
     * A JSONException is only printed, and the string of whatever keys were added before it is
     * still returned.
     */
    private String getJsonStr(String session,String uid) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("session", session);
            jsonObj.put("uid",uid);
            jsonObj.put("channelCode",getChannelCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }


    /**
     * 登出接口
     */
    public void logout(final Activity activity) {
        // Logout only takes effect after login has set a callback. It then sets the token to null,
        // so getToken returns null after logout and an empty string before any login.
        if (mJSDKLoginCallback != null) {
            mToken = null;
            mJSDKLoginCallback.onLogout("");
        }

    }


    /**
     * 退出接口
     */

    public void exit(final Activity activity,final JSDKExitCallback exitCallback) {
        MiCommplatform.getInstance().miAppExit(mActivity, new OnExitListner() {
            public void onExit(int code) {
                Log.e("errorCode===",code+"");
                // Only code 10001 runs the exit path; for any other code, the exit callback is
                // never called and the app keeps running.
                if (code == 10001) {
                    exitCallback.onExit();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    mActivity.finish();
                    System.exit(0);
                }
            }
        });

    }


    /**
     * 新版sdk调用这个接口上报角色信息
     **/
    public void setRoleInfo(String userId, String cpUid, String serverId, String roleId, String roleName, String roleLevel) {
        // Sends the values given as arguments plus the config codes; the RoleInfo stored by
        // setInfo is not used here.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("userId", userId);
        hashMap.put("cpUid", cpUid);
        hashMap.put("gameCode", getGameCode());
        hashMap.put("channelCode", getChannelCode());
        hashMap.put("channel18", getChannel18());
        hashMap.put("areaId", serverId);
        hashMap.put("roleId", roleId);
        hashMap.put("rolename", roleName);
        hashMap.put("roleLevel", roleLevel);

        JSDKLogUtil.v(hashMap.toString());
        // The report is posted to JSDKConstant.ROLE_INFO, and a result is shown only as a toast
        // and never passed back to the caller.
        JSDKHttpUtil.basePostJson(JSDKConstant.ROLE_INFO, hashMap, new JSDKHttpUtil.HttpRequestCallback() {
            @Override
            public void success(String response) {
                JSDKLogUtil.v(response);
                try {
                    JSDKLoginRoot roleRoot = JSDKGsonUtils.fromJson(response, JSDKLoginRoot.class);
                    // A response code of 0 is silent; any other code shows the server's msg as a
                    // toast.
                    if (roleRoot.getCode() != 0) {
                        JSDKUtils.showToast(mActivity, roleRoot.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    JSDKUtils.showToast(mActivity, "角色信息上报服务器解析错误");
                }
            }

            @Override
            public void fail(String error) {

                JSDKUtils.showToast(mActivity, error);
            }

            @Override
            public void complete() {
            }

        });
    }


    /**
     * 保存角色信息，供下单时使用
     */
    public void setInfo(String _mID, String mRoleId, String mRoleName, String mRoleLevel, String mServerId,
                        String mServerName, String mBalance, String mVip, String mPartyName, String mRoleCTime,
                        String mUserid) {
        // Each call replaces the previous role completely, so later orders use only the latest
        // values.
        mRoleInfo = new RoleInfo();
        mRoleInfo._mID = _mID;
        mRoleInfo.mRoleId = mRoleId;
        mRoleInfo.mRoleName = mRoleName;
        mRoleInfo.mRoleLevel = mRoleLevel;
        mRoleInfo.mServerId = mServerId;
        mRoleInfo.mServerName = mServerName;
        mRoleInfo.mBalance = mBalance;
        mRoleInfo.mVip = mVip;
        mRoleInfo.mPartyName = mPartyName;
        mRoleInfo.mRoleCTime = mRoleCTime;
        mRoleInfo.mUserid = mUserid;
        JSDKLogUtil.v("userInfo===" + mRoleInfo.toString());
        // The three event types are told apart here, but every branch is empty, so the only effect
        // for each is the log line above.
        if (TextUtils.equals(mRoleInfo._mID, "createRole")) {//创建角色
        } else if (TextUtils.equals(mRoleInfo._mID, "levelUp")) {//角色升级

        } else if (TextUtils.equals(mRoleInfo._mID, "enterServer")) {//角色进入游戏
        }
    }


    /**
     * 调用支付接口
     * mProductid - 商品id
     * mProductName - 商品名称
     * mDesc - 商品描述
     * mCount - 商品数量
     * mPrice - 商品价格
     * mUserdata - 扩展字段
     * cpOrderId - 订单id
     */
    public void payPurchase(final String mProductid, final String mProductName,
                            final String mDesc, final String mCount, final String mPrice,
                            final String mUserdata, final String cpOrderId,
                            JSDKPayCallBack mJSDKPayCallBack) {

        // The callback and the current order are replaced right away, so a second purchase started
        // before the first finishes changes the state that the first order's later callbacks read.
        this.mJSDKPayCallBack = mJSDKPayCallBack;
        mCurPayInfo = new PayInfo();
        mCurPayInfo.mProductid = mProductid;
        mCurPayInfo.mProductName = mProductName;
        mCurPayInfo.mDesc = mDesc;
        mCurPayInfo.mCount = mCount;
        mCurPayInfo.mPrice = mPrice;
        mCurPayInfo.mUserdata = mUserdata;
        mCurPayInfo.cpOrderId = cpOrderId;
        JSDKLogUtil.v("mCurPayInfo===" + mCurPayInfo.toString());

        doRequestPreOrderId();

    }


    public void doRequestPreOrderId() {
        // Requests less than 1500 ms apart are dropped with no callback. For example, with
        // lastOrderTime at 10000, a call at 11000 gives a gap of 1000 and returns early, while a
        // call at 11600 gives a gap of 1600 and goes ahead.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastOrderTime > 1500) {
            lastOrderTime = currentTime;
        } else {
            return;
        }
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("gameCode", getGameCode());
        hashMap.put("cpOrderId", mCurPayInfo.cpOrderId);
        hashMap.put("channelCode", getChannelCode());
        hashMap.put("channel18", getChannel18());
        // mRoleInfo is read directly, so setInfo must have run before a purchase.
        hashMap.put("userId", mRoleInfo.mUserid);
        hashMap.put("orderAmount", mCurPayInfo.mPrice);
        //单位
        hashMap.put("currency", "RMB");
        hashMap.put("productId", mCurPayInfo.mProductid);
        hashMap.put("productName", mCurPayInfo.mProductName);
        hashMap.put("productNum", mCurPayInfo.mCount);
        hashMap.put("productPrice", mCurPayInfo.mPrice);
        // The product name is sent as the description; mDesc is stored but not sent.
        hashMap.put("productDescription", mCurPayInfo.mProductName);

        hashMap.put("gameServerId", mRoleInfo.mServerId);
        hashMap.put("gameServerName", mRoleInfo.mServerName);
        hashMap.put("gameRoleId", mRoleInfo.mRoleId);
        hashMap.put("gameRoleName", mRoleInfo.mRoleName);
        hashMap.put("gameRoleLevel", mRoleInfo.mRoleLevel);
        // deviceId carries the manufacturer name and deviceInfo the model, not a device
        // identifier.
        hashMap.put("deviceId", Build.MANUFACTURER);
        hashMap.put("deviceInfo", Build.MODEL);

        //gameversion
        hashMap.put("gameVersion", JSDKUtils.getVersion(mActivity));
        hashMap.put("extParams", mCurPayInfo.mUserdata);
        // 支付扩展参数
        hashMap.put("payExtParams", "");
        hashMap.put("remark", "");

        JSDKLogUtil.v("doRequestPreOrderId===hashMap===" + hashMap.toString());

        // The progress dialog is shown before the request; every success and failure branch below
        // hides it before or right after reporting.
        JSDKDialogUtil.showProgressDialog(mActivity, "连接中..");
        JSDKHttpUtil.basePostJson(JSDKConstant.REQUEST_PREORDERID_URL, hashMap, new JSDKHttpUtil.HttpRequestCallback() {
            @Override
            public void success(String response) {
                JSDKLogUtil.v(response);
                try {
                    JSONObject obj = new JSONObject(response);
                    int ret = obj.optInt("code");
                    String msg = obj.optString("msg");
                    // A code of 0 means the server created the order; any other code shows the
                    // server's msg and reports failure.
                    if (ret == 0) {
                        String data = obj.optString("data");
                        // The data field is parsed anew for each value. mPrice becomes the
                        // server's payAmount, so doPay charges that amount and not the price the
                        // caller passed.
                        mCurPayInfo.mOrderID = new JSONObject(data).optString("orderNo");
                        mCurPayInfo.mOriginalPrice = new JSONObject(data).optString("orderAmount");
                        mCurPayInfo.mPrice = new JSONObject(data).optString("payAmount");
                        mCurPayInfo.mDiscount = new JSONObject(data).optString("discount");
                        JSDKDialogUtil.hideProgressDialog(mActivity);
                        doPay();
                    } else {
                        JSDKUtils.showToast(mActivity, msg);
                        // The failure callback runs after the dialog is hidden; in the
                        // JSONException path below, the order is reversed.
                        JSDKDialogUtil.hideProgressDialog(mActivity);
                        // 支付失败回调
                        payFinish(false);
                    }

                } catch (JSONException e) {
                    // Thrown when the response or its data field is not valid JSON; the user sees
                    // a network-error toast and the purchase reports failure.
                    e.printStackTrace();
                    JSDKUtils.showToast(mActivity, "网络错误，请重试！");
                    // 支付失败回调
                    payFinish(false);
                    JSDKDialogUtil.hideProgressDialog(mActivity);
                }
            }

            @Override
            public void fail(String error) {
                // Transport failures get the same toast and failure callback as a bad response,
                // and the server's message is only logged.
                JSDKLogUtil.v("onRequestFail///error===" + error);
                JSDKUtils.showToast(mActivity, "网络错误，请重试！");
                JSDKDialogUtil.hideProgressDialog(mActivity);
                // 支付失败回调
                payFinish(false);
            }

            @Override
            public void complete() {
            }

        });
    }

    /**
     * Reports to the callback from the most recent payPurchase, passing fixed success or failure
     * text.
     */
    public void payFinish(boolean isSuccess) {
        if (isSuccess) {
            // 支付成功回调
            mJSDKPayCallBack.onSuccess("支付成功");
        } else {
            // 支付失败回调
            mJSDKPayCallBack.onFail("支付失败");
        }
    }

    /**
     * Opens SDK payment for the order the server just created, using the server's order number as
     * the CP order id.
     */
    public void doPay() {

        MiBuyInfo miBuyInfo = new MiBuyInfo();
        // 使用服务器返回的订单号
        miBuyInfo.setCpOrderId(mCurPayInfo.mOrderID);
        // CP 自定义信息，此处为空
        miBuyInfo.setCpUserInfo("");
        // 设置金额（单位：元）
        miBuyInfo.setAmount(Integer.parseInt(mCurPayInfo.mPrice)/100);


        // The listener reports once per payment attempt, and each code leads to exactly one
        // payFinish call.
        MiCommplatform.getInstance().miUniPay(mActivity,miBuyInfo, new OnPayProcessListener() {
            public void finishPayProcess(int code) {
                // Only code 0 counts as success; cancel, in-progress, failure and any unknown code
                // all report failure the same way.
                switch (code) {
                    case 0:
                        Log.v(TAG, "购买成功");
                        payFinish(true);
                        break;
                    case -18004:
                        Log.v(TAG, "取消购买");
                        payFinish(false);
                        break;
                    case -18006:
                        Log.v(TAG, "操作正在进行中");
                        payFinish(false);
                        break;
                    case -18003:
                        Log.v(TAG, "购买失败");
                        payFinish(false);
                        break;

                    default:
                        Log.v(TAG, "购买失败");
                        payFinish(false);
                        break;
                }
            }
        }
        );

    }


    //==========================游戏信息相关


    /**
     * 获取游戏code
     *
     * @return
     */
    public String getGameCode() {
        // All three code getters read from the config map loaded in the constructor and return
        // null for a missing key.
        return mJsdkConfigInfo.get("jsdk_gamecode");
    }

    /**
     * 获取渠道code
     * 只是普通渠道的话，跟getChannel18返回一样
     * 如果是子渠道就返回小号中的渠道号
     *
     * @return
     */
    public String getChannelCode() {
        // Sent as channelCode in the login token, the role report and the order request.
        return mJsdkConfigInfo.get("jsdk_channelcode");
    }


    /**
     * 获取母包渠道
     *
     * @return
     */
    public String getChannel18() {
        // Sent as channel18 alongside channelCode in the role report and the order request.
        return mJsdkConfigInfo.get("jsdk_channel18");
    }

    //==========================生命周期相关

    //游戏入口函数

    public void onCreate(Bundle savedInstanceState) {
        // The lifecycle hooks from here down only write log lines; nothing is passed to the SDK.
        JSDKLogUtil.v("onCreate");

    }



    public void onStart() {
        JSDKLogUtil.e("===Platform///onStart");

    }



    public void onResume() {
        JSDKLogUtil.e("===Platform///onresume");

    }



    public void onPause() {
        JSDKLogUtil.d("===Platform///onPause");

    }


    public void onStop() {
        JSDKLogUtil.v("===Platform///onStop");
    }



    public void onRestart() {
        JSDKLogUtil.v("===Platform///onRestart");
    }


    public void onNewIntent(Intent intent) {
        JSDKLogUtil.v("===onNewIntent");
    }


    public void onDestroy() {
        JSDKLogUtil.v("===Platform///onDestroy");

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JSDKLogUtil.v("===Platform///onActivityResult");
    }


    /**
     * Permission results are only logged, including those for REQUEST_PERMISSION.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        JSDKLogUtil.v("===onRequestPermissionsResult///requestCode=" + requestCode);
    }

    /**
     * Asks for storage-write and phone-state permissions with request code 0; the result comes
     * back through onRequestPermissionsResult above.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(mActivity, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE},
                REQUEST_PERMISSION);
    }


}
