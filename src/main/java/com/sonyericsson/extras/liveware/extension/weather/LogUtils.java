/*
 * Thin static wrappers over android.util.Log that pass tag, message and throwable through
 * unchanged, so callers log at verbose, debug, warning and error levels through one class.
 */
package com.sonyericsson.extras.liveware.extension.weather;

import android.util.Log;

/**
 * Logging with a tag per caller.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
