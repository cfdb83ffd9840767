/*
 * Does Unity's part, which is not on these machines, under Robolectric (which plays Android): it
 * launches Bridge as the launcher activity, points the JSDK addresses at -Djsdk.server, then reads
 * the game's calls from -Dcalls, one a line (a Bridge method's name, an int where the method takes
 * one, the JSON text last), makes each call and prints its return value, the messages that reached
 * the game through UnitySendMessage, the dialogs and the toasts shown. Exit ends the game process,
 * which is caught here so the run ends cleanly. Run with:
 *   mvn -q test -Dtest=UnityExample -Dcalls=example/calls.txt -Djsdk.server=http://127.0.0.1:8765/jsdk-server/
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.wellerix.game.channels.BridgeTest;
import com.zalsaro.data.JSDKConstant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    private int messages = 0;
    private int dialogs = 0;
    private int toasts = 0;

    @Test
    public void run() throws Exception {
        String server = System.getProperty("jsdk.server");
        JSDKConstant.ROLE_INFO = server + "api/game/roleLevel";
        JSDKConstant.REQUEST_PREORDERID_URL = server + "api/payment/order/create";

        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity bridge = Robolectric.buildActivity(type, launch).setup().get();
        System.out.println("launched " + type.getSimpleName());
        report();

        SecurityManager old = BridgeTest.trapExit();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
                if (!line.isBlank() && !call(bridge, line.trim())) {
                    return;
                }
            }
        } finally {
            System.setSecurityManager(old);
        }
    }

    /** Makes one call as the game would; false once the game process has ended. */
    private boolean call(Activity bridge, String line) throws Exception {
        String[] parts = line.split(" ", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        for (Method method : bridge.getClass().getMethods()) {
            if (!method.getName().equals(parts[0])) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (types[i] == int.class) {
                    String[] split = rest.split(" ", 2);
                    args[i] = Integer.parseInt(split[0]);
                    rest = split.length > 1 ? split[1] : "";
                } else {
                    args[i] = rest;
                }
            }
            System.out.println("> " + line);
            try {
                Object result = method.invoke(bridge, args);
                if (method.getReturnType() != void.class) {
                    System.out.println("  returned " + result);
                }
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof SecurityException) {
                    report();
                    System.out.println("  the game process ended (" + e.getCause().getMessage() + ")");
                    return false;
                }
                System.out.println("  threw " + e.getCause());
            }
            settle();
            return true;
        }
        System.out.println("> " + line + "\n  no such method on Bridge");
        return true;
    }

    /** Lets the asynchronous answers arrive: runs the main looper until nothing new comes for 500 ms. */
    private void settle() throws InterruptedException {
        for (int quiet = 0, waited = 0; quiet < 500 && waited < 10000; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            quiet = report() ? 0 : quiet + 50;
        }
    }

    /** Prints what is new since the last call; true if anything was. */
    private boolean report() {
        boolean any = false;
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++, any = true) {
            Dialog dialog = shown.get(dialogs);
            System.out.println("  dialog " + (dialog instanceof AlertDialog
                    ? shadowOf((AlertDialog) dialog).getTitle() : dialog.getClass().getSimpleName()));
        }
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        for (; messages < sent.size(); messages++, any = true) {
            System.out.println("  UnitySendMessage " + sent.get(messages).msg);
        }
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast " + ShadowToast.getTextOfLatestToast());
            any = true;
        }
        return any;
    }
}
