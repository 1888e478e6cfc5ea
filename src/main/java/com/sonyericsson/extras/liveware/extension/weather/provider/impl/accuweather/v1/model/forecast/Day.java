package com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1.model.forecast;

import com.google.gson.annotations.Expose;

/**
 * Field names match the JSON keys, which Gson uses by default; renaming a field stops it being
 * read.
 */
public class Day {
    /**
     * A primitive, so a missing key leaves 0.
     */
    @Expose
    private int Icon;
    @Expose
    private Wind Wind;

    /**
     * 
     * @return
     *     The Icon
     */
    public int getIcon() {
        return Icon;
    }

    /**
     * 
     * @param Icon
     *     The Icon
     */
    public void setIcon(int Icon) {
        this.Icon = Icon;
    }

    /**
     * 
     * @return
     *     The Wind
     */
    public Wind getWind() {
        return Wind;
    }

    /**
     * 
     * @param Wind
     *     The Wind
     */
    public void setWind(Wind Wind) {
        this.Wind = Wind;
    }

}
