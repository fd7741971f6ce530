/*
 * Reads and writes WebView cookies through the process-wide CookieManager. It also turns a
 * URL-to-cookie map into JSON text and back with Gson, so the whole map can be kept as one string.
 */
package com.le.qubox.utils;

import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * @describe Cookies of the WebView, and the JSON text (URL to cookies) kept under "cookiestr"
 */
public class CookieUtils {

    public static String getCookiesByUrl(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    public static void syncCookie(String url, String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Leading and trailing whitespace is dropped; flush then writes the store to disk at once.
        cookieManager.setCookie(url, cookie.trim());
        cookieManager.flush();
    }

    public static Map<String, String> getStringToMap(String str) {
        // The anonymous TypeToken keeps the generic type, so Gson builds a HashMap of strings
        // rather than a raw map.
        return new Gson().fromJson(str, new TypeToken<HashMap<String, String>>() {}.getType());
    }

    public static String getMapToString(Map<String, String> map) {
        return new Gson().toJson(map);
    }
}
