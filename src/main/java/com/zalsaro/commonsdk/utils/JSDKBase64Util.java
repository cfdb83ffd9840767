/*
 * Converts strings to and from single-line Base64 over their UTF-8 bytes, returning an empty
 * string for null input.
 */
package com.zalsaro.commonsdk.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * base64编码、解码
 */
public class JSDKBase64Util {

    /**
     * base64编码
     */
    public static String getBase64(String str) {
        String result = "";
        if (str != null) {
            try {
                // NO_WRAP keeps the output on one line; for example "ab" becomes "YWI=".
                result = new String(Base64.encode(str.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * base64解码
     */
    public static String getFromBase64(String str) {
        String result = "";
        if (str != null) {
            try {
                // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which this
                // catch does not handle.
                result = new String(Base64.decode(str, Base64.NO_WRAP), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
