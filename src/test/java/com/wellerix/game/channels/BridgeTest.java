/*
 * Exercises the Bridge activity under Robolectric against a local JSDKServer. The areas covered
 * are the privacy consent dialog, init, login, logout, the config codes, exit, lifecycle
 * forwarding, the role report and payment. Before each test, setUp clears the static singletons
 * and starts a fresh server on a free port, then points the JSDKConstant addresses at it. Messages
 * to the game are read back from ShadowLog under UnityPlayer.TAG, each as "CallbackObject.<method>
 * <json>". Requests the server got are read from JSDKServer.received, each as "<path> <json>".
 * Answers that arrive asynchronously are waited for with await, which idles the main looper
 * between checks.
 */
package com.wellerix.game.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.zalsaro.commonsdk.platform.JSDKJavaPlatform;
import com.zalsaro.commonsdk.platform.JSDKPlatform;
import com.zalsaro.commonsdk.utils.JSDKResourceReader;
import com.zalsaro.data.JSDKConstant;
import com.zalsaro.jgamesdk.dialog.JSDKDialogUtil;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jsdkserver.JSDKServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Role payload sent by the tests. The userid "u1" is the value roleRefusalIsShownAsToast
     * blanks out through a text replace, so the quoted form must stay exactly as written.
     */
    private static final String ROLE = "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"7\",\"serverId\":\"s1\","
            + "\"serverName\":\"One\",\"userid\":\"u1\",\"vip\":null}";
    /**
     * Order payload with price 600 and cporderid "cp-1". Tests derive variants by replacing "cp-1"
     * in the text.
     */
    private static final String ORDER = "{\"productId\":\"gem6\",\"name\":\"60 gems\",\"productDesc\":\"gems\","
            + "\"count\":1,\"price\":600,\"userData\":\"ext\",\"cporderid\":\"cp-1\"}";

    private HttpServer server;
    private Bridge bridge;

    @Before
    public void setUp() throws Exception {
        // Static instances can outlive a single test in this JVM, so they are cleared here.
        // Otherwise a token, config map or progress dialog left by an earlier test could decide
        // the outcome of the next one.
        JSDKPlatform.instance = null;
        setSingleton(JSDKJavaPlatform.class, null);
        setSingleton(MiCommplatform.class, null);
        JSDKDialogUtil.mProgressDialog = null;
        // Cleared before the server starts so that count and request only see this test's traffic.
        JSDKServer.received.clear();
        // Port 0 lets the system choose a free port, which is read back on the next line to build
        // the base address.
        server = JSDKServer.start(0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        JSDKConstant.ROLE_INFO = base + JSDKServer.ROLE_INFO;
        JSDKConstant.REQUEST_PREORDERID_URL = base + JSDKServer.ORDER_CREATE;
    }

    @After
    public void tearDown() {
        // Stops with no delay. networkErrorShowsToastAndFails has already stopped the server by
        // the time this runs.
        server.stop(0);
    }

    /**
     * Writes the static field named instance through reflection, even when it is private. Passing
     * null clears the singleton and passing an object replaces it, as
     * paidOrderReportsSuccessAndChargesPayAmount does with a stub.
     */
    private static void setSingleton(Class<?> type, Object value) throws Exception {
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, value);
    }

    private Bridge launch() {
        // setup() drives create, start and resume. The activity is kept in the field so that tests
        // calling launch() inline can use bridge afterwards.
        bridge = Robolectric.buildActivity(Bridge.class).setup().get();
        return bridge;
    }

    /** What reached the game's receiver for this method, each envelope parsed. */
    private static List<JSONObject> sent(String method) throws Exception {
        // The trailing space separates the method name from the JSON envelope. Without it, one
        // method name that is a prefix of another would match both.
        String prefix = "CallbackObject." + method + " ";
        List<JSONObject> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            if (item.msg.startsWith(prefix)) {
                messages.add(new JSONObject(item.msg.substring(prefix.length())));
            }
        }
        return messages;
    }

    private static JSONObject only(String method) throws Exception {
        // Fails unless exactly one message reached the game for this method. A duplicate callback
        // is caught here as well as a missing one.
        List<JSONObject> messages = sent(method);
        assertEquals(1, messages.size());
        return messages.get(0);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 seconds. Each round idles the main looper so
        // that callbacks posted from worker threads get to run. The final assert fails the test if
        // the condition never became true.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static SharedPreferences base() {
        // The "base" preferences hold the isFirstStartGame flag that decides whether the consent
        // dialog appears at launch.
        return RuntimeEnvironment.getApplication().getSharedPreferences("base", Context.MODE_PRIVATE);
    }

    // ---- privacy consent

    @Test
    public void firstLaunchAgreeIsRemembered() {
        // With the flag still at its default, launching shows the consent dialog at once.
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("隐私政策", shadowOf(dialog).getTitle().toString());
        WebView page = (WebView) shadowOf(dialog).getView();
        assertEquals("http://studio.example:3000/support/privacy", shadowOf(page).getLastLoadedUrl());
        failTwice(page);
        assertEquals("同意", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // The negative button carries the agree label. Clicking it closes the dialog and stores
        // isFirstStartGame as false.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(base().getBoolean("isFirstStartGame", true));
        int shown = ShadowDialog.getShownDialogs().size();
        // A second launch must not show any further dialog, which is checked by comparing the
        // count of shown dialogs.
        launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void firstLaunchRejectEndsProcessAndAsksAgain() {
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button carries the reject label. Rejecting kills the process and leaves the
        // flag at its default, so the next launch shows a new consent dialog.
        assertEquals("拒绝", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(base().getBoolean("isFirstStartGame", true));
        launch();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void privacyOnDemandClosesOnConfirmAndKeepsFlag() {
        // Setting the flag first keeps the launch from showing the consent dialog. The dialog seen
        // here therefore comes only from Privacy().
        base().edit().putBoolean("isFirstStartGame", false).commit();
        launch().Privacy();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("隐私政策", shadowOf(dialog).getTitle().toString());
        assertEquals("确认", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        failTwice((WebView) shadowOf(dialog).getView());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Confirming the on-demand dialog must leave the stored flag at false.
        assertFalse(base().getBoolean("isFirstStartGame", true));
    }

    /** A page that keeps failing, as offline, is reloaded once and not again. */
    private static void failTwice(WebView page) {
        // The error is delivered twice, with null request and error arguments. The reload count
        // must stay at 1, so a page that keeps failing is not retried endlessly.
        shadowOf(page).getWebViewClient().onReceivedError(page, null, null);
        shadowOf(page).getWebViewClient().onReceivedError(page, null, null);
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    // ---- init, login, logout, cancel

    @Test
    public void initReportsSuccess() throws Exception {
        launch().Init();
        // Init answers with code 0 and the plain text "init success" as data.
        JSONObject init = only("OnSdkInitResult");
        assertEquals(0, init.getInt("code"));
        assertEquals("init success", init.getString("data"));
    }

    @Test
    public void loginBeforeInitFails() throws Exception {
        // Login without a prior Init fails with code -1. Here data is itself JSON text, so it is
        // parsed a second time to reach msg.
        launch().Login();
        JSONObject login = only("OnSdkLoginResult");
        assertEquals(-1, login.getInt("code"));
        assertEquals("Login failed!登陆失败", new JSONObject(login.getString("data")).getString("msg"));
    }

    @Test
    public void loginGivesPlatformToken() throws Exception {
        launch().Init();
        bridge.Login();
        JSONObject login = only("OnSdkLoginResult");
        assertEquals(0, login.getInt("code"));
        JSONObject data = new JSONObject(login.getString("data"));
        assertEquals("Login success!", data.getString("msg"));
        // The token is a third level of JSON text nested inside data. session and uid only need to
        // be non-empty.
        JSONObject token = new JSONObject(data.getString("token"));
        assertEquals("xiaomi", token.getString("channelCode"));
        assertFalse(token.getString("session").isEmpty());
        assertFalse(token.getString("uid").isEmpty());
    }

    @Test
    public void logoutGoesThroughLoginListener() throws Exception {
        // Logout before any login sends nothing to the game.
        launch().Logout();
        assertTrue(sent("OnSdkLogout").isEmpty());
        bridge.Init();
        bridge.Login();
        // After Init and Login, Logout sends exactly one message with code 0 and clears the
        // platform token.
        bridge.Logout();
        JSONObject logout = only("OnSdkLogout");
        assertEquals(0, logout.getInt("code"));
        assertEquals("Logout success!", new JSONObject(logout.getString("data")).getString("msg"));
        assertNull(JSDKJavaPlatform.getInstance(bridge).getToken());
    }

    @Test
    public void accountCancelEndsSession() throws Exception {
        launch().Init();
        bridge.Login();
        // AccountCancel reports through the same OnSdkLogout message as Logout does and also
        // clears the token.
        bridge.AccountCancel();
        assertEquals(0, only("OnSdkLogout").getInt("code"));
        assertNull(JSDKJavaPlatform.getInstance(bridge).getToken());
    }

    // ---- codes, queries, exit, lifecycle

    @Test
    public void codesComeFromConfigAsset() {
        launch();
        assertEquals("wellerix_game", bridge.getGameCode());
        assertEquals("xiaomi", bridge.getChannelCode());
        assertEquals("xiaomi", bridge.getChannel18());
        // Removing the jsdk_channel18 key from the loaded config makes getChannel18 return an
        // empty string rather than fail.
        JSDKPlatform.getInstance(bridge).mJsdkConfigInfo.remove("jsdk_channel18");
        assertEquals("", bridge.getChannel18());
    }

    @Test
    public void channelOffersExitLogoutAndRoleInfo() {
        launch();
        assertTrue(bridge.HasExit() && bridge.HasLogout() && bridge.HasUpdateRoleInfo());
    }

    /**
     * Turns the end of the game process into a SecurityException "exit N" that a run can catch, and
     * gives back the manager to restore afterwards. The example traps Exit with it too.
     */
    public static SecurityManager trapExit() {
        // checkPermission accepts everything, so setting the old manager back and any other
        // checked action still go through. Only checkExit throws, with a message such as "exit 0".
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        return old;
    }

    @Test
    public void exitConfirmEndsGameProcess() {
        launch();
        SecurityManager old = trapExit();
        try {
            // Exit reaches the process exit, which the trap turns into a SecurityException.
            // Returning normally means the exit never happened.
            bridge.Exit();
            fail("the process should end");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        // Before exiting, Exit must also have logged onExit, killed the process and finished the
        // activity.
        assertTrue(logged("GameBridge", "Exit  onExit"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(bridge.isFinishing());
    }

    /**
     * Matches by substring, so text only needs to appear somewhere in a message under the tag.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void lifecycleIsForwardedToPlatform() {
        ActivityController<Bridge> controller = Robolectric.buildActivity(Bridge.class).setup();
        controller.pause().stop().restart().start().resume().newIntent(new Intent());
        Bridge activity = controller.get();
        // These two callbacks are called directly on the activity rather than through the
        // controller.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        controller.pause().stop().destroy();
        // The spellings, such as "onresume", must match the logged text exactly. Each step name
        // also serves as the assertion message, so a failure names the missing step.
        for (String step : new String[]{"onCreate", "onStart", "onresume", "onPause", "onStop", "onRestart",
                "onNewIntent", "onActivityResult", "onRequestPermissionsResult", "onDestroy"}) {
            assertTrue(step, logged("JSDKLogUtil", step));
        }
    }

    // ---- role report and payment against the server stand-in

    private JSONObject request(String path) throws Exception {
        // Returns the body of the first request to this path and fails if there is none.
        for (String entry : JSDKServer.received) {
            if (entry.startsWith(path + " ")) {
                return new JSONObject(entry.substring(path.length() + 1));
            }
        }
        throw new AssertionError("no request to " + path);
    }

    private static void assertFields(JSONObject json, String... namesAndValues) throws Exception {
        // Arguments come as name-value pairs. An odd count makes the last index run past the end.
        // Each check uses the field name as its message.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            assertEquals(namesAndValues[i], namesAndValues[i + 1], json.getString(namesAndValues[i]));
        }
    }

    private static int count(String path) {
        int n = 0;
        for (String entry : JSDKServer.received) {
            n += entry.startsWith(path + " ") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void roleInfoIsReportedToServer() throws Exception {
        // Checks how the role fields map onto the request: userid becomes userId, roleName becomes
        // rolename and serverId becomes areaId. The game and channel codes are added from the
        // config.
        launch().UpdateRoleInfo(2, ROLE);
        await(() -> count(JSDKServer.ROLE_INFO) == 1);
        assertFields(request(JSDKServer.ROLE_INFO), "userId", "u1", "roleId", "r1", "rolename", "Hero",
                "roleLevel", "7", "areaId", "s1", "gameCode", "wellerix_game", "channelCode", "xiaomi", "channel18", "xiaomi");
    }

    @Test
    public void roleRefusalIsShownAsToast() throws Exception {
        // With userid blanked, the server's refusal message "userId is missing" must appear as a
        // toast.
        launch().UpdateRoleInfo(0, ROLE.replace("\"u1\"", "\"\""));
        await(() -> "userId is missing".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Runs Init, reports the role, then pays. The progress dialog is returned right after Pay,
     * while the order request is still pending.
     */
    private Dialog payAfterRole(String order) throws Exception {
        launch().Init();
        bridge.UpdateRoleInfo(1, ROLE);
        bridge.Pay(order);
        return JSDKDialogUtil.mProgressDialog;
    }

    @Test
    public void unpaidOrderReportsFailure() throws Exception {
        // Here the channel SDK singleton has been cleared and not stubbed. The order is created on
        // the server, but the payment step reports failure to the game.
        Dialog loading = payAfterRole(ORDER);
        assertTrue(loading.isShowing());
        TextView tip = loading.findViewById(JSDKResourceReader.getId(bridge, "jsdk_dialog_custom_progress_text_tip"));
        assertEquals("连接中..", tip.getText().toString());
        // Waits for both conditions: the single order request, and the progress dialog being
        // dismissed and cleared.
        await(() -> count(JSDKServer.ORDER_CREATE) == 1 && JSDKDialogUtil.mProgressDialog == null);
        assertFalse(loading.isShowing());
        JSONObject pay = only("OnSdkPay");
        assertEquals(-1, pay.getInt("code"));
        assertEquals("支付失败", new JSONObject(pay.getString("data")).getString("msg"));

        // Checks how the order fields map onto the request: cporderid becomes cpOrderId, price
        // becomes orderAmount and userData becomes extParams. The role adds userId, gameServerId
        // and gameRoleName, and gameVersion is the app's version name.
        assertFields(request(JSDKServer.ORDER_CREATE), "cpOrderId", "cp-1", "orderAmount", "600",
                "productId", "gem6", "productName", "60 gems", "productNum", "1", "extParams", "ext", "userId", "u1", "gameServerId", "s1", "gameRoleName", "Hero",
                "gameCode", "wellerix_game", "channelCode", "xiaomi", "gameVersion", "1.0");
    }

    @Test
    public void paidOrderReportsSuccessAndChargesPayAmount() throws Exception {
        // A one-element array, so that the anonymous stub can record the amount it was given.
        final int[] charged = {-1};
        // The stub stands in for the channel SDK. It reads MiBuyInfo's private amount through
        // reflection, then reports pay code 0 to the listener.
        setSingleton(MiCommplatform.class, new MiCommplatform() {
            @Override
            public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
                try {
                    Field amount = MiBuyInfo.class.getDeclaredField("amount");
                    amount.setAccessible(true);
                    charged[0] = amount.getInt(buyInfo);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
                listener.finishPayProcess(0);
            }
        });
        payAfterRole(ORDER);
        await(paid());
        JSONObject pay = only("OnSdkPay");
        assertEquals(0, pay.getInt("code"));
        assertEquals("支付成功", new JSONObject(pay.getString("data")).getString("msg"));
        // The order's price of 600 must reach the channel SDK as an amount of 6.
        assertEquals(6, charged[0]);
    }

    private BooleanSupplier paid() {
        // sent throws a checked exception, which BooleanSupplier cannot declare, so the exception
        // is rethrown as an AssertionError.
        return () -> {
            try {
                return !sent("OnSdkPay").isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
    }

    private void assertPayFailedWithToast(String toast) throws Exception {
        await(paid());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(-1, only("OnSdkPay").getInt("code"));
        // Besides the toast and code -1, a failed pay must also clear the progress dialog.
        assertNull(JSDKDialogUtil.mProgressDialog);
    }

    @Test
    public void serverRefusalShowsMessageAndFails() throws Exception {
        // An empty cporderid makes the server refuse the order. Its message must reach the user as
        // a toast.
        payAfterRole(ORDER.replace("cp-1", ""));
        assertPayFailedWithToast("cpOrderId is missing");
    }

    @Test
    public void networkErrorShowsToastAndFails() throws Exception {
        // Stopping the server before paying makes the connection fail, which must produce the
        // network-error toast.
        server.stop(0);
        payAfterRole(ORDER);
        assertPayFailedWithToast("网络错误，请重试！");
    }

    @Test
    public void secondPayWithin1500msSendsNoRequest() throws Exception {
        payAfterRole(ORDER);
        // The second Pay follows at once, inside the 1500 ms window. Only the first order, cp-1,
        // may reach the server.
        bridge.Pay(ORDER.replace("cp-1", "cp-2"));
        await(paid());
        assertEquals(1, count(JSDKServer.ORDER_CREATE));
        assertEquals("cp-1", request(JSDKServer.ORDER_CREATE).getString("cpOrderId"));
    }

    @Test
    public void facadeForwardsLifecycle() {
        JSDKJavaPlatform facade = JSDKJavaPlatform.getInstance(launch());
        // Clearing the log drops the launch's own lifecycle entries. Only the two direct facade
        // calls can then satisfy the checks below.
        ShadowLog.clear();
        facade.onStart();
        facade.onStop();
        assertTrue(logged("JSDKLogUtil", "===Platform///onStart"));
        assertTrue(logged("JSDKLogUtil", "===Platform///onStop"));
    }
}
