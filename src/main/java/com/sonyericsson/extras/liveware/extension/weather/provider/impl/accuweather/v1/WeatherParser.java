package com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1;

import com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1.model.current.CurrentCondition;
import com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1.model.current.Location;
import com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1.model.forecast.ForecastConditions;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The parser from Input Streams
 */
public interface WeatherParser {

    /**
     * Parses locations from an exact or predict query.
     *
     * @param in The content to be parsed.
     * @return A list of locations matching the query.
     * @throws IOException If parsing fails.
     */
    public List<Location> parseLocations(final InputStream in) throws IOException;

    /**
     * Parses a single location from a coordinate query.
     *
     * @param in The content to be parsed.
     * @return The parsed location.
     * @throws IOException If parsing fails.
     */
    public Location parseLocation(final InputStream in) throws IOException;

    /**
     * Parses forecast data from the query.
     *
     * @param forecast The content to be parsed.
     * @return The parsed forecast conditions.
     * @throws IOException If parsing fails.
     */
    public ForecastConditions parseForecastCondition(final InputStream forecast)
            throws IOException;

    /**
     * Parses weather data from the query.
     *
     * @param in The content to be parsed.
     * @return A parsed weather conditions.
     * @throws IOException If parsing fails.
     */
    public CurrentCondition parseCurrentCondition(final InputStream in) throws IOException;
}
