/*
 * Runs each AccuWeather request cycle: build a URL with the WeatherRequestBuilder, open it, parse
 * the stream with the WeatherParser, and translate the AccuWeather models into the app's
 * WeatherLocation and CurrentWeather types. The location searches swallow failures and return an
 * empty list or null. requestForecastCondition instead rethrows them as
 * WeatherNotAvailableException. It needs two responses, a daily forecast and current conditions,
 * which translateCurrent merges into one CurrentWeather.
 */
package com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.gson.JsonParseException;
import com.sonyericsson.extras.liveware.extension.weather.ApplicationData;
import com.sonyericsson.extras.liveware.extension.weather.provider.CurrentWeather;
import com.sonyericsson.extras.liveware.extension.weather.provider.WeatherLocation;
import com.sonyericsson.extras.liveware.extension.weather.provider.WeatherProvider;
import com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1.model.current.CurrentCondition;
import com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1.model.current.Location;
import com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1.model.forecast.ForecastConditions;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The WeatherService encapsulates the AccuWeather v1 API.
 */
public class WeatherService {
    /**
     * The log tag.
     */
    private static final String LOG_TAG = WeatherService.class
            .getSimpleName();

    /**
     * The weather request builder.
     */
    private final WeatherRequestBuilder mWeatherRequestBuilder;

    /**
     * The weather parser.
     */
    private final WeatherParser mWeatherParser;

    /**
     * The stored preferences.
     */
    private final SharedPreferences mPreferences;

    /**
     * Instantiates a new weather service.
     *
     * @param weatherRequestBuilder The weather request builder.
     * @param weatherParser The weather parser.
     * @param preferences The preferences.
     */
    public WeatherService(
            final WeatherRequestBuilder weatherRequestBuilder,
            final WeatherParser weatherParser,
            final SharedPreferences preferences) {
        // The constructor only stores its collaborators; no request is made until a search or
        // forecast method is called.
        mWeatherRequestBuilder = weatherRequestBuilder;
        mWeatherParser = weatherParser;
        mPreferences = preferences;
    }

    /**
     * Search location.
     *
     * @param query The query.
     * @return A list of locations.
     */
    public List<WeatherLocation> searchLocationExact(final String query) {
        List<WeatherLocation> locations;
        try {
            final URL request = mWeatherRequestBuilder.buildRequestLocationExact(query);
            // The stream opened here is closed by the parser, not by this method.
            final InputStream in = openInput(request);
            List<Location> parsedLocations = mWeatherParser.parseLocations(in);
            Log.d(LOG_TAG, "Parsed locations: " + parsedLocations);
            locations = translate(parsedLocations);
        } catch (IOException | JsonParseException e) {
            Log.d(LOG_TAG, "Error reading exact locations." + e);
            locations = new ArrayList<WeatherLocation>();
        } catch (WeatherRequestBuilder.RequestBuilderException e) {
            Log.d(LOG_TAG, "Error creating exact request. " + e);
            locations = new ArrayList<WeatherLocation>();
        }
        return locations;
    }

    /**
     * Does the same as searchLocationExact, but uses the autocomplete request, which suits partial
     * input typed by the user.
     */
    public List<WeatherLocation> searchLocationPredict(final String query) {
        List<WeatherLocation> locations;
        try {
            final URL request = mWeatherRequestBuilder.buildRequestLocationPredict(query);
            final InputStream in = openInput(request);
            List<Location> parsedLocations = mWeatherParser.parseLocations(in);
            Log.d(LOG_TAG, "Parsed locations: " + parsedLocations);
            locations = translate(parsedLocations);
        } catch (IOException | JsonParseException e) {
            Log.d(LOG_TAG, "Error reading predict locations." + e);
            locations = new ArrayList<WeatherLocation>();
        } catch (WeatherRequestBuilder.RequestBuilderException e) {
            Log.d(LOG_TAG, "Error creating predict request " + e);
            locations = new ArrayList<WeatherLocation>();
        }
        return locations;
    }

    /**
     * Returns null rather than throwing when the URL cannot be built, the request or parse fails,
     * or the body is empty.
     */
    public WeatherLocation searchLocation(final double longitude, final double latitude) {
        WeatherLocation weatherLocation = null;
        try {
            final URL request = mWeatherRequestBuilder.buildRequestLocation(longitude, latitude);
            final InputStream in = openInput(request);
            Location parsedLocation = mWeatherParser.parseLocation(in);
            Log.d(LOG_TAG, "Parsed location: " + parsedLocation);
            // parseLocation may return null for an empty body, unlike parseLocations.
            if (parsedLocation != null) {
                weatherLocation = translate(parsedLocation);
            }
        } catch (IOException | JsonParseException e) {
            Log.d(LOG_TAG,
                    "Error reading coordinate locations." + e);
        } catch (WeatherRequestBuilder.RequestBuilderException e) {
            Log.d(LOG_TAG,
                    "Error creating coordinate request." + e);
        }
        return weatherLocation;
    }

