/*
 * Adapts the generic WeatherProvider contract to the AccuWeather v1 API by passing every call on
 * to one WeatherService. The service is wired once in the constructor with the v1 request builder,
 * the v1 parser and the given preferences. The search mode picks the exact or the autocomplete
 * endpoint, and an unhandled mode gives an empty list.
 */
package com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1;

import android.content.SharedPreferences;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.weather.provider.CurrentWeather;
import com.sonyericsson.extras.liveware.extension.weather.provider.WeatherLocation;
import com.sonyericsson.extras.liveware.extension.weather.provider.WeatherProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The accuweather service.
 */
public class AccuWeatherProvider extends WeatherProvider {

    /**
     * The log tag.
     */
    private static final String LOG_TAG = AccuWeatherProvider.class.getSimpleName();

    /**
     * The weather service
     */
    private final WeatherService mWeatherService;

    /**
     * The constructor.
     *
     * @param preferences The preferences used.
     */
    public AccuWeatherProvider(SharedPreferences preferences) {
        // The service is created once and kept final, so all calls on this provider share the same
        // builder and parser.
        mWeatherService = new WeatherService(new AccuWeatherV1RequestBuilder(),
                new AccuWeatherV1Parser(),
                preferences);
    }

    @Override
    public List<WeatherLocation> searchLocation(String query, SearchMatch searchMatch) {
        final List<WeatherLocation> locations;
        // EXACT maps to the cities search endpoint and PREDICT to the autocomplete endpoint; both
        // return an empty list rather than null when the request fails.
        switch (searchMatch) {
            case EXACT: {
                locations = mWeatherService.searchLocationExact(query);
                break;
            }
            case PREDICT: {
                locations = mWeatherService.searchLocationPredict(query);
                break;
            }
            // Any other SearchMatch value gives an empty, mutable list, so callers can iterate the
            // result without a null check.
            default: {
                Log.e(LOG_TAG, "No implementation for search match %s." + searchMatch);
                locations = new ArrayList<WeatherLocation>();
                break;
            }
        }
        return locations;
    }

    @Override
    public WeatherLocation searchLocation(final double longitude, final double latitude) {
        // Yields null when the coordinates cannot be resolved, the request fails or the response
        // is empty.
        return mWeatherService.searchLocation(longitude, latitude);
    }

    @Override
    public CurrentWeather getForecastCondition(WeatherLocation weatherLocation)
            throws WeatherNotAvailableException {
        // Failures in URL building, I/O or JSON parsing reach the caller as
        // WeatherNotAvailableException.
        return mWeatherService.requestForecastCondition(weatherLocation);
    }
}
