/*
 * Holds one current Control and forwards each lifecycle, key, tap, battery, alarm and error
 * callback to it, doing nothing while none is set. startControl swaps children: it stops the old
 * one, remembers its intent if it is a ControlManaged, installs the new one and then calls onAdded
 * and onStart on this object. Because those two calls go through this object, any subclass
 * overrides of them run and, through the base versions, reach the new child.
 */
package com.sonyericsson.extras.liveware.extension.weather.eugene;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import com.sonyericsson.extras.liveware.extension.weather.LogUtils;
import com.velnenor.smartwear.swr30.Control;

/**
 * This class controls the different controls handles and intents passed to the
 * sample extension.
 */
abstract class ControlManagerBase extends Control {

    private static final String TAG = ControlManagerBase.class.getSimpleName();

    /**
     * Null until the first non-null startControl; every forwarding method checks it first.
     */
    protected Control mCurrentControl = null;
    private final Messenger mMessengerToHostApp;
    /**
     * Intent of the last child closed by closeCurrentControl, or null if none has been closed;
     * closing a child that is not a ControlManaged leaves the old value in place.
     */
    private Intent mPreviousControl = null;

    public ControlManagerBase(final Context context, final String instanceId,
            final Messenger msgr) {
        super(context, instanceId, msgr);
        mMessengerToHostApp = msgr;
        LogUtils.v(TAG, "created");
    }

    protected Messenger getMessenger() {
        return mMessengerToHostApp;
    }

    @Override
    public void onStart() {
        // Does not call super, so only the current child sees the start.
        LogUtils.v(TAG, "onStart");
        if (mCurrentControl != null) {
            mCurrentControl.onStart();
        }
    }

    @Override
    public void onStop() {
        LogUtils.v(TAG, "onStop");
        if (mCurrentControl != null) {
            mCurrentControl.onStop();
        }
    }

    @Override
    public void onBatteryStatus(boolean isCharging, int batteryLevel) {
        LogUtils.v(TAG, "onBatteryStatus");
        if (mCurrentControl != null) {
            mCurrentControl.onBatteryStatus(isCharging, batteryLevel);
        }
    }

    @Override
    public void onAdded() {
        LogUtils.v(TAG, "onAdded");
        if (mCurrentControl != null) {
            mCurrentControl.onAdded();
        }
    }

    @Override
    public void onError(int errorCode, String debugMessage) {
        LogUtils.v(TAG, "onError");
        if (mCurrentControl != null) {
            mCurrentControl.onError(errorCode, debugMessage);
        }
    }

    @Override
    public void onKey(final int action, final long timeStamp) {
        LogUtils.v(TAG, "onKey");
        if (mCurrentControl != null) {
            mCurrentControl.onKey(action, timeStamp);
        }
    }

    @Override
    public void onRemoved() {
        LogUtils.v(TAG, "onRemoved");
        if (mCurrentControl != null) {
            mCurrentControl.onRemoved();
        }
    }

    @Override
    public void onSetAlarmResult(int result) {
        LogUtils.v(TAG, "onSetAlarmResult");
        if (mCurrentControl != null) {
            mCurrentControl.onSetAlarmResult(result);

        }
    }

    @Override
    public void onTap(long timeStamp) {
        LogUtils.v(TAG, "onTap");
        if (mCurrentControl != null) {
            mCurrentControl.onTap(timeStamp);
        }
    }

    protected void startControl(Control control) {
        // Used only for the log line; stays empty for a null control, a non-managed one, or an
        // intent without a component.
        String sampleControlName = "";
        if (control != null) {
            if (control instanceof ControlManaged) {
                final ControlManaged sControl = (ControlManaged) control;
                final Intent intent = sControl.getIntent();
                if (intent != null) {
                    final ComponentName component = intent.getComponent();
                    if (component != null) {
                        sampleControlName = component.getClassName();
                    }
                }
            }
        }
        LogUtils.d(TAG, "ControlManager startControl " + sampleControlName);
        // A null control is ignored and the current child keeps running.
        if (control != null) {
            closeCurrentControl();
            mCurrentControl = control;
            // Called on this object rather than on control so that overrides in subclasses run.
            onAdded();
            onStart();
        }
    }

    protected void closeCurrentControl() {
        if (mCurrentControl != null) {
            if (mCurrentControl instanceof ControlManaged) {
                ControlManaged control = (ControlManaged) mCurrentControl;
                mPreviousControl = control.getIntent();
            }
            // The old child gets only onStop, not onRemoved, before it is replaced.
            mCurrentControl.onStop();
        }
    }

    protected Intent getPreviousControl() {
        return mPreviousControl;
    }
}
