package com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1.model.forecast;

import com.google.gson.annotations.Expose;

/**
 * Field names match the JSON keys, which Gson uses by default.
 */
public class Wind {
    @Expose
    private Speed Speed;
    @Expose
    private Direction Direction;

    /**
     * 
     * @return
     *     The Speed
     */
    public Speed getSpeed() {
        return Speed;
    }

    /**
     * 
     * @return
     *     The Direction
     */
    public Direction getDirection() {
        return Direction;
    }

}
