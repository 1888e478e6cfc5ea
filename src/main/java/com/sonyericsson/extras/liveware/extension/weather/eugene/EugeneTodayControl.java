/*
 * Shows today's weather in its own current layout, the same layout and day constant the manager's
 * start image uses, and names EugeneDayTwoControl as the next control. Starting it also starts an
 * information search for this instance.
 */
package com.sonyericsson.extras.liveware.extension.weather.eugene;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import com.sonyericsson.extras.liveware.extension.weather.ApplicationData;
import com.sonyericsson.extras.liveware.extension.weather.R;
import com.sonyericsson.extras.liveware.extension.weather.WeatherConstants;
import com.sonyericsson.extras.liveware.extension.weather.WeatherExtensionUtils;

@SuppressLint("NewApi")
public class EugeneTodayControl extends EugeneWeatherControl {

    public EugeneTodayControl(final Context context, final String instanceId,
            final Messenger msgr, ControlManager controlManager, Intent intent) {
        super(context, instanceId, msgr, controlManager, intent);
    }

    @Override
    public void onStart() {
        // Runs before super.onStart, so the search request is made before the parent's start
        // logic.
        WeatherExtensionUtils.startSearchInformation(ApplicationData.getAppContext(),
                getControlInstanceId(), false);
        super.onStart();
    }

    @Override
    int getWeatherLayout() {
        return R.layout.current_eugene_display;
    }

    @Override
    int getCurrentDay() {
        return WeatherConstants.TODAY_WEATHER;
    }

    @Override
    Class<?> getNextEugeneControlClass() {
        // First step of the cycle Today, Two, Three, Four, then back to Today.
        return EugeneDayTwoControl.class;
    }

}
