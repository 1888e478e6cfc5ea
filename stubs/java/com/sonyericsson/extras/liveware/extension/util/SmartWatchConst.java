/*
 * Stand-in for the watch host's extension utility library, which no registry serves: the watch's
 * widget geometry.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.graphics.Rect;

public final class SmartWatchConst {

    /** The widget screen of the watch is 128x110 pixels; all of it answers touches. */
    public static final Rect ACTIVE_WIDGET_TOUCH_AREA = new Rect(0, 0, 128, 110);

    private SmartWatchConst() {
    }
}
