/*
 * Static state shared across the app: a scan switch, the page path and arguments for the next mini
 * program open, and the API base address.
 */
package com.bellemex.freecar.uniplugin.network.constant;

import org.json.JSONObject;

/**
 * App-wide switches and the hand-over values for the next mini program open: path and args are
 * put into the open configuration and reset once it is opened.
 */
public class C {

    /**
     * 开发模式下的扫码功能开关
     */
    public static boolean FLAG_FEATURE_SCAN_OPEN = false;

    /**
     * 打开小程序时的页面路径
     */
    public static String path = "";

    /**
     * 打开小程序时的参数，null 表示没有
     */
    public static JSONObject args;

    /**
     * The system property freecar.baseUrl (ending in "/") replaces the production address, so runs
     * and tests can reach a local server.
     */
    public static String getBaseUrl() {
        // The default applies when the property is unset; the property is read again on every
        // call.
        return System.getProperty("freecar.baseUrl", "https://api.freecar.example/");
    }
}
