package com.sonyericsson.extras.liveware.extension.weather.provider;

import android.content.SharedPreferences;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.weather.WeatherConstants;

/**
 * Weather information which wraps location information and its current weather.
 * <br>
 * One can retrieve weather information for four days.
 */
public class CurrentWeather {

    /**
     * The per-day arrays hold four days, indexed 0 to 3. Any other day index throws
     * ArrayIndexOutOfBoundsException.
     */
    private final WeatherLocation mLocation;

    private final long mCreationTime;

    private final String[] mDayOfWeek = new String[4];

    private String mWindCondition = null;

    private String mHumidity = null;

    private boolean mDaytime;

    private final int[] mWeatherType = new int[4];

    private final double[] mMaxTemperature = new double[4];

    private final double[] mMinTemperature = new double[4];

    private double mTemperature;

    private double mWindspeed;

    private String mWindDirection;

    private float mGMTOffset;

    private final SharedPreferences mPreferences;

    /**
     * Create a current weather object without a location. <br>
     * The creation time is set to <code>System.currentTimeMillis()</code>.
     *
     * @param prefs The shared preferences passed to the weather services.
     */
    public CurrentWeather(SharedPreferences prefs) {
        // Objects built this way return null from getLocation.
        mLocation = null;
        // This is when the object was built, not when the weather data was fetched or loaded.
        mCreationTime = System.currentTimeMillis();
        mPreferences = prefs;
    }

    /**
     * Create a current weather object with the location for which this weather object is registered
     * for.
     *
     * @param location ({@link WeatherLocation}) the location for which this weather is relevant.
     * @param prefs The shared preferences passed to the weather services.
     */
    public CurrentWeather(WeatherLocation location, SharedPreferences prefs) {
        mLocation = location;
        mCreationTime = System.currentTimeMillis();
        mPreferences = prefs;
    }

    /**
     * Returns the location for which this class are registered for.
     *
     * @return {@link WeatherLocation}
     */
    public WeatherLocation getLocation() {
        return mLocation;
    }

    /**
     * Returns the creation time in milliseconds since January 1, 1970.
     *
     * @return the creation time of this weather object.
     */
    public long getCreationTime() {
        return mCreationTime;
    }

    /**
     * Returns the day of week.
     *
     * @return day of week.
     */
    public String[] getDayofWeek() {
        // Array getters return copies, so changes by callers never reach this object. Only the
        // per-day setters change it.
        return mDayOfWeek.clone();
    }

    /**
     * Sets the day of week.
     *
     * @param dayofWeek day of week.
     */
    public void setDayofWeek(String dayofWeek, int day) {
        // day must be 0 to 3.
        mDayOfWeek[day] = dayofWeek;

    }

    /**
     * Returns the wind condition.
     *
     * @return wind condition.
     */
    public String getWindCondition() {
        return mWindCondition;
    }

    /**
     * Sets the wind condition.
     *
     * @param windCondition
     */
    public void setWindCondition(String windCondition) {
        this.mWindCondition = windCondition;
    }

    /**
     * Returns the humidity value.
     *
     * @return humidity value.
     */
    public String getHumidity() {
        return mHumidity;
    }

    /**
     * Sets the humidity value.
     *
     * @param humidity
     */
    public void setHumidity(String humidity) {
        this.mHumidity = humidity;
    }

    /**
     * Returns true if this object represents a daytime weather state.
     *
     * @return true is the weather state is in daytime.
     */
    public boolean isDaytime() {
        return mDaytime;
    }

    /** Set to true if this object represents a daytime weather state.
     *
     * @param daytime
     */
    public void setDaytime(boolean daytime) {
        this.mDaytime = daytime;
    }

    /** Returns the weather type value.
     *
     * @return the weather type value.
     */
    public int[] getWeatherType() {
        return mWeatherType.clone();
    }

    /**
     * Set the weather type value.
     *
     * @param weatherType for the current weather.
     */
    public void setWeatherType(int weatherType, int day) {
        mWeatherType[day] = weatherType;
    }

    /**
     * Returns the current temperature.
     *
     * @return the current temperature.
     */
    public double getTemperature() {
        return mTemperature;
    }

    /**
     * Returns the maximum temperature for the day.
     *
     * @return the maximum temperature for the day.
     */
    public double[] getMaxTemperature() {
        return mMaxTemperature.clone();
    }

    /**
     * Returns the minimum temperature for the day.
     *
     * @return the minimum temperature for the day.
     */
    public double[] getMinTemperature() {
        return mMinTemperature.clone();
    }

    /**
     * Sets the current temperature.
     *
     * @param temperature temperature.
     */
    public void setTemperature(double temperature) {
        this.mTemperature = temperature;
    }

    /**
     * Sets the maximum temperature for the day.
     *
     * @param maxTemperature maximum temperature.
     */
    public void setMaxTemperature(double maxTemperature, int day) {
        mMaxTemperature[day] = maxTemperature;
    }

    /**
     * Sets the minimum temperature.
     *
     * @param minTemperature minimum temperature.
     */
    public void setMinTemperature(double minTemperature, int day) {
        mMinTemperature[day] = minTemperature;

    }

    /**
     * Returns the windspeed.
     *
     * @return the windspeed.
     */
    public double getWindspeed() {
        return mWindspeed;
    }

    /**
     * Set the windspeed.
     *
     * @param windspeed windspeed
     */
    public void setWindspeed(double windspeed) {
        this.mWindspeed = windspeed;
    }

