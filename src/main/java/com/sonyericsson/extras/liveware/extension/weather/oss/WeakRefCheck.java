package com.sonyericsson.extras.liveware.extension.weather.oss;

import java.lang.ref.WeakReference;

/**
 * Class for inspecting weak references
 */
public class WeakRefCheck {

    /**
     * Tests {@link WeakReference} instance for having reference object
     *
     * @param cleared Weak reference
     * @return true if has reference object, false if not
     */
    public static final boolean hasReference(WeakReference<?> cleared) {
        // Returns false both for a null holder and for a cleared referent.
        return cleared != null && cleared.get() != null;
    }
}
