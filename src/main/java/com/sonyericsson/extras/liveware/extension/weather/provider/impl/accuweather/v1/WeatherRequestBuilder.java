package com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1;

import java.net.URL;

/**
 * The WeatherRequestBuilder used to build request URLs
 */
public abstract class WeatherRequestBuilder {

    /**
     * Build request URI for exact query.
     *
     * @param query The query to be send.
     * @return The request.
     * @throws RequestBuilderException If the request URL builder fails.
     */
    abstract URL buildRequestLocationExact(final String query) throws RequestBuilderException;

    /**
     * Build request URI for predict query.
     *
     * @param query The query to be send.
     * @return The request.
     * @throws RequestBuilderException If the request URL builder fails.
     */
    abstract URL buildRequestLocationPredict(final String query) throws RequestBuilderException;

    /**
     * Build request URI for coordinate query
     *
     * @param longitude The longitude of the query.
     * @param latitude The latitude of the query.
     * @return The request.
     * @throws RequestBuilderException If the request URL builder fails.
     */
    abstract URL buildRequestLocation(final double longitude, final double latitude)
            throws RequestBuilderException;

    /**
     * Build request URI for weather query
     *
     * @param locationId The location ID of a weather location.
     * @return The request.
     * @throws RequestBuilderException If the request URL builder fails.
     */
    public abstract URL buildRequestCurrentCondition(final String locationId)
            throws RequestBuilderException;

    /**
     * Build request URI for forecast query
     *
     * @param locationId The location ID of a weather location.
     * @return The request.
     * @throws RequestBuilderException If the request URL builder fails.
     */
    public abstract URL buildRequestForecastCondition(final String locationId)
            throws RequestBuilderException;

    /**
     * Custom Exception type
     */
    public static class RequestBuilderException extends Exception {
        /**
         * @param e The cause.
         */
        public RequestBuilderException(final Exception e) {
            // The cause is kept, so callers can reach the underlying MalformedURLException through
            // getCause().
            super(e);
        }
    }
}
