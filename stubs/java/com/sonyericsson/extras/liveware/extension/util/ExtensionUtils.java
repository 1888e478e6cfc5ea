/*
 * Stand-in for the watch host's extension utility library, which no registry serves: helpers for
 * resources, text drawing and the accessory state that the host reports.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;

public final class ExtensionUtils {

    /** Preference file holding the accessory state that the host last reported. */
    static final String ACCESSORY_STATE = "accessory_state";

    static final String KEY_CONNECTED = "connected";

    private ExtensionUtils() {
    }

    /**
     * @return The android.resource URI of a resource of this package, for the host to load.
     */
    public static String getUriString(Context context, int resourceId) {
        return "android.resource://" + context.getPackageName() + "/" + resourceId;
    }

    /**
     * Draws one line of text at x, y; text wider than maxLength pixels is cut with an ellipsis.
     */
    public static void drawText(Canvas canvas, String text, float x, float y, TextPaint paint,
            int maxLength) {
        CharSequence line = TextUtils.ellipsize(text, paint, maxLength, TextUtils.TruncateAt.END);
        canvas.drawText(line.toString(), x, y, paint);
    }

    /**
     * @return True when the host has reported a connected accessory, false until it reports one.
     */
    public static boolean areAnyAccessoriesConnected(Context context) {
        return context.getSharedPreferences(ACCESSORY_STATE, Context.MODE_PRIVATE)
                .getBoolean(KEY_CONNECTED, false);
    }
}
