package com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1.model.current;

import com.google.gson.annotations.Expose;

/**
 * Field names match the JSON keys, which Gson uses by default.
 */
public class Imperial {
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

}
