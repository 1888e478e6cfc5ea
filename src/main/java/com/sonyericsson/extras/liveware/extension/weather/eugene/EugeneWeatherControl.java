/*
 * Renders weather for one watch control instance, or a "select city" screen when no city is stored
 * for it. Subclasses supply the layout, the day index and the control to open next. onStart
 * registers a receiver on the application context; locale changes, time changes and the poll
 * trigger each redraw the screen, and onStop unregisters it. updateWeatherDisplay stores the city
 * name in mCurrentCityName, and onTap reads it to choose between opening the next control and
 * launching the settings activity.
 */
package com.sonyericsson.extras.liveware.extension.weather.eugene;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.sonyericsson.extras.liveware.extension.weather.ApplicationData;
import com.sonyericsson.extras.liveware.extension.weather.R;
import com.sonyericsson.extras.liveware.extension.weather.WeatherBaseActivity;
import com.sonyericsson.extras.liveware.extension.weather.WeatherConstants;
import com.sonyericsson.extras.liveware.extension.weather.WeatherDataStore;
import com.sonyericsson.extras.liveware.extension.weather.WeatherExtensionUtils;
import com.velnenor.smartwear.swr30.Dbg;

@SuppressLint("NewApi")
public abstract class EugeneWeatherControl extends ControlManaged {

    /**
     * Set on each updateWeatherDisplay; while null or empty, a tap launches the activity instead
     * of the next control.
     */
    private String mCurrentCityName;
    private BroadcastReceiver mReceiver;

    public EugeneWeatherControl(Context context,
            String instanceId, Messenger messenger, ControlManager manager,
            Intent requestIntent) {
        super(context, instanceId, messenger, manager, requestIntent);
    }

    @Override
    protected int getLayout() {
        return getWeatherLayout();
    }

    @Override
    public void onStart() {
        // The null check stops a second receiver being registered if onStart runs again before
        // onStop.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateWeatherDisplay();
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
            filter.addAction(WeatherConstants.INTENT_ACTION_TRIGGER_POLL);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            // Registered on the application context, so onStop must unregister it through that
            // same context.
            ApplicationData.getAppContext().registerReceiver(mReceiver, filter);
        }
        // Weather is drawn only when this instance has stored preferences and the network is up;
        // otherwise the select-city screen is shown.
        if (WeatherExtensionUtils.sharedPreferencesExists(getControlInstanceId())
                && WeatherExtensionUtils.isNetworkAvailable()) {
            updateWeatherDisplay();
        } else {
            showEmpty();
        }

        // The state is read with a null instance id; a stored-weather state redraws the weather
        // even after the empty screen was shown above.
        int state = WeatherDataStore.getState(getContext(), null);
        if (WeatherDataStore.STATE_HAVE_WEATHER == state) {
            updateWeatherDisplay();
        }
    }

    /**
     * Shows the empty layout
     */
    private void showEmpty() {
        Bitmap emptyScreenBitmap = renderView(LayoutInflater.from(getContext()).inflate(
                R.layout.eugene_select_city, null), false);

        showImage(emptyScreenBitmap);
    }

    @Override
    public void onTap(final long timeStamp) {
        Intent intent = null;
        if (WeatherExtensionUtils.sharedPreferencesExists(getControlInstanceId())
                && !TextUtils.isEmpty(mCurrentCityName)) {
            intent = new Intent(getContext(), getNextEugeneControlClass());
        } else {
            Intent activityIntent = new Intent(getContext(), WeatherBaseActivity.class);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // send intent id of current control instance to the
            // WeatherBaseActivity
            activityIntent.putExtra("control_instance_id", getControlInstanceId());

            getContext().startActivity(activityIntent);
        }

        // Same test as above, so the next control starts only when a city is set for this
        // instance.
        if (WeatherExtensionUtils.sharedPreferencesExists(getControlInstanceId())
                && !TextUtils.isEmpty(mCurrentCityName)) {
            if (intent == null) {
                sendLayout(true);
            } else {
                mControlManager.startControl(intent);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mReceiver != null) {
            try {
                ApplicationData.getAppContext().unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                Dbg.e("Exception when trying to unregister the receiver: ", e);
            }
            mReceiver = null;
        }
    }

    private void updateWeatherDisplay() {
        // The city is read without checking the stored state; an empty name falls back to the
        // select-city screen, otherwise the parent view is filled for the subclass's day and
        // pushed.
        mCurrentCityName = WeatherDataStore.getSelectedCitySkipState(getContext(),
                getControlInstanceId());
        if (TextUtils.isEmpty(mCurrentCityName)) {
            showEmpty();
        } else {
            WeatherExtensionUtils.showWeather(getCurrentDay(), getControlInstanceId(),
                    getParentView());
            sendLayout(true);
        }
    }

    /**
     * Day index passed to showWeather to choose which day's forecast is drawn.
     */
    abstract int getCurrentDay();

    abstract Class<?> getNextEugeneControlClass();

    abstract int getWeatherLayout();
}
