/*
 * Turns server answers into entity objects with Gson.
 */
package com.zalsaro.commonsdk.utils;

import com.google.gson.Gson;

/**
 * Gson 解析
 */
public class JSDKGsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
