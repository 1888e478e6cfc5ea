package com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1.model.current;

import com.google.gson.annotations.Expose;

/**
 * Field names match the JSON keys, which Gson uses by default.
 */
public class AdministrativeArea {
    @Expose
    private String LocalizedName;

    /**
     * 
     * @return
     *     The LocalizedName
     */
    public String getLocalizedName() {
        return LocalizedName;
    }

}
