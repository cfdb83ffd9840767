/*
 * Looks up resource IDs by type and name in the host app's package at run time instead of through
 * compiled R constants. This lets the SDK's dialogs find layouts, views, styles and animations by
 * string. Every typed getter passes a fixed type string to getIdByName.
 */
package com.zalsaro.commonsdk.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 读取资源文件
 */
public class JSDKResourceReader {

    /**
     * 根据资源类型和资源名称获取资源 ID
     * @param context 上下文
     * @param type 资源类型
     * @param resName 资源名称
     * @return 返回对应资源 ID
     */
    public static int getIdByName(Context context, String type, String resName){
        // The package name comes from the passed context, so resources are resolved in whichever
        // app that context belongs to.
        String packName = context.getPackageName();
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no resource matches, so a misspelled name or a resource
        // missing from the host package yields 0 rather than an exception. The failure then shows
        // up later, where the ID is used.
        return resources.getIdentifier(resName, type, packName);
    }

    /**
     * 获取布局文件资源 ID
     * @param context 上下文
     * @param layoutName 布局文件名
     * @return 布局文件资源 ID
     */
    public static int getLayoutId(Context context, String layoutName) {
        return getIdByName(context, "layout", layoutName);
    }

    /**
     * 获取字符串资源 ID
     * @param context 上下文
     * @param stringName 字符串资源名
     * @return 字符串资源 ID
     */
    public static int getStringId(Context context, String stringName) {
        return getIdByName(context, "string", stringName);
    }

    /**
     * 获取可绘制资源 ID
     * @param context 上下文
     * @param drawableName 可绘制资源名
     * @return 可绘制资源 ID
     */
    public static int getDrawableId(Context context, String drawableName) {
        return getIdByName(context, "drawable", drawableName);
    }

    /**
     * 获取 mipmap 资源 ID
     * @param context 上下文
     * @param mipmapName mipmap 资源名
     * @return mipmap 资源 ID
     */
    public static int getMipmap(Context context, String mipmapName) {
        return getIdByName(context, "mipmap", mipmapName);
    }

    /**
     * 获取样式资源 ID
     * @param context 上下文
     * @param styleName 样式资源名
     * @return 样式资源 ID
     */
    public static int getStyleId(Context context, String styleName) {
        return getIdByName(context, "style", styleName);
    }

    /**
     * 获取控件 ID
     * @param context 上下文
     * @param idName 控件 ID 名
     * @return 控件 ID
     */
    public static int getId(Context context, String idName) {
        // The "id" type covers view IDs declared in layouts or id resources, which are the values
        // findViewById expects.
        return getIdByName(context, "id", idName);
    }

    /**
     * 获取颜色资源 ID
     * @param context 上下文
     * @param colorName 颜色资源名
     * @return 颜色资源 ID
     */
    public static int getColorId(Context context, String colorName) {
        return getIdByName(context, "color", colorName);
    }

    /**
     * 获取数组资源 ID
     * @param context 上下文
     * @param arrayName 数组资源名
     * @return 数组资源 ID
     */
    public static int getArrayId(Context context, String arrayName) {
        return getIdByName(context, "array", arrayName);
    }

    /**
     * 获取动画资源 ID
     * @param context 上下文
     * @param animName 动画资源名
     * @return 动画资源 ID
     */
    public static int getAnimId(Context context, String animName) {
        return getIdByName(context, "anim", animName);
    }
}
