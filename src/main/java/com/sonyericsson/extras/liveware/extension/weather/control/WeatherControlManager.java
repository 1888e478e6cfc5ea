/*
 * Holds one current WeatherBaseControl and forwards each lifecycle, touch, swipe, key, action and
 * error callback from the host to it. The constructor picks the first control from the stored city
 * choice and state. startControl swaps controls: the old one is taken through pause, stop and
 * destroy, and the new one through start and, if the old one was in the foreground, resume. While
 * started, the manager listens for shared-preference changes and reposts each change through the
 * handler to whichever control is current. Controls call back into startControl and weatherLost to
 * move between the select-city, status and weather views.
 */
package com.sonyericsson.extras.liveware.extension.weather.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.weather.WeatherDataStore;

/**
 * Takes care of the control logics.
 */
public class WeatherControlManager extends ControlExtension implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * State in the life cycle.
     */
    private int mControlState = STATE_IDLE;

    /**
     * STATE_IDLE is the state after onStop. onPause drops only to STATE_STARTED, so a paused
     * control still counts as started.
     */
    private static final int STATE_IDLE = 0;

    private static final int STATE_STARTED = 1;

    private static final int STATE_FOREGROUND = 2;

    /**
     * TAG.
     */
    private static final String TAG = "Manager: ";

    /**
     * Currently active control.
     */
    private WeatherBaseControl mCurrentControl = null;

    /**
     * Control id for city preferences.
     */
    public static final int CONTROL_ID_SELECT_CITY = 201;

    /**
     * Control id for state preferences.
     */
    public static final int CONTROL_ID_SHOW_STATUS = 202;

    /**
     * Control id for city weather.
     */
    public static final int CONTROL_ID_SHOW_WEATHER = 203;

    /**
     * Handler used to pass preference changes on to the current control.
     */
    private final Handler mHandler;

    /**
     * Used for retrieving preferences from persistent storage.
     */
    private final SharedPreferences mPrefs;

    /**
     * Constructor for WeatherControlManager.
     *
     * @param context The context.
     * @param hostAppPackageName Package name of host application.
     * @param handler The control handler.
     */
    public WeatherControlManager(final Context context,
            final String hostAppPackageName, final Handler handler) {
        super(context, hostAppPackageName);
        Dbg.d(TAG + "created");
        mHandler = handler;
        // The same default preferences that CurrentWeather is built from in ForecastControl.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Set initial control
        final int state = WeatherDataStore.getState(mContext, null);
        final boolean cityChoosen = WeatherDataStore.isCityChoosen(mContext,
                null);

        // Checks run in order: no city selects the city control; network error or loading shows
        // the status control; every other state goes to the weather control.
        if (!cityChoosen) {
            mCurrentControl = createControl(CONTROL_ID_SELECT_CITY);
        } else if (WeatherDataStore.STATE_NETWORK_ERROR == state
                || WeatherDataStore.STATE_LOADING_NEW_WEATHER == state) {
            mCurrentControl = createControl(CONTROL_ID_SHOW_STATUS);
        } else {
            mCurrentControl = createControl(CONTROL_ID_SHOW_WEATHER);
        }
    }

    @Override
    public void onDestroy() {
        Dbg.d(TAG + "onDestroy");
        if (mCurrentControl != null) {
            mCurrentControl.onDestroy();
        }
    }

    @Override
    public void onStart() {
        Dbg.d(TAG + "onStart");
        mControlState = STATE_STARTED;
        if (mCurrentControl != null) {
            mCurrentControl.onStart();
        }
        // The listener is registered only after the current control has started, and onStop
        // removes it again.
        mPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        Dbg.d(TAG + "onStop");
        mControlState = STATE_IDLE;
        if (mCurrentControl != null) {
            mCurrentControl.onStop();
        }
        // After this, no preference change reaches any control until the next onStart.
        mPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        Dbg.d(TAG + "onPause");
        mControlState = STATE_STARTED;
        if (mCurrentControl != null) {
            mCurrentControl.onPause();
        }
    }

    @Override
    public void onResume() {
        Dbg.d(TAG + "onResume");
        mControlState = STATE_FOREGROUND;
        if (mCurrentControl != null) {
            mCurrentControl.onResume();
        }
    }

    @Override
    public void onTouch(final ControlTouchEvent event) {
        Dbg.d(TAG + "onTouch " + event.getAction());
        if (mCurrentControl != null) {
            mCurrentControl.onTouch(event);
        }
    }

    @Override
    public void onSwipe(int direction) {
        Dbg.d(TAG + "onSwipe " + direction);
        if (mCurrentControl != null) {
            mCurrentControl.onSwipe(direction);
        }
    }

    @Override
    public void onDoAction(int actionId, Bundle data) {
        Dbg.d(TAG + "onDoAction");
        if (mCurrentControl != null) {
            mCurrentControl.onDoAction(actionId, data);
        }
    }

    @Override
    public void onError(int error) {
        Dbg.d(TAG + "onError");
        if (mCurrentControl != null) {
            mCurrentControl.onError(error);
        }
    }

    @Override
    public void onKey(int action, int keyCode, long timeStamp) {
        Dbg.d(TAG + "onKey");
        if (mCurrentControl != null) {
            mCurrentControl.onKey(action, keyCode, timeStamp);
        }
    }

    /**
     * Something went wrong.
     */
    public void weatherLost() {
        // The state is read fresh from the store rather than passed in by the caller.
        final int state = WeatherDataStore.getState(mContext, null);
        Dbg.d(TAG + "weatherLost: " + state);
        switch (state) {
            case WeatherDataStore.STATE_LOADING_NEW_WEATHER:
            case WeatherDataStore.STATE_NETWORK_ERROR:
                // For any other state the current control stays in place and only an error is
                // logged.
                startControl(CONTROL_ID_SHOW_STATUS);
                break;
            default:
                Dbg.e("weatherLost unexpected state: " + state);
        }
    }

    /**
     * Start or change to another control.
     *
     * @param newControlId The id of the control to start.
     */
    public void startControl(final int newControlId) {
        // An unknown id gives null from createControl, and the current control and state are then
        // left untouched.
        final WeatherBaseControl newControl = createControl(newControlId);
        if (newControl != null) {
            // The state is saved first because onPause and onStop below overwrite mControlState.
            int oldControlState = mControlState;
            // Stop current control
            if (mCurrentControl != null) {
                // These two checks are deliberately not else-linked. From foreground, onPause sets
                // STARTED, so the second check also fires and onStop sets IDLE and unregisters the
                // listener. Both calls still forward to the old control.
                if (mControlState == STATE_FOREGROUND) {
                    onPause();
                }
                if (mControlState == STATE_STARTED) {
                    onStop();
                }
                // Destroy current control
                mCurrentControl.onDestroy();
            }
            /*
             * Start the new control.
             */
            mCurrentControl = newControl;
            // onStart registers the listener again and starts the new control, so after any switch
            // the manager is at least STARTED, even if it was IDLE before.
            onStart();
            // The new control is resumed only if the old one was in the foreground; otherwise it
            // stays started but not resumed.
            if (oldControlState == STATE_FOREGROUND) {
                onResume();
            }
        }
    }

    /**
     * Create a control.
     *
     * @param newControlId Id of the control to create.
     * @return The created control.
     */
    private WeatherBaseControl createControl(final int newControlId) {
        WeatherBaseControl control = null;
        switch (newControlId) {
            case CONTROL_ID_SHOW_STATUS:
                control = new ShowStatusControl(mContext, mHostAppPackageName,
                        this);
                break;
            case CONTROL_ID_SHOW_WEATHER:
                // The weather id maps to one of two controls, chosen by the stored
                // three-day-forecast setting.
                if (WeatherDataStore.is3dayForecastChoosen(mContext, null)) {
                    control = new ForecastControl(mContext,
                            mHostAppPackageName, this);
                } else {
                    control = new CurrentConditionControl(mContext,
                            mHostAppPackageName, this);
                }
                break;
            case CONTROL_ID_SELECT_CITY:
                control = new SelectCityControl(mContext, mHostAppPackageName,
                        this);
                break;
            default:
                Dbg.w("Unknown control id: " + newControlId);
                control = null;
                break;
        }
        return control;
    }

    @Override
    public void onSharedPreferenceChanged(
            final SharedPreferences sharedPreferences, final String key) {
        /*
         * Forward the change to the current control through the handler.
         */
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mCurrentControl != null) {
                    mCurrentControl.onSharedPreferenceChanged(sharedPreferences,
                            key);
                }
            }
        };
        // The change is delivered on the handler's thread instead of directly on the thread that
        // called the listener.
        mHandler.post(runnable);
    }
}
