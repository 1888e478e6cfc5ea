package com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1.model.forecast;

import com.google.gson.annotations.Expose;

public class ForecastConditions {
    @Expose
    private DailyForecasts[] DailyForecasts;

    /**
     * 
     * @return
     *     The DailyForecasts
     */
    public DailyForecasts[] getDailyForecasts() {
        // Returns a shallow copy, so callers can't replace entries held here, or null when the
        // response had no daily forecasts.
        return DailyForecasts == null ? null : DailyForecasts.clone();
    }

    /**
     * 
     * @param DailyForecasts
     *     The DailyForecasts
     */
    public void setDailyForecasts(DailyForecasts[] DailyForecasts) {
        this.DailyForecasts = DailyForecasts;
    }

}
