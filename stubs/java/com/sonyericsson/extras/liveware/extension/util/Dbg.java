/*
 * Stand-in for the watch host's extension utility library, which no registry serves: logging.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.util.Log;

public final class Dbg {

    private static String sLogTag = "Extension";

    private Dbg() {
    }

    public static void setLogTag(String tag) {
        sLogTag = tag;
    }

    public static void v(String message) {
        Log.v(sLogTag, message);
    }

    public static void d(String message) {
        Log.d(sLogTag, message);
    }

    public static void w(String message) {
        Log.w(sLogTag, message);
    }

    public static void e(String message) {
        Log.e(sLogTag, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(sLogTag, message, throwable);
    }
}
