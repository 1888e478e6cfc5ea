/*
 * Stand-in for the watch host's extension utility library, which no registry serves: the size of
 * a widget place that the host offers.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

public class WidgetContainer {

    private final int mMaxWidth;

    private final int mMaxHeight;

    public WidgetContainer(int maxWidth, int maxHeight) {
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    public int getMaxWidth() {
        return mMaxWidth;
    }

    public int getMaxHeight() {
        return mMaxHeight;
    }
}
