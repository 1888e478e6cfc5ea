/*
 * Shows the second day's forecast in the shared forecast layout and names EugeneDayThreeControl as
 * the control that follows it.
 */
package com.sonyericsson.extras.liveware.extension.weather.eugene;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import com.sonyericsson.extras.liveware.extension.weather.R;
import com.sonyericsson.extras.liveware.extension.weather.WeatherConstants;

@SuppressLint("NewApi")
public class EugeneDayTwoControl extends EugeneWeatherControl {

    public EugeneDayTwoControl(final Context context, final String instanceId,
            final Messenger msgr, ControlManager controlManager, Intent intent) {
        super(context, instanceId, msgr, controlManager, intent);
    }

    @Override
    int getWeatherLayout() {
        // The second, third and fourth day controls all return this layout; only today's control
        // uses its own.
        return R.layout.forecast_eugene_display;
    }

    @Override
    int getCurrentDay() {
        return WeatherConstants.DAY_TWO_WEATHER;
    }

    @Override
    Class<?> getNextEugeneControlClass() {
        return EugeneDayThreeControl.class;
    }

}
