package com.sonyericsson.extras.liveware.extension.weather;

/**
 * Constants for the Weather extension
 */
public final class WeatherConstants {

    /**
     * Log tag for this class.
     */
    public static final String TAG = "WeatherConstants";

    /**
     * private to hide the constructor
     */
    private WeatherConstants() {

    }

    /**
     * The string to use for getting or setting a temperature in Fahrenheit
     */
    public static final String VALUE_FAHRENHEIT = "Fahrenheit";

    /**
     * The string to use for getting or setting a temperature in Celsius.
     */
    public static final String VALUE_CELSIUS = "Celsius";

    /**
     * A constant for updating the main activity UI
     */
    public static final String INTENT_LOCATION_CHANGED = "location_changed";

    /**
     * For requesting location on the settings activity
     */
    public static final int REQUEST_CODE_SELECT_LOCATION = 9986574;

    /**
     * Will be sent from the settings activity when user has data to send back
     */
    public static final int RESULT_LOCATION_PICKED = 987654;

    /**
     * Key used to extract the location results back from the settings activity
     */
    public static final String KEY_LOCATION_RESULTS = "location_results";

    /**
     * Key used to extract current location name back from the settings activity
     */
    public static final String EXTRA_CURRENT_LOCATION_NAME = "current_location";

    /**
     * Key used to extract text entered back from the settings activity
     */
    public static final String KEY_ENTERED_TEXT = "entered_text";

    /**
     * Key used to extract the state back from the settings activity
     */
    public static final String EXTRA_STATE = "state";

    /**
     * The sky icons are coded numbers that directly correspond to those in this list
     */
    public static final int SUNNY = 1;

    public static final int MOSTLY_SUNNY = 2;

    public static final int PARTLY_SUNNY = 3;

    public static final int INTERMITTENT_CLOUDS = 4;

    public static final int HAZY_SUNSHINE = 5;

    public static final int MOSTLY_CLOUDY = 6;

    public static final int CLOUDY = 7;

    public static final int DREARY = 8;

    /**
     * Codes 9 and 10 are not defined. These numbers must match the codes in incoming weather data,
     * so existing values must not be renumbered.
     */
    public static final int FOG = 11;

    public static final int SHOWERS = 12;

    public static final int MOSTLY_CLOUDY_WITH_SHOWERS = 13;

    public static final int PARTLY_SUNNY_WITH_SHOWERS = 14;

    public static final int THUNDERSTORMS = 15;

    public static final int MOSTLY_CLOUDY_WITH_THUNDER_SHOWERS = 16;

    public static final int PARTLY_SUNNY_WITH_THUNDER_SHOWERS = 17;

    public static final int RAIN = 18;

    public static final int FLURRIES = 19;

    public static final int MOSTLY_CLOUDY_WITH_FLURRIES = 20;

    public static final int PARTLY_SUNNY_WITH_FLURRIES = 21;

    public static final int SNOW = 22;

    public static final int MOSTLY_CLOUDY_WITH_SNOW = 23;

    public static final int ICE = 24;

    public static final int SLEET = 25;

    public static final int FREEZING_RAIN = 26;

    /**
     * Codes 27 and 28 are not defined. Both image lookups send unknown codes to their default
     * icon.
     */
    public static final int RAIN_AND_SNOW_MIXED = 29;

    public static final int HOT = 30;

    public static final int COLD = 31;

    public static final int WINDY = 32;

    /**
     * From 33 on, the codes are night variants and map to moon icons where a night icon exists.
     * Note that 39 lacks the _NIGHT suffix.
     */
    public static final int CLEAR_NIGHT = 33;

    public static final int MOSTLY_CLEAR_NIGHT = 34;

    public static final int PARTLY_CLOUDY_NIGHT = 35;

    public static final int INTERMITTENT_CLOUDS_NIGHT = 36;

    public static final int HAZY_NIGHT = 37;

    public static final int MOSTLY_CLOUDY_NIGHT = 38;

    public static final int PARTLY_CLOUDY_WITH_SHOWERS = 39;

    public static final int MOSTLY_CLOUDY_WITH_SHOWERS_NIGHT = 40;

    public static final int PARTLY_CLOUDY_WITH_THUNDER_SHOWERS_NIGHT = 41;

    public static final int MOSTLY_CLOUDY_WITH_THUNDER_SHOWERS_NIGHT = 42;

    public static final int MOSTLY_CLOUDY_WITH_FLURRIES_NIGHT = 43;

    public static final int MOSTLY_CLOUDY_WITH_SNOW_NIGHT = 44;

    /**
     * Wind State
     */
    public static final String NORTH = "N";

    /**
     * The image lookups compare these strings exactly and case-sensitively. Any value not listed
     * here gets the north arrow.
     */
    public static final String EAST = "E";

    public static final String SOUTH = "S";

    public static final String WEST = "W";

    public static final String NORTH_EAST = "NE";

    public static final String SOUTH_EAST = "SE";

    public static final String SOUTH_WEST = "SW";

    public static final String NORTH_WEST = "NW";

    public static final String NORTH_NORTH_EAST = "NNE";

    public static final String EAST_NORTH_EAST = "ENE";

    public static final String EAST_SOUTH_EAST = "ESE";

    public static final String SOUTH_SOUTH_EAST = "SSE";

    public static final String WEST_SOUTH_WEST = "WSW";

