/*
 * Logs an error line; a null message is written as null.
 */
package com.le.qubox.utils;

import android.util.Log;

public class ILog {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
