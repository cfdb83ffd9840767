/*
 * Connects a Unity game to the JSDK platform SDK and reports SDK results back to Unity. Game calls
 * such as Init, Login, Pay, Exit and UpdateRoleInfo go to the SDK singletons. Outcomes come back
 * asynchronously through sendMessageToUnity, which wraps them with String2Json (often around a
 * Msg2Json body) and sends them to one Unity GameObject. The Activity lifecycle and result
 * callbacks are all forwarded to JSDKPlatform after the Unity superclass runs. On the first
 * launch, onCreate shows a privacy dialog that must be accepted, and SharedPreferences remembers
 * the answer.
 */
package com.wellerix.game.channels;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.zalsaro.commonsdk.platform.JSDKExitCallback;
import com.zalsaro.commonsdk.platform.JSDKJavaPlatform;
import com.zalsaro.commonsdk.platform.JSDKLoginCallback;
import com.zalsaro.commonsdk.platform.JSDKPayCallBack;
import com.zalsaro.commonsdk.platform.JSDKPlatform;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the Has* and get* queries return results directly. Every SDK outcome arrives later as a
 * UnitySendMessage call, so the Unity side must have its receiver object in place before calling
 * Init, Login, Pay or Exit.
 */
public class Bridge extends UnityPlayerActivity {
    public final String TAG = "GameBridge";
    /**
     * Must match the GameObject name in the Unity scene exactly, because UnitySendMessage finds
     * its receiver by this name.
     */
    private static final String GAME_OBJECT_NAME = "CallbackObject";
    // unity中定义的方法
    private static final String CALLBACK_INIT = "OnSdkInitResult";
    /**
     * Each string must match a method on the Unity receiver. OnSdkLogin and OnSdkLogout both come
     * from the single listener registered in Login.
     */
    private static final String CALLBACK_LOGIN = "OnSdkLoginResult";
    private static final String CALLBACK_LOGOUT = "OnSdkLogout";
    private static final String CALLBACK_PAY = "OnSdkPay";
    private static final String CALLBACK_EXIT = "OnSdkExit";


    /**
     * Written into the "code" field of every envelope, so Unity tells success from failure by
     * these integers.
     */
    private final int SUCCESS = 0;
    private final int FAILURE = -1;
    private final int CANCEL = -2;
    private final int ERROR = -3;


    /**
     * Values accepted as roleEvent by UpdateRoleInfo, where each is mapped to an "_id" string.
     */
    private final int CreateRole = 0;
    private final int EnterServer = 1;
    private final int LevelUp = 2;

