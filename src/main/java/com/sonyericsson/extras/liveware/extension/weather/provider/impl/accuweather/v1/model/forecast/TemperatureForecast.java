/*
 * Pairs the maximum and minimum holders Gson reads for one forecast's temperature.
 */
package com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1.model.forecast;

import com.google.gson.annotations.Expose;

public class TemperatureForecast {
    /**
     * Either holder is null when its key is absent from the JSON.
     */
    @Expose
    private Maximum Maximum;
    @Expose
    private Minimum Minimum;

    /**
     * 
     * @return
     *     The Minimum
     */
    public Minimum getMinimum() {
        // Callers must check this result for null before calling getValue, and then check that
        // value too, because it is boxed.
        return Minimum;
    }

    /**
     * 
     * @param minumum
     *     The Minimum
     */
    public void setMinumum(Minimum minumum) {
        this.Minimum = minumum;
    }

    /**
     * 
     * @return
     *     The Maximum
     */
    public Maximum getMaximum() {
        return Maximum;
    }

    /**
     * 
     * @param Maximum
     *     The Maximum
     */
    public void setMaximum(Maximum Maximum) {
        this.Maximum = Maximum;
    }

}
