/*
 * Turns AccuWeather JSON response streams into model objects with Gson: lists of locations, a
 * single location, daily forecasts and current conditions. Each method reads the stream it is
 * given and closes it. Null or empty results are mostly turned into IOException, so WeatherService
 * can handle them in the same catch as network errors. JsonParseException from Gson is unchecked
 * and passes straight through to the caller.
 */
package com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1.model.current.CurrentCondition;
import com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1.model.current.Location;
import com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1.model.forecast.ForecastConditions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * The AccuWeatherV1Parser used to parse the resulting InputStreams from AccuWeather API.
 */
public class AccuWeatherV1Parser implements WeatherParser {

    @Override
    public List<Location> parseLocations(final InputStream in) throws IOException {
        Gson gson = new Gson();
        List<Location> readValues;
        try {
            // The anonymous TypeToken subclass keeps the generic List<Location> element type,
            // which erasure would otherwise drop, so Gson builds Location objects rather than
            // maps.
            readValues = gson.fromJson(new InputStreamReader(in),
                    new TypeToken<List<Location>>() {
                    }.getType());
        } finally {
            // Closing in finally releases the stream even when Gson throws JsonParseException
            // partway through.
            in.close();
        }
        // Gson returns null for an empty body, so an empty response becomes an IOException instead
        // of a null list.
        if (readValues == null) {
            throw new IOException("Read empty response.");
        }
        return readValues;
    }

    @Override
    public Location parseLocation(final InputStream in) throws IOException {
        Gson gson = new Gson();
        // Unlike parseLocations, a null result is returned as is, so the caller must check for
        // null.
        Location readValue = gson.fromJson(new InputStreamReader(in), Location.class);
        in.close();
        return readValue;
    }

    @Override
    public ForecastConditions parseForecastCondition(final InputStream forecast)
            throws IOException {

        Gson gson = new Gson();
        // The whole body is read into one string line by line; dropping the line breaks does not
        // change the JSON, because newlines outside string values are only whitespace.
        BufferedReader forecastReader = new BufferedReader(new InputStreamReader(forecast));
        StringBuilder strForecastBuilder = new StringBuilder();
        String line;
        ForecastConditions readValue;
        try {
            while ((line = forecastReader.readLine()) != null) {
                strForecastBuilder.append(line);
            }

            readValue = gson.fromJson(strForecastBuilder.toString(), ForecastConditions.class);
        } finally {
            forecast.close();
        }
        // dailyForecasts is also checked because WeatherService indexes straight into that array.
        if (readValue == null || readValue.getDailyForecasts() == null) {
            throw new IOException("Read empty response");
        }
        return readValue;
    }

    @Override
    public CurrentCondition parseCurrentCondition(final InputStream current) throws IOException {
        Gson gson = new Gson();
        List<CurrentCondition> readValue;
        try {
            readValue = gson.fromJson(new InputStreamReader(current),
                    new TypeToken<List<CurrentCondition>>() {
                    }.getType());
        } finally {
            current.close();
        }
        // The endpoint answers with a JSON array, and only its first element is used; an empty
        // array such as [] is reported as an IOException.
        if (readValue != null && readValue.size() != 0) {
            return readValue.get(0);
        } else {
            throw new IOException("Read empty response");
        }
    }
}