    /**
     * Returns the wind direction.
     *
     * @return wind direction.
     */
    public String getWindDirection() {
        return mWindDirection;
    }

    /**
     * Set the wind direction.
     *
     * @param windDirection wind direction.
     */
    public void setWindDirection(String windDirection) {
        this.mWindDirection = windDirection;
    }

    /**
     * Returns the offset between the location as returned by {@link #getLocation()} and the Greenwich Mean Time zero meridian
     *
     * @return the offset between the location as returned by {@link #getLocation()} and the Greenwich Mean Time zero meridian
     */
    public float getGMTOffset() {
        return mGMTOffset;
    }

    /**
     * Set time offset between location and the Greenwich Mean Time zero meridian
     *
     * @param gmtOffset
     */
    public void setGMTOffset(float gmtOffset) {
        this.mGMTOffset = gmtOffset;
    }

    /** Method for loading stored data in preferences.
     *  @return if data exist.
     */
    public boolean loadStoredWeatherConditions() {
        // Only the presence of "currentCondition" is tested, and its value is never read. Any
        // other key that is missing loads as "" or 0.
        boolean gotCondition = mPreferences.contains(WeatherConstants.KEY_CURRENT_CONDITION);
        if(gotCondition){
            try {
                // Wind direction and the day types are set before loadIntData. They keep their
                // values if the float fallback runs. If a type key itself fails the cast, the
                // remaining types stay 0.
                setWindDirection(mPreferences.getString(
                        WeatherConstants.KEY_CURRENT_WIND_DIRECTION, ""));
                setWeatherType(mPreferences.getInt(WeatherConstants.KEY_DAY_ZERO_CONDITION, 0), 0);
                setWeatherType(mPreferences.getInt(WeatherConstants.KEY_DAY_ONE_CONDITION, 0), 1);
                setWeatherType(mPreferences.getInt(WeatherConstants.KEY_DAY_TWO_CONDITION, 0), 2);
                setWeatherType(mPreferences.getInt(WeatherConstants.KEY_DAY_THREE_CONDITION, 0), 3);
                loadIntData();

            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(getClass().getSimpleName(), e.getMessage());
            } catch (ClassCastException e) {
                // The values are not stored as ints, so read them as floats
                loadFloatData();
            }
        }
        return gotCondition;
    }

    /**
     * Loading of float data
     */
    private void loadFloatData() {
        // Floats widen to double. A missing key reads as 0.
        setTemperature(mPreferences.getFloat(WeatherConstants.KEY_CURRENT_TEMPERATURE, 0));
        setWindspeed(mPreferences.getFloat(WeatherConstants.KEY_CURRENT_WINDSPEED, 0));
        setMaxTemperature(mPreferences.getFloat(WeatherConstants.KEY_DAY_ZERO_MAX_TEMP, 0), 0);
        setMinTemperature(mPreferences.getFloat(WeatherConstants.KEY_DAY_ZERO_MIN_TEMP, 0), 0);
        setMaxTemperature(mPreferences.getFloat(WeatherConstants.KEY_DAY_ONE_MAX_TEMP, 0), 1);
        setMinTemperature(mPreferences.getFloat(WeatherConstants.KEY_DAY_ONE_MIN_TEMP, 0), 1);
        setMaxTemperature(mPreferences.getFloat(WeatherConstants.KEY_DAY_TWO_MAX_TEMP, 0), 2);
        setMinTemperature(mPreferences.getFloat(WeatherConstants.KEY_DAY_TWO_MIN_TEMP, 0), 2);
        setMaxTemperature(mPreferences.getFloat(WeatherConstants.KEY_DAY_THREE_MAX_TEMP, 0), 3);
        setMinTemperature(mPreferences.getFloat(WeatherConstants.KEY_DAY_THREE_MIN_TEMP, 0), 3);
    }

    /**
     * Loading of int data
     */
    private void loadIntData() {
        // Ints widen exactly to double. A missing key reads as 0, which cannot be told apart from
        // a stored 0.
        setTemperature(mPreferences.getInt(WeatherConstants.KEY_CURRENT_TEMPERATURE, 0));
        setWindspeed(mPreferences.getInt(WeatherConstants.KEY_CURRENT_WINDSPEED, 0));
        setMaxTemperature(mPreferences.getInt(WeatherConstants.KEY_DAY_ZERO_MAX_TEMP, 0), 0);
        setMinTemperature(mPreferences.getInt(WeatherConstants.KEY_DAY_ZERO_MIN_TEMP, 0), 0);
        setMaxTemperature(mPreferences.getInt(WeatherConstants.KEY_DAY_ONE_MAX_TEMP, 0), 1);
        setMinTemperature(mPreferences.getInt(WeatherConstants.KEY_DAY_ONE_MIN_TEMP, 0), 1);
        setMaxTemperature(mPreferences.getInt(WeatherConstants.KEY_DAY_TWO_MAX_TEMP, 0), 2);
        setMinTemperature(mPreferences.getInt(WeatherConstants.KEY_DAY_TWO_MIN_TEMP, 0), 2);
        setMaxTemperature(mPreferences.getInt(WeatherConstants.KEY_DAY_THREE_MAX_TEMP, 0), 3);
        setMinTemperature(mPreferences.getInt(WeatherConstants.KEY_DAY_THREE_MIN_TEMP, 0), 3);
    }

}
