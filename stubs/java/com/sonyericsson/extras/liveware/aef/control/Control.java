/*
 * Stand-in for the watch host's control API constants, which no registry serves. The values are
 * the literals that CurrentConditionControl compares with.
 */
package com.sonyericsson.extras.liveware.aef.control;

public final class Control {

    private Control() {
    }

    public static final class Intents {

        public static final int TOUCH_ACTION_RELEASE = 2;

        public static final int SWIPE_DIRECTION_LEFT = 2;

        public static final int SWIPE_DIRECTION_RIGHT = 3;

        private Intents() {
        }
    }
}
