/*
 * Wraps the maximum value that TemperatureForecast holds, as Gson reads it from the forecast JSON.
 */
package com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1.model.forecast;

import com.google.gson.annotations.Expose;

public class Maximum {
    /**
     * A boxed Double, so a missing or null value stays null instead of zero.
     */
    @Expose
    private Double Value;

    /**
     * 
     * @return
     *     The Value
     */
    public Double getValue() {
        return Value;
    }

    /**
     * 
     * @param Value
     *     The Value
     */
    public void setValue(Double Value) {
        this.Value = Value;
    }

}
