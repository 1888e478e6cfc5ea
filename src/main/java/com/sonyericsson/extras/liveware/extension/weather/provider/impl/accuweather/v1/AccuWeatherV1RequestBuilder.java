/*
 * Builds AccuWeather v1 request URLs by filling fixed templates with a URL-encoded query or
 * location key and, for most requests, the device language. The server root is read from the
 * weather.server system property once, at class load, with a public default. Each method logs a
 * MalformedURLException and wraps it in RequestBuilderException, which WeatherService catches
 * separately from I/O errors.
 */
package com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * The AccuWeatherV1RequestBuilder is used to build the accuweather API URIs
 * for determine location, search for locations, and get weather data.
 */
public class AccuWeatherV1RequestBuilder extends WeatherRequestBuilder {

    /**
     * The weather server's address, set by the weather.server system property.
     */
    private static final String SERVER =
            System.getProperty("weather.server", "https://api.accuweather.com");

    /**
     * Build URIs for Exact Query
     */
    private static final String TEMPLATE_URI_EXACT =
            SERVER + "/locations/v1/cities/" +
                    "search.json?q=%s&language=%s" +
                    "&apikey=YOUR_API_KEY&alias=always&partner=YOUR_PARTNER_ID";
    /**
     * Build URIs for Predict Query
     */
    private static final String TEMPLATE_URI_PREDICT =
            SERVER + "/locations/" +
                    "v1/cities/autocomplete?q=%s&language=%s" +
                    "&apikey=YOUR_API_KEY&partner=YOUR_PARTNER_ID";
    /**
     * Build URIs for Geographic latitude and longitude.
     */
    private static final String TEMPLATE_URI_GEOPOSITION =
            SERVER + "/locations/v1/cities/geoposition/" +
                    "search.json?q=%f,%f&apikey=YOUR_API_KEY&partner=YOUR_PARTNER_ID";
    /**
     * Build URIs for Weather Conditions.
     */
    private static final String TEMPLATE_URI_WEATHER =
            SERVER + "/currentconditions/v1/%s." +
                    "json?language=%s&apikey=YOUR_API_KEY&alias=always&partner=YOUR_PARTNER_ID";
    /**
     * Build URI for 5 day weather forecasts.
     */
    private static final String TEMPLATE_URI_FORECAST =
            SERVER + "/forecasts/v1/daily/5day/%s?apikey=YOUR_API_KEY&" +
                    "details=true&partner=YOUR_PARTNER_ID";

    /**
     * The log tag.
     */
    private static final String LOG_TAG = AccuWeatherV1RequestBuilder.class.getSimpleName();

    @Override
    URL buildRequestLocationExact(final String query) throws RequestBuilderException {
        try {
            // The language is the default locale's language code, for example "en"; the query is
            // form-encoded, so "New York" becomes "New+York".
            return new URL(String.format(TEMPLATE_URI_EXACT, encode(query),
                    Locale.getDefault().getLanguage()));
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG,
                    "Error formatting LocationExact request.", e);
            throw new RequestBuilderException(e);
        }
    }

    @Override
    URL buildRequestLocationPredict(final String query) throws RequestBuilderException {
        try {
            return new URL(String.format(TEMPLATE_URI_PREDICT, encode(query),
                    Locale.getDefault().getLanguage()));
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG,
                    "Error formatting LocationPredict request.", e);
            throw new RequestBuilderException(e);
        }
    }

    @Override
    URL buildRequestLocation(final double longitude, final double latitude)
            throws RequestBuilderException {
        try {
            // Locale.US keeps the decimal point in %f; under a locale such as German, 59.33 would
            // become "59,330000" and clash with the comma between the two values. Latitude is
            // passed first, the reverse of the parameter order, and %f gives six decimals, so
            // 59.33 becomes "59.330000".
            return new URL(String.format(Locale.US, TEMPLATE_URI_GEOPOSITION, latitude, longitude));
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG,
                    "Error formatting coordinate request.", e);
            throw new RequestBuilderException(e);
        }
    }

    /**
     * The forecast template has only one placeholder, so just the location key is inserted and no
     * language is sent.
     */
    @Override
    public URL buildRequestForecastCondition(final String locationId) throws RequestBuilderException
    {
      try {
          return new URL(String.format(TEMPLATE_URI_FORECAST, encode(locationId)));
      } catch (MalformedURLException e) {
          Log.e(LOG_TAG, "Error formatting weather request.", e);
          throw new RequestBuilderException(e);
      }
    }

    /**
     * URL encode a string.
     *
     * @param toEncode The string to encode.
     * @return The encoded string.
     */
    private String encode(final String toEncode) {
        // If encoding fails, the raw input is returned. UTF-8 is a charset every Java platform
        // must support, so that branch is not expected to run.
        String encoded = toEncode;
        try {
            encoded = URLEncoder.encode(toEncode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Cannot encode using UTF-8.", e);
        }
        return encoded;
    }

    /**
     * Follows the same pattern as the search requests: the encoded location key plus the default
     * language code.
     */
    @Override
    public URL buildRequestCurrentCondition(final String locationId)
            throws RequestBuilderException {
        try {
            return new URL(String.format(TEMPLATE_URI_WEATHER, encode(locationId),
                    Locale.getDefault().getLanguage()));
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG,
                    "Error formatting weather request.", e);
            throw new RequestBuilderException(e);
        }
    }
}