    /**
     * UnitySendMessage carries only one string argument, so every payload is first flattened into
     * a single JSON string.
     */
    private void sendMessageToUnity(String methodName, String jsonStr) {
        Log.i(TAG, methodName + "message" + jsonStr);
        UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, methodName, jsonStr);
    }

    /**
     * Delegates fully to the SDK and sends nothing back to Unity from here.
     */
    public void AccountCancel() {
        Log.d(TAG, "AccountCancel");
        JSDKJavaPlatform.getInstance(this).AccountCancel(this);
    }

    /**
     * If the SDK shows its own exit flow, onExit only logs. If it reports that no third-party exit
     * flow exists, Unity gets OnSdkExit with code 0 and must close the game itself. The payload is
     * {"code":0,"data":"{\"msg\":\"Exit succeeded!\"}"}, so data must be parsed a second time.
     */
    public void Exit() {
        Log.d(TAG, "Exit");
        JSDKJavaPlatform.getInstance(this).exit(new JSDKExitCallback() {
            @Override
            public void onExit() {
                Log.i(TAG, "Exit  onExit");
            }

            @Override
            public void onNo3rdExiterProvide() {
                Log.i(TAG, "Exit   onNo3rdExiterProvide");
                String jsonMsg = String2Json(SUCCESS, Msg2Json("Exit succeeded!"));
                sendMessageToUnity(CALLBACK_EXIT, jsonMsg);  // jsonMessage ==> json字符串
            }
        });
    }

    /**
     * Constant answers that tell the caller Exit, Logout and UpdateRoleInfo are available on this
     * channel.
     */
    public boolean HasExit() {
        return true;
    }

    public boolean HasLogout() {
        return true;
    }

    public boolean HasUpdateRoleInfo() {
        return true;
    }

    /**
     * The success message is sent as soon as init() returns, without waiting for any SDK result.
     * Its data is plain text rather than a nested msg object, unlike the other callbacks.
     */
    public void Init() {
        Log.d(TAG, "Init");
        // 游戏和三方SDK初始化, 注意:必须初始化
        JSDKPlatform.getInstance(this).init();
        sendMessageToUnity(CALLBACK_INIT, String2Json(SUCCESS, "init success"));
    }

    public void Login() {
        Log.d(TAG, "Login");
        // The listener stays registered after login, so later SDK logouts also reach Unity through
        // onLogout. Logout therefore relies on Login having been called first.
        JSDKJavaPlatform.getInstance(this).login(this, new JSDKLoginCallback() {
            @Override
            public void onLoginSuccess(Object o) {
                // The token is read from the platform after success rather than from the callback
                // argument.
                String token = JSDKJavaPlatform.getInstance(Bridge.this).getToken();
                String uId = "";

                // Builds {"uid","token","msg"} with nulls replaced by "". The whole object then
                // becomes the string data of the envelope.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", uId != null ? uId : "");
                    jsonObject.put("token", token != null ? token : "");
                    jsonObject.put("msg", "Login success!");
                    String jsonMsg = String2Json(SUCCESS, jsonObject.toString());
                    sendMessageToUnity(CALLBACK_LOGIN, jsonMsg); // jsonMessage ==> json字符串
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailed(Object o) {
                Log.i(TAG, "Login  onLoginFailed");
                // The SDK's failure object is appended as text to the message, under code -1.
                String jsonMsg = String2Json(FAILURE, Msg2Json("Login failed!" + o.toString()));
                sendMessageToUnity(CALLBACK_LOGIN, jsonMsg);  // jsonMessage ==> json字符串
            }

            @Override
            public void onLogout(String s) {
                Log.i(TAG, "Login  onLogout");
                String jsonMsg = String2Json(SUCCESS, Msg2Json("Logout success!"));
                sendMessageToUnity(CALLBACK_LOGOUT, jsonMsg);  // jsonMessage ==> json字符串
            }
        });
    }

    /**
     * Sends nothing itself. The result comes back through onLogout of the listener installed by
     * Login.
     */
    public void Logout() {
        Log.d(TAG, "Logout");
        JSDKJavaPlatform.getInstance(this).logout(this);
    }

    /**
     * Returns {"msg":msg} as a string, or null only when a JSONException is caught.
     */
    public String Msg2Json(String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", msg);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects a JSON object with seven fields. getString turns numbers into text, so
     * {"count":1,"price":6} gives "1" and "6". A missing field throws before payPurchase is
     * reached, so no OnSdkPay message is sent.
     */
    public void Pay(String jsonString) {
        Log.d(TAG, "pay" + jsonString);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String productId = jsonObject.getString("productId");
            String name = jsonObject.getString("name");
            String productDesc = jsonObject.getString("productDesc");
            String count = jsonObject.getString("count");
            String price = jsonObject.getString("price");
            String userData = jsonObject.getString("userData");
            String cporderid = jsonObject.getString("cporderid");
            JSDKJavaPlatform.getInstance(this).payPurchase(productId, name, productDesc, count, price, userData, cporderid, new JSDKPayCallBack() {



                @Override
                public void onSuccess(String msg) {
                    // Success and failure share OnSdkPay and differ only by code 0 versus -1, with
                    // the SDK text nested under msg.
                    String jsonMsg = String2Json(SUCCESS, Msg2Json(msg));
                    sendMessageToUnity(CALLBACK_PAY, jsonMsg);
                }

                @Override
                public void onFail(String msg) {
                    String jsonMsg = String2Json(FAILURE, Msg2Json(msg));
                    sendMessageToUnity(CALLBACK_PAY, jsonMsg);
                }
            });
        } catch (JSONException e) {
            // A parse failure goes up to whoever called Pay, as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Shows the policy again on demand. The work is posted to the UI thread because WebView and
     * dialogs must be built there, whatever thread calls Privacy. There is only an OK button, and
     * the first-launch flag is left untouched.
     */
    public void Privacy() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(Bridge.this);
                webView.loadUrl("http://studio.example:3000/support/privacy");
                //重写 WebviewClient 方法，让窗口保持在当前WebView中
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Loading the URL in the same view and returning true keeps link
                        // navigation inside the dialog.
                        view.loadUrl(url);
                        return true;
                    }


                    private boolean reloaded;

                    // Reloads the whole page once, on the first reported load error.
                    @Override

                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        // 加载出错时重新加载一次
                        if (!reloaded) {
                            reloaded = true;
                            view.reload();
                        }

                    }


                    @Override

                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                    }

                });
                WebSettings webSettings = webView.getSettings();
                webSettings.setSupportZoom(true); // 支持缩放

                webSettings.setTextSize(WebSettings.TextSize.SMALLER); // 设置字体:更小
                AlertDialog.Builder builder = new AlertDialog.Builder(Bridge.this);
                builder.setTitle("隐私政策");
                builder.setView(webView);
                builder.setCancelable(false);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Size is set after show(), once the dialog window exists. For example, a
                // 1080x2340 display gives a dialog of 864x1872 px.
                Display display = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
                WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();  //获取对话框当前的参数值
                params.height = (int) (display.getHeight() * 0.8); //高度设置为屏幕的0.8
                params.width = (int) (display.getWidth() * 0.8); //宽度设置为屏幕的0.8
                alertDialog.getWindow().setAttributes(params); //设置生效
                Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negative.setTextSize(20);
                positive.setTextColor(Color.parseColor("#595959"));
                // One LayoutParams with weight 10 is shared by both buttons, so they split the
                // button row equally.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positive.getLayoutParams();
                layoutParams.weight = 10;
                positive.setLayoutParams(layoutParams);
                negative.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Produces {"code":int,"data":string}. The msg is stored as a string, so String2Json(0,
     * "{\"msg\":\"x\"}") yields {"code":0,"data":"{\"msg\":\"x\"}"}.
     */
    public String String2Json(int code, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("data", msg);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a flat string map and sends it to the SDK via setInfo. A roleEvent outside 0..2 just
     * leaves "_id" out. The fields roleId through userid are required, and a missing one throws.
     * balance, vip, partyName and roleCTime become "" when missing or null. For example, roleEvent
     * 2 with "vip":null reports "_id":"levelUp","vip":"".
     */
    public void UpdateRoleInfo(int roleEvent, String jsonString) {
        Log.d(TAG, "UpdateRoleInfo" + jsonString);
        Map<String, String> params = new HashMap<String, String>();

        if (roleEvent == CreateRole) {
            params.put("_id", "createRole");
        } else if (roleEvent == EnterServer) {
            params.put("_id", "enterServer");
        } else if (roleEvent == LevelUp) {
            params.put("_id", "levelUp");
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
            String roleId = jsonObject.getString("roleId");
            params.put("roleId", roleId == null ? "" : roleId);
            params.put("roleName", jsonObject.getString("roleName"));
            params.put("roleLevel", jsonObject.getString("roleLevel"));
            params.put("serverId", jsonObject.getString("serverId"));
            params.put("serverName", jsonObject.getString("serverName"));
            params.put("userid", jsonObject.getString("userid"));
            params.put("balance", jsonObject.isNull("balance") ? "" : jsonObject.getString("balance"));
            params.put("vip", jsonObject.isNull("vip") ? "" : jsonObject.getString("vip"));
            params.put("partyName", jsonObject.isNull("partyName") ? "" : jsonObject.getString("partyName"));
            params.put("roleCTime", jsonObject.isNull("roleCTime") ? "" : jsonObject.getString("roleCTime"));
            // Because the map holds only strings, every reported value is serialized as a JSON
            // string.
            JSONObject jsonDatas = new JSONObject(params);
            // 上报角色数据
            JSDKJavaPlatform.getInstance(this).setInfo(jsonDatas.toString());
        } catch (JSONException e) {
            Log.e(TAG, "UpdateRoleInfo error");
            throw new RuntimeException(e);
        }
    }

    /**
     * This and the next two getters query the SDK twice and return "" in place of null, so Unity
     * never gets a null string.
     */
    public String getChannel18() {
        Log.i(TAG, "getChannel18");
        return JSDKJavaPlatform.getInstance(this).getChannel18() == null ? "" :  JSDKJavaPlatform.getInstance(this).getChannel18();
    }

    public String getChannelCode() {
        Log.i(TAG, "getChannelCode");
        return JSDKJavaPlatform.getInstance(this).getChannelCode() == null ? "" :  JSDKJavaPlatform.getInstance(this).getChannelCode();
    }

    public String getGameCode() {
        Log.i(TAG, "getGameCode");
        return JSDKJavaPlatform.getInstance(this).getGameCode() == null ? "" :  JSDKJavaPlatform.getInstance(this).getGameCode();
    }



    /**
     * Passes results of activities started from this one on to the SDK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JSDKPlatform.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The flag defaults to true, so a fresh install shows the dialog. It cannot be cancelled, so
     * the user must pick a button. Agree stores false so later launches skip the dialog. Reject
     * kills the process and leaves the flag true, so the dialog returns next time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences base = getSharedPreferences("base", MODE_PRIVATE);
        boolean isFirstStartGame = base.getBoolean("isFirstStartGame", true);
        if (isFirstStartGame) {
            WebView webView = new WebView(this);
            webView.loadUrl("http://studio.example:3000/support/privacy");

            //重写 WebviewClient 方法，让窗口保持在当前WebView中
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }


                private boolean reloaded;

                @Override

                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // 加载出错时重新加载一次
                    if (!reloaded) {
                        reloaded = true;
                        view.reload();
                    }

                }


                @Override

                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                }

            });
            WebSettings webSettings = webView.getSettings();
            webSettings.setSupportZoom(true); // 支持缩放

            webSettings.setTextSize(WebSettings.TextSize.SMALLER); // 设置字体:更小
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("隐私政策");
            builder.setView(webView);
            builder.setCancelable(false);
            // Reject sits in the positive slot and agree in the negative slot. The styling below
            // works on these slots.
            builder.setPositiveButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            builder.setNegativeButton("同意", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // commit writes the flag to disk at once, before the process can end. The
                    // AlertDialog closes itself after the button click.
                    SharedPreferences.Editor edit = base.edit();
                    edit.putBoolean("isFirstStartGame", false);
                    edit.commit();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            Display display = this.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();  //获取对话框当前的参数值
            params.height = (int) (display.getHeight() * 0.8); //高度设置为屏幕的0.8
            params.width = (int) (display.getWidth() * 0.8); //宽度设置为屏幕的0.8
            alertDialog.getWindow().setAttributes(params); //设置生效
            // Both buttons get the same weight-10 LayoutParams, so reject and agree share the row
            // equally.
            Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negative.setTextSize(20);
            positive.setTextColor(Color.parseColor("#595959"));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positive.getLayoutParams();
            layoutParams.weight = 10;
            positive.setLayoutParams(layoutParams);
            negative.setLayoutParams(layoutParams);


        }
        // Runs on every launch, right after the dialog is shown and before the user answers,
        // because show() does not block.
        JSDKPlatform.getInstance(this).onCreate(savedInstanceState);

    }

    /**
     * This and the following overrides call super first, then pass the same event to the SDK, so
     * both sides see every lifecycle step in order.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        JSDKPlatform.getInstance(this).onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JSDKPlatform.getInstance(this).onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        JSDKPlatform.getInstance(this).onPause();
    }

    /**
     * The activity is passed along too, since the SDK call takes it together with the permission
     * arrays.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JSDKPlatform.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JSDKPlatform.getInstance(this).onRestart();

    }

    @Override
    public void onResume() {
        super.onResume();
        JSDKPlatform.getInstance(this).onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        JSDKPlatform.getInstance(this).onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        JSDKPlatform.getInstance(this).onStop();
    }
}
