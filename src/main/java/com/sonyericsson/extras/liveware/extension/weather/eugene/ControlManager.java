/*
 * Runs a manager control that owns one active child control at a time and builds each child
 * reflectively from the class name in an intent's component. onStart registers an optional
 * broadcast receiver and, if no child exists yet, creates and starts the one named by
 * getInitialControl; onStop unregisters that receiver. Broadcasts reach the manager's own
 * handleBroadcast first and then the current child, but only when that child is a ControlManaged.
 * onRemoved marks the manager as no longer alive and deletes the instance's preference file. Start
 * and preview images are rendered from freshly inflated layouts filled with stored weather data.
 */
package com.sonyericsson.extras.liveware.extension.weather.eugene;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.weather.ApplicationData;
import com.sonyericsson.extras.liveware.extension.weather.LogUtils;
import com.sonyericsson.extras.liveware.extension.weather.R;
import com.sonyericsson.extras.liveware.extension.weather.WeatherConstants;
import com.sonyericsson.extras.liveware.extension.weather.WeatherDataStore;
import com.sonyericsson.extras.liveware.extension.weather.WeatherExtensionUtils;
import com.velnenor.smartwear.swr30.Control;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * This class controls the different controls handles and intents passed to the
 * sample extension.
 */
public abstract class ControlManager extends ControlManagerBase {
    /**
     * One message shared by every catch branch in createControl.
     */
    private static final String CREATING_CONTROL_EXCEPTION =
            "ControlManager: Failed in creating control";
    /** The LOG_TAG */
    private static final String LOG_TAG = ControlManager.class.getSimpleName();
    /**
     * Stays true from construction until onRemoved; isAlive reports it.
     */
    private boolean mIsAlive = true;
    private final ExtensionBroadcastReceiver mReceiver = new ExtensionBroadcastReceiver();

    /**
     * Registers itself only when given a non-null filter, and keeps that filter so
     * unregisterReceivers knows a registration was made.
     */
    private class ExtensionBroadcastReceiver extends BroadcastReceiver {

        private IntentFilter mIntentFilter;

        public void registerReceivers(final IntentFilter intentFilter) {
            if (intentFilter != null) {
                mIntentFilter = intentFilter;
                getContext().registerReceiver(this, intentFilter);
            }
        }

        public void unregisterReceivers() {
            if (mIntentFilter != null) {
                getContext().unregisterReceiver(this);
            }
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The manager's own hook runs before the child's; a current control that is not a
            // ControlManaged gets no broadcast.
            handleBroadcast(intent);
            if (mCurrentControl != null) {
                if (mCurrentControl instanceof ControlManaged) {
                    ControlManaged control = (ControlManaged) mCurrentControl;
                    control.handleBroadcast(intent);
                }
            }
        }
    };

    /**
     * Constructor
     *
     * @param context
     *            The Service context.
     */
    public ControlManager(final Context context, final String instanceId,
            final Messenger msgr) {
        super(context, instanceId, msgr);
    }

    /**
     * @return Instance of {@link Intent} that defines the first {@link Control}
     *         the {@link ControlManager} shall start when it's initiated.
     */
    public abstract Intent getInitialControl();

    /**
     * @return The shortest length of one side of a square resource/layout that
     *         will be rendered on the screen.
     */
    public abstract int getDisplayShortest();

    /**
     * @return The longest length of one side of a square resource/layout that
     *         will be rendered on the screen
     */
    public abstract int getDisplayLongest();

    /**
     * Does nothing by default; subclasses override it to react to a broadcast before the current
     * control does.
     */
    protected void handleBroadcast(Intent intent) {
    }

    public boolean isAlive() {
        return mIsAlive;
    }

    @Override
    public void onStart() {
        // On the first start mCurrentControl is still null, so the base call forwards nothing.
        super.onStart();
        if (mReceiver != null) {
            mReceiver.registerReceivers(registerIntentFilter());
        }
        if (mCurrentControl == null) {
            final Intent control = getInitialControl();
            // startControl calls onAdded and onStart on this manager, so a nested onStart runs
            // with the new child already set: it starts the child, calls registerReceivers again
            // and sets the auto stop mode before control returns here.
            startControl(control, true);
        }
        setAutoStopMode(1);
    }

