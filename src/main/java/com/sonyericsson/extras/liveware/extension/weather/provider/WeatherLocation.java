package com.sonyericsson.extras.liveware.extension.weather.provider;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * City and State to be used by the {@link WeatherProvider}.
 * <br>
 * {@link WeatherLocation}s are <code>immutable</code> and must not be changed.
 */
public class WeatherLocation implements Serializable {

    /**
     * Name of the city.
     */
    private final String mCity;

    /**
     * What state the city belongs to.
     */
    private final String mState;

    /**
     * Unique id of the city.
     */
    private final String mCityId;

    /**
     * Creates a new {@link WeatherLocation}.
     * @param city the name of the city as it will be displayed.
     * @param state the name of the state as it will be displayed.
     * @param cityId the unique city id, must not be empty.
     */
    public WeatherLocation(String city, String state, String cityId) {

        // The id alone defines equality and the hash, so it may not be empty. A null id would also
        // make hashCode throw.
        if (TextUtils.isEmpty(cityId)) {
            throw new IllegalArgumentException("cityId must be specified.");
        }

        mCity = city;
        mState = state;
        mCityId = cityId;
    }

    /**
     * Returns the city name.
     * @return city name.
     */
    public String getCity() {
        return mCity;
    }

    /**
     * Returns the state name.
     * @return state name.
     */
    public String getState() {
        return mState;
    }

    /**
     * Returns the city id.
     * @return city id.
     */
    public String getCityId() {
        return mCityId;
    }

    @Override
    public String toString() {
        return String.format("GenericLocation{city='%s', state='%s', cityId='%s'}", mCity, mState, mCityId);
    }

    @Override
    public boolean equals(Object o) {
        // Only the city id is compared. Two locations with the same id but different city or state
        // names are equal. TextUtils.equals handles null ids.
        return o instanceof WeatherLocation && TextUtils.equals(((WeatherLocation)o).getCityId(), mCityId);
    }

    @Override
    public int hashCode() {
        return mCityId.hashCode();
    }
}
