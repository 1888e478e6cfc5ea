/*
 * Holds the localized text of a wind direction, filled by Gson from the matching capitalized key
 * of the forecast JSON.
 */
package com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1.model.forecast;

import com.google.gson.annotations.Expose;

public class Direction {
    /**
     * Left null when that key is missing.
     */
    @Expose
    private String Localized;

    /**
     * 
     * @return
     *     The Localized
     */
    public String getLocalized() {
        return Localized;
    }

    /**
     * 
     * @param Localized
     *     The Localized
     */
    public void setLocalized(String Localized) {
        this.Localized = Localized;
    }

}
