/*
 * Reads the app's display label from its application info through the package manager.
 */
package com.velnenor.permissiondialog.util;

import android.content.Context;

/**
 * Facts about the app.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
