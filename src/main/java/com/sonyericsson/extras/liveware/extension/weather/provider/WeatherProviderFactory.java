/*
 * Creates an AccuWeather-backed provider and registers a weather poll receiver for it, which must
 * happen before use because scheduling, descheduling and storing fetched weather rely on the
 * receiver and preferences set there.
 */
package com.sonyericsson.extras.liveware.extension.weather.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1.AccuWeatherProvider;

public class WeatherProviderFactory {

    public static WeatherProvider createInstance(Context context, SharedPreferences preferences) {
        final WeatherProvider provider = new AccuWeatherProvider(preferences);

        provider.registerWeatherPollReceiver(new WeatherPollReceiver(provider), context,
                preferences);
        return provider;
    }

}
