package com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1.model.forecast;

import com.google.gson.annotations.Expose;

/**
 * Field names match the JSON keys, which Gson uses by default.
 */
public class DailyForecasts {
    @Expose
    private TemperatureForecast Temperature;
    @Expose
    private Day Day;

    /**
     * 
     * @return
     *     The Temperature
     */
    public TemperatureForecast getTemperature() {
        return Temperature;
    }

    /**
     * 
     * @return
     *     The Day
     */
    public Day getDay() {
        return Day;
    }

}