    /**
     * Both URLs are keyed by the location's getCityId(), which comes from the AccuWeather key that
     * translate stores. Both streams are opened before either is parsed.
     */
    public CurrentWeather requestForecastCondition(WeatherLocation weatherLocation) throws
            WeatherProvider.WeatherNotAvailableException {
        try {
            final URL forecastRequest =
                    mWeatherRequestBuilder.buildRequestForecastCondition(weatherLocation.getCityId());
            final InputStream forecast = openInput(forecastRequest);

            final URL currentRequest =
                    mWeatherRequestBuilder.buildRequestCurrentCondition(weatherLocation.getCityId());
            final InputStream current = openInput(currentRequest);

            ForecastConditions parsedForecast = mWeatherParser.parseForecastCondition(forecast);
            CurrentCondition parsedCurrent = mWeatherParser.parseCurrentCondition(current);
            Log.d(LOG_TAG, "Parsed currentCondition: " + parsedForecast);

            // translateCurrent relies on the parser having checked that dailyForecasts is
            // non-null.
            return translateCurrent(weatherLocation, parsedForecast, parsedCurrent);

        }
        catch (IOException | JsonParseException e) {
            Log.d(LOG_TAG, "Error reading weather."+ e);
            throw new WeatherProvider.WeatherNotAvailableException(e);
        }
        catch (WeatherRequestBuilder.RequestBuilderException e) {
            Log.d(LOG_TAG, "Error creating weather request. " + e);
            throw new WeatherProvider.WeatherNotAvailableException(e);
        }
    }

    /**
     * Merge the Forecast and the current conditions
     * @param weatherLocation  The Weather Location received from translate
     * @param forecastConditions The object forwarded from forecast service
     * @param currentCondition The object forwarded from the current condition service call
     * @return CurrentWeather which includes the forecast data and the current one
     */
    private CurrentWeather translateCurrent(WeatherLocation weatherLocation,
                                            ForecastConditions forecastConditions,
                                            CurrentCondition currentCondition) {

        // One Calendar instance is reused for every day; only its time is reset on each pass.
        Calendar reportedTime = Calendar.getInstance();
        CurrentWeather genericCurrentCondition = new CurrentWeather(weatherLocation, null);

        // Fills four day slots, indexes 0 to 3, where 0 is today. Each index must exist in
        // dailyForecasts: the 5-day response offers indexes 0 to 4, and only the first four are
        // read.
        for (int x = 0; x <= 3; x++) {
            // x = 2 gives the current time plus 48 hours.
            long time = System.currentTimeMillis() + (DateUtils.DAY_IN_MILLIS * x);
            // On Honeycomb and later, the short weekday name, such as "Mon", comes from Calendar
            // in the default locale. Older versions use DateUtils with the abbreviated weekday
            // flag, which needs the application context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                reportedTime.setTimeInMillis(time);
                String daysOfWeek = reportedTime.getDisplayName(
                        Calendar.DAY_OF_WEEK,
                        Calendar.SHORT,
                        Locale.getDefault());
                genericCurrentCondition.setDayofWeek(daysOfWeek, x);

            } else {
                String daysOfWeek = DateUtils.formatDateTime(
                        ApplicationData.getAppContext(),
                        time,
                        DateUtils.FORMAT_ABBREV_WEEKDAY);
                genericCurrentCondition.setDayofWeek(daysOfWeek, x);
            }
            // The current temperature is the imperial reading from the current-conditions
            // response; it is the same value on every pass and does not depend on x.
            genericCurrentCondition.setTemperature(currentCondition.getTemperature().
                    getImperial().getValue());
            // Minimum, maximum and icon for slot x all come from the matching daily forecast
            // entry; the icon is taken from its daytime part.
            genericCurrentCondition.setMinTemperature(forecastConditions.getDailyForecasts()[x].
                    getTemperature().getMinimum().getValue(), x);
            genericCurrentCondition.setMaxTemperature(forecastConditions.getDailyForecasts()[x].
                    getTemperature().getMaximum().getValue(), x);
            genericCurrentCondition.setWeatherType(forecastConditions.getDailyForecasts()[x].
                    getDay().getIcon(), x);
        }

        // Wind speed and the localized wind direction come from today's daytime forecast, not from
        // the current-conditions response.
        genericCurrentCondition.setWindspeed(forecastConditions.getDailyForecasts()[0]
                .getDay().getWind().getSpeed().getValue());
        genericCurrentCondition.setWindDirection(forecastConditions
                .getDailyForecasts()[0].getDay()
                .getWind().getDirection().getLocalized());
        return genericCurrentCondition;
    }


    /**
     * Translates a list of parsed locations into weather provider locations.
     * @param readValue The parsed locations.
     * @return The translated locations.
     */
    private List<WeatherLocation> translate(final List<Location> readValue) {
        // An empty parsed list gives an empty result. parseLocations never returns null, because
        // it throws instead.
        List<WeatherLocation> locations = new ArrayList<WeatherLocation>();
        for (Location location : readValue) {
            locations.add(translate(location));
        }
        return locations;
    }

    /**
     * Translate a Location into a weather provider location.
     *
     * @param parsedLocation The location to translate.
     * @return The translated location.
     */
    private WeatherLocation translate(final Location parsedLocation) {
        // The second field is formatted as "Country (Area)", for example "Sweden (Stockholm)". The
        // location key passed last is what later forecast requests use to identify the city.
        WeatherLocation location = new WeatherLocation(
                parsedLocation.getLocalizedName(),
                String.format("%s (%s)",
                        parsedLocation.getCountry().getLocalizedName(),
                        parsedLocation.getAdministrativeArea().getLocalizedName()),
                parsedLocation.getKey());
        return location;
    }


    /**
     * URL.openStream opens the connection and returns the response body; for HTTP URLs, an error
     * status surfaces as an IOException, which the callers catch.
     */
    private InputStream openInput(final URL request) throws IOException {
        return request.openStream();
    }

    /**
     * Exposes the builder that this service was constructed with.
     */
    public WeatherRequestBuilder getWeatherRequestBuilder() {
        return mWeatherRequestBuilder;
    }
}
