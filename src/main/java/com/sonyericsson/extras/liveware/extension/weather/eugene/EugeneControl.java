/*
 * Supplies the concrete settings for the weather manager: today's control as the first child, and
 * the two display sides in pixels taken from dimension resources.
 */
package com.sonyericsson.extras.liveware.extension.weather.eugene;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import com.sonyericsson.extras.liveware.extension.weather.LogUtils;
import com.sonyericsson.extras.liveware.extension.weather.R;

/**
 * This class manage control handles and intents passed to the sample extension.
 */
public class EugeneControl extends ControlManager {
    /** The TAG */
    public static final String TAG = "SampleControlExtension";

    /**
     * Constructor
     *
     * @param context
     *            The Service context.
     */
    public EugeneControl(final Context context, final String instanceId,
            final Messenger msgr) {
        super(context, instanceId, msgr);
    }

    @Override
    public Intent getInitialControl() {
        LogUtils.d(TAG, "getInitialControl");
        // The explicit component names EugeneTodayControl, whose class name createControl then
        // loads reflectively.
        return new Intent(getContext(), EugeneTodayControl.class);
    }

    @Override
    public int getDisplayShortest() {
        // getDimensionPixelSize turns the dimension into a whole pixel count.
        return getContext().getResources().getDimensionPixelSize(
                R.dimen.swr30_display_size_shortest);
    }

    @Override
    public int getDisplayLongest() {
        return getContext().getResources().getDimensionPixelSize(
                R.dimen.swr30_display_size_longest);
    }

    @Override
    public void onTap(final long timeStamp) {
        // The tap is forwarded to the current child before the log line.
        super.onTap(timeStamp);
        LogUtils.d(TAG, "onTap sampleCOntrolmanager");
    }

}
