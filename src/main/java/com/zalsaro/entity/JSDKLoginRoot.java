/*
 * The JSDK server's answer envelope: a result code, 0 for success, and its message.
 */
package com.zalsaro.entity;

public class JSDKLoginRoot {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