    public static final String SOUTH_SOUTH_WEST = "SSW";

    public static final String WEST_NORTH_WEST = "WNW";

    public static final String NORTH_NORTH_WEST = "NNW";

    /**
     * Bundle keys for passing data to the extension
     */
    public static final String KEY_CURRENT_TEMPERATURE = "currentTemperature";

    public static final String KEY_CURRENT_CONDITION = "currentCondition";

    public static final String KEY_CURRENT_WINDSPEED = "currentWindspeed";

    public static final String KEY_CURRENT_WIND_DIRECTION = "currentWindDirection";

    /**
     * Day zero through day three keys form four groups of condition, max and min. They are indexed
     * 0 to 3 by the *_WEATHER constants below.
     */
    public static final String KEY_DAY_ZERO_CONDITION = "dayZeroCondition";

    public static final String KEY_DAY_ZERO_MAX_TEMP = "dayZeroMaxTemp";

    public static final String KEY_DAY_ZERO_MIN_TEMP = "dayZeroMinTemp";

    public static final String KEY_DAY_ONE_CONDITION = "dayOneCondition";

    public static final String KEY_DAY_ONE_MAX_TEMP = "dayOneMaxTemp";

    public static final String KEY_DAY_ONE_MIN_TEMP = "dayOneMinTemp";

    public static final String KEY_DAY_TWO_CONDITION = "dayTwoCondition";

    public static final String KEY_DAY_TWO_MAX_TEMP = "dayTwoMaxTemp";

    public static final String KEY_DAY_TWO_MIN_TEMP = "dayTwoMinTemp";

    public static final String KEY_DAY_THREE_CONDITION = "dayThreeCondition";

    public static final String KEY_DAY_THREE_MAX_TEMP = "dayThreeMaxTemp";

    public static final String KEY_DAY_THREE_MIN_TEMP = "dayThreeMinTemp";

    /**
     * These indices run 0 to 3 while the bundle keys are named DAY_ZERO to DAY_THREE. So
     * DAY_TWO_WEATHER (1) pairs with the DAY_ONE keys, and DAY_FOUR_WEATHER (3) pairs with the
     * DAY_THREE keys.
     */
    public static final int TODAY_WEATHER = 0;

    public static final int DAY_TWO_WEATHER = 1;

    public static final int DAY_THREE_WEATHER = 2;

    public static final int DAY_FOUR_WEATHER = 3;

    /**
     * Conversion factor to use when converting from miles per hour.
     */
    public static final double MILES_PER_HOUR_TO_METERS_PER_SECOND = 0.447;

    /**
     * First time run key
     */
    public static final String KEY_FIRST_RUN = "first_time_run";

    /**
     * City chooser identifier
     */
    public static final String CITYID_SEPARATOR = "cityId:";

    /**
     * Degrees symbol
     */
    public static final int DEGREES_SYMBOL = 176;

    /**
     * Only its first character is used, when trimming the country part in
     * getSelectedCitySkipState.
     */
    public static final String CITYNAME_COUNTRY_SEPARATOR = "/";

    public static final String EMPTY_SPACE = " ";

    /**
     * This is a different value from REQUEST_CODE_SELECT_LOCATION, so the two results can be told
     * apart.
     */
    public static final int REQUEST_ASK_PERMISSION_FOR_LOCATION = 101;

    /**
     * This and SHARED_PREF_FOLDER both carry leading and trailing slashes, so they join by plain
     * concatenation with no extra separator.
     */
    public static final String APPLICATION_FOLDER = "/data/data/";

    public static final String SHARED_PREF_FOLDER = "/shared_prefs/";

    public static final String LOCATION_HISTORY = "historic";

    public static final int MESSAGE_ASK_PERMISSION = 1;

    /**
     * Keep this value distinct from MESSAGE_ASK_PERMISSION so the two messages can be told apart.
     */
    public static final int MESSAGE_CONTINUE_SETTINGS = 2;

    public static final String COSTANZA_INSTANCE_ID = "0";

    /**
     * Internal intent to notify the renderer of a poll request.
     */
    public static final String INTENT_ACTION_TRIGGER_POLL
            = "com.sonyericsson.extras.liveware.extension.weather.INTENT_ACTION_TRIGGER_POLL";

    /**
     * Internal intent to notify that the SmartWatch widget should be updated (with new weather
     * data).
     */
    public static final String INTENT_ACTION_UPDATE_WIDGET
            = "com.sonyericsson.extras.liveware.extension.weather.INTENT_ACTION_UPDATE_WIDGET";

    /** Extra key in renderer intents. */
    public static final String EXTRA_INTENT_ID = "EXTRA_INTENT_ID";

    /**
     * Extension specific intent which will be forced refresh on next time
     */
    public static final String EXTRA_UPDATE_NOW = "EXTRA_UPDATE_NOW";

   /**
     * Extra key in API intents.
     */
    public static final String EXTRA_CITY_ID = "cityId";

    /**
     * Extra key in API intents.
     */
    public static final String EXTRA_CITY_NAME = "cityName";

    /**
     * Weather key for the Rigel based extension
     */
    public static final String EXTENSION_KEY
            = "com.sonyericsson.extras.liveware.extension.weather.key";

    /**
     * Data for Extension by Eugene
     */
    public static final String EUGENE_ACTIVITY = "EUGENE_ACTIVITY";
}