    /**
     * Returning null, as here, means no receiver is registered at all.
     */
    protected IntentFilter registerIntentFilter() {
        return null;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mReceiver != null) {
            mReceiver.unregisterReceivers();
        }
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        mIsAlive = false;
        // The preference file is identified by this control's instance id.
        WeatherExtensionUtils.removePreferenceFile(null, getControlInstanceId());
    }

    /**
     * @param intent
     *            An intent whose component names the control class to start.
     */
    public void startControl(final Intent intent, final boolean addToBackStack) {
        // A null result from createControl is ignored by the base startControl, which leaves the
        // current child running.
        Control control = createControl(intent);
        startControl(control);
    }

    public void startControl(final Intent intent) {
        Control control = createControl(intent);
        super.startControl(control);
    }

    private Control createControl(final Intent intent) {
        // The intent must carry a component; a null one makes getClassName throw a
        // NullPointerException, which none of the catches below handle.
        ComponentName component = intent.getComponent();
        Control control = null;
        try {
            String className = component.getClassName();
            LogUtils.d(LOG_TAG, "Class name:" + className);
            // Controls are instantiated reflectively through their public constructor
            Class<?> cClass = Class.forName(className);
            // The class needs a public constructor with exactly these parameter types, the
            // signature that ControlManaged and the day controls declare.
            Constructor<?> classConstructor = cClass.getConstructor(Context.class, String.class,
                    Messenger.class, ControlManager.class, Intent.class);
            if (classConstructor != null) {
                Object controlObject = classConstructor.newInstance(
                        getContext(), getControlInstanceId(),
                        getMessenger(), this, intent);
                // An object that is not a Control is only logged, so null is returned.
                if (controlObject instanceof Control) {
                    control = (Control) controlObject;
                } else {
                    LogUtils.w(LOG_TAG, "Created object not a ManagedControlException");
                }
            }
        } catch (SecurityException e) {
            // Every reflective failure is logged with the same message and leaves control null.
            LogUtils.e(LOG_TAG, CREATING_CONTROL_EXCEPTION, e);
        } catch (NoSuchMethodException e) {
            LogUtils.e(LOG_TAG, CREATING_CONTROL_EXCEPTION, e);
        } catch (IllegalArgumentException e) {
            LogUtils.e(LOG_TAG, CREATING_CONTROL_EXCEPTION, e);
        } catch (InstantiationException e) {
            LogUtils.e(LOG_TAG, CREATING_CONTROL_EXCEPTION, e);
        } catch (InvocationTargetException e) {
            LogUtils.e(LOG_TAG, CREATING_CONTROL_EXCEPTION, e);
        } catch (IllegalAccessException e) {
            LogUtils.e(LOG_TAG, CREATING_CONTROL_EXCEPTION, e);
        } catch (ClassNotFoundException e) {
            LogUtils.e(LOG_TAG, CREATING_CONTROL_EXCEPTION, e);
        }
        return control;
    }

    @Override
    public Bitmap getStartImage() {
        // Uses the same layout and day constant as EugeneTodayControl, rendered in portrait.
        View startImageLayout = LayoutInflater.from(getContext()).inflate(
                R.layout.current_eugene_display, null);
        // The start image uses the layout and the day that EugeneTodayControl shows.
        WeatherExtensionUtils.showWeather(WeatherConstants.TODAY_WEATHER, getControlInstanceId(),
                startImageLayout);
        return renderView(startImageLayout, true);
    }

    @Override
    public Bitmap getPreviewImage() {
        View previewImageLayout = LayoutInflater.from(getContext()).inflate(
                R.layout.preview_screen, null);
        // If no city is stored for this instance, the city view keeps the text it was inflated
        // with.
        TextView city = (TextView) previewImageLayout.findViewById(R.id.city);
        String cityNameStr = WeatherDataStore.getSelectedCitySkipState(ApplicationData.getAppContext(), getControlInstanceId());
        if (cityNameStr != null) {
            city.setText(cityNameStr);
        }
        return renderView(previewImageLayout, true);
    }
}
