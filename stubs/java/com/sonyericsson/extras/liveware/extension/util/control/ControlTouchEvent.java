/*
 * Stand-in for the watch host's extension utility library, which no registry serves: a touch on
 * the control's screen.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

public class ControlTouchEvent {

    private final int mAction;

    private final long mTimeStamp;

    private final int mX;

    private final int mY;

    public ControlTouchEvent(int action, long timeStamp, int x, int y) {
        mAction = action;
        mTimeStamp = timeStamp;
        mX = x;
        mY = y;
    }

    public int getAction() {
        return mAction;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }
}
