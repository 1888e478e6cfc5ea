/*
 * Stand-in for the SWR30 band control SDK, which no registry serves: logging.
 */
package com.velnenor.smartwear.swr30;

import android.util.Log;

public final class Dbg {

    private static final String TAG = "SWR30";

    private Dbg() {
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
