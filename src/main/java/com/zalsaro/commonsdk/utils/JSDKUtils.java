/*
 * Small helpers for the platform layer: reads the bundled jsdk_config.xml into a map, shows toasts
 * on the UI thread and reads the app's version name.
 */
package com.zalsaro.commonsdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Xml;
import android.widget.Toast;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 工具类
 */
public class JSDKUtils {

    /**
     * 读取配置文件：根节点下每个子节点的名称和文本
     */
    public static Map<String, String> getJSDKConfigInfo(InputStream inputStream) throws Exception {
        // Later elements with the same name overwrite earlier ones in the map.
        Map<String, String> configInfo = new HashMap<String, String>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Depth 2 selects the direct children of the root element. nextText reads an
                // element's text and moves to its end tag. Under XmlPullParser's contract it
                // throws if the element holds nested elements instead of plain text.
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    String name = parser.getName();
                    configInfo.put(name, parser.nextText().trim());
                }
            }
        } finally {
            // The stream is closed even when parsing fails. The exception still propagates to the
            // caller.
            inputStream.close();
        }
        return configInfo;
    }

    /**
     * 在主线程弹出提示
     */
    public static void showToast(final Activity activity, final String msg) {
        // Posts to the UI thread, so this may be called from a worker thread. The toast appears
        // later, not during the call.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取游戏版本名
     */
    public static String getVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A missing package yields an empty string instead of an exception.
            return "";
        }
    }
}
