/*
 * Wraps a wind speed value that Gson reads from the forecast JSON.
 */
package com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1.model.forecast;

import com.google.gson.annotations.Expose;

public class Speed {
    /**
     * A primitive double, so a missing key leaves 0.0 and a missing value can't be told from a
     * zero speed.
     */
    @Expose
    private double Value;

    /**
     * 
     * @return
     *     The Value
     */
    public double getValue() {
        return Value;
    }

    /**
     * 
     * @param Value
     *     The Value
     */
    public void setValue(double Value) {
        this.Value = Value;
    }

}
