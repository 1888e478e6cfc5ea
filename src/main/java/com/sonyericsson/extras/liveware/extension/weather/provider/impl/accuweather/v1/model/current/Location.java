package com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1.model.current;

import com.google.gson.annotations.Expose;

/**
 * Field names match the JSON keys, which Gson uses by default.
 */
public class Location {
    @Expose
    private String Key;
    @Expose
    private String LocalizedName;
    @Expose
    private Country Country;
    @Expose
    private AdministrativeArea AdministrativeArea;

    /**
     * 
     * @return
     *     The Key
     */
    public String getKey() {
        return Key;
    }

    /**
     * 
     * @return
     *     The LocalizedName
     */
    public String getLocalizedName() {
        return LocalizedName;
    }

    /**
     * 
     * @return
     *     The Country
     */
    public Country getCountry() {
        return Country;
    }

    /**
     * 
     * @return
     *     The AdministrativeArea
     */
    public AdministrativeArea getAdministrativeArea() {
        return AdministrativeArea;
    }

}
