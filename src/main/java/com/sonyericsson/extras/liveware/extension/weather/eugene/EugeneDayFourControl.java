/*
 * Shows the fourth day's forecast in the shared forecast layout and names EugeneTodayControl as
 * the next control, closing the loop Today, Two, Three, Four.
 */
package com.sonyericsson.extras.liveware.extension.weather.eugene;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import com.sonyericsson.extras.liveware.extension.weather.R;
import com.sonyericsson.extras.liveware.extension.weather.WeatherConstants;

@SuppressLint("NewApi")
public class EugeneDayFourControl extends EugeneWeatherControl {

    public EugeneDayFourControl(final Context context, final String instanceId,
            final Messenger msgr, ControlManager controlManager, Intent intent) {
        super(context, instanceId, msgr, controlManager, intent);
    }

    @Override
    int getWeatherLayout() {
        return R.layout.forecast_eugene_display;
    }

    @Override
    int getCurrentDay() {
        return WeatherConstants.DAY_FOUR_WEATHER;
    }

    @Override
    Class<?> getNextEugeneControlClass() {
        // Points back to the first control of the cycle rather than to a further day.
        return EugeneTodayControl.class;
    }

}
