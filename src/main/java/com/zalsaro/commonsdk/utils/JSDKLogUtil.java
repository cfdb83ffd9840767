/*
 * Wraps android.util.Log under one fixed tag and prefixes each message with the calling class and
 * method. Process-wide switches can mute all output or add a full stack trace to exception logs.
 * The switches are plain static fields shared by every caller.
 */
package com.zalsaro.commonsdk.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 日志工具类
 */
public class JSDKLogUtil {

    private static boolean isStackTraceEnabled = false; // 是否输出堆栈信息
    private static boolean isEnabled = true; // 是否启用Log日志
    private static final String DEFAULT_TAG = "JSDKLogUtil";

    /**
     * 启用Log日志
     */
    public static void enableLogging() {
        isEnabled = true;
    }

    /**
     * 禁用Log日志
     */
    public static void disableLogging() {
        isEnabled = false;
    }

    /**
     * 启用堆栈信息输出
     */
    public static void enableStackTrace() {
        isStackTraceEnabled = true;
    }

    /**
     * 禁用堆栈信息输出
     */
    public static void disableStackTrace() {
        isStackTraceEnabled = false;
    }

    public static void d(String msg) {
        log(Log.DEBUG, msg);
    }

    public static void e(String msg) {
        log(Log.ERROR, msg);
    }

    public static void i(String msg) {
        log(Log.INFO, msg);
    }

    public static void w(String msg) {
        log(Log.WARN, msg);
    }

    public static void v(String msg) {
        log(Log.VERBOSE, msg);
    }

    /**
     * 输出异常信息
     */
    public static void exception(Exception exception) {
        // The throwable already goes to Log.e with its trace; with stack traces enabled, the same
        // trace is written again as one extra text entry.
        if (isEnabled) {
            Log.e(DEFAULT_TAG, "Exception:", exception);
            if (isStackTraceEnabled) {
                Log.e(DEFAULT_TAG, getStackTrace(exception));
            }
        }
    }

    /**
     * 输出日志信息
     */
    private static void log(int priority, String msg) {
        if (isEnabled) {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            // Index 4 skips the frames of the stack walk itself, log, and one of the d, e, i, w or
            // v wrappers, so it names the real caller only when log is reached through exactly one
            // wrapper.
            StackTraceElement element = stackTraceElements[4]; // 获取调用log方法的类和方法信息

            String className = getSimpleClassName(element.getClassName());
            String methodName = element.getMethodName();

            String message = className + "." + methodName + ": " + msg;
            Log.println(priority, DEFAULT_TAG, message);
        }
    }

    /**
     * 获取异常堆栈信息
     */
    private static String getStackTrace(Exception exception) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * 获取简单类名
     */
    private static String getSimpleClassName(String className) {
        // For "com.a.Foo" this yields "Foo"; a name without dots comes back unchanged.
        int lastDotIndex = className.lastIndexOf(".");
        if (lastDotIndex != -1) {
            className = className.substring(lastDotIndex + 1);
        }
        return className;
    }
}
