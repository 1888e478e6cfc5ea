package com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1.model.current;

import com.google.gson.annotations.Expose;

/**
 * Field names match the JSON keys, which Gson uses by default.
 */
public class Temperature {
    @Expose
    private Imperial Imperial;

    /**
     * 
     * @return
     *     The Imperial
     */
    public Imperial getImperial() {
        return Imperial;
    }

}
