package com.sonyericsson.extras.liveware.extension.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.text.TextUtils;

import com.sonyericsson.extras.liveware.extension.util.Dbg;

import java.util.Date;

/**
 * Static class that holds the saved weather data.
 */
public final class WeatherDataStore {

    /**
     * Weather state: Waiting for city selection.
     */
    public static final int STATE_SELECT_CITY = -1;

    /**
     * Weather state: Loading weather for the first time.
     */
    public static final int STATE_LOADING_NEW_WEATHER = 0;

    /**
     * Weather state: Weather load failed with network error.
     */
    public static final int STATE_NETWORK_ERROR = 1;

    /**
     * Weather state: Weather is loaded and ready for view.
     */
    public static final int STATE_HAVE_WEATHER = 2;

    /**
     * Never instantiated; every member is static.
     */
    private WeatherDataStore() {
    }

    /**
     * Returns the time that we last refreshed weather data
     *
     * @param context Application context
     * @param clientId Client ID
     * @return Time of last refresh
     */
    public static long getLastRefreshTime(Context context, String clientId) {

        SharedPreferences preferences = WeatherExtensionUtils.initializePrefs(context, clientId);

        // 0 means no refresh has been recorded yet.
        long lastTimestamp = preferences.getLong(
                context.getString(R.string.preference_key_last_refresh), 0L);
        return lastTimestamp;
    }

    /**
     * Store the last time that we refreshed weather information.
     *
     * @param context Application context
     * @param lastRefreshTimestamp Time of last refresh
     * @param clientId Client ID
     */
    public static void storeLastRefreshTime(Context context, long lastRefreshTimestamp, String clientId) {
        Editor editor = WeatherExtensionUtils.initializeEditor(clientId);
        editor.putLong(context.getString(R.string.preference_key_last_refresh),
                lastRefreshTimestamp);
        // commit() writes synchronously before returning. Its boolean result is not checked here.
        editor.commit();
    }

    /**
     * Returns number of failed polls
     *
     * @param context Application context
     * @param clientId Client ID
     * @return nbr of failed polls
     */
    public static int getNumberOfFailedPolls(Context context, String clientId) {

        SharedPreferences preferences = WeatherExtensionUtils.initializePrefs(context, clientId);

        // With nothing stored this is 0, so getPollInterval uses the user's interval.
        int nbrFailedPolls = preferences.getInt(
                context.getString(R.string.preference_key_nbr_failed_polls), 0);
        return nbrFailedPolls;
    }

    /**
     * Store the the number of failed polls.
     *
     * @param context Application context.
     * @param nbrFailedPolls Failed polls counter
     * @param clientId Client ID
     */
    public static void storeNumberOfFailedPolls(Context context, int nbrFailedPolls, String
            clientId) {
        // The counter is stored as given. A value above 0 switches getPollInterval to the 3 second
        // retry.
        Editor editor = WeatherExtensionUtils.initializeEditor(clientId);
        editor.putInt(context.getString(R.string.preference_key_nbr_failed_polls), nbrFailedPolls);
        editor.commit();
    }

    /**
     * Get the current state.
     *
     * @param context Application context.
     * @param clientId Client ID
     * @return Current state.
     */
    public static int getState(Context context, String clientId) {

        SharedPreferences preferences = WeatherExtensionUtils.initializePrefs(context, clientId);

        // With nothing stored, the default is STATE_SELECT_CITY, so a client that has never saved
        // a state starts at city selection.
        int state = preferences.getInt(context.getString(R.string.preference_key_state),
                STATE_SELECT_CITY);
        return state;
    }

    /**
     * Store the current state.
     *
     * @param context Application context.
     * @param state State to store.
     * @param clientId Client ID
     */
    public static void storeState(Context context, int state, String clientId) {
        // Any int is accepted. Nothing checks that it is one of the STATE_ constants.
        Editor editor = WeatherExtensionUtils.initializeEditor(clientId);
        editor.putInt(context.getString(R.string.preference_key_state), state);
        editor.commit();
    }

    /**
     * Returns time of next job schedule
     *
     * @param context Application context.
     * @param clientId Client ID
     * @return time of next scheduled job
     */
    public static long getSchedulePollTime(Context context, String clientId) {
        // Checks time of next scheduled job
        SharedPreferences preferences = WeatherExtensionUtils.initializePrefs(context, clientId);

        // 0 means no poll time has been stored yet.
        long nextScheduledPoll = preferences.getLong(
                context.getString(R.string.preference_key_next_scheduled_poll), 0L);
        return nextScheduledPoll;
    }

    /**
     * Store the time of next scheduled job.
     *
     * @param context Application context.
     * @param nbrMilliSeconds Time of next scheduled poll
     * @param clientId Client ID
     */
    public static void storeSchedulePollTime(Context context, long nbrMilliSeconds, String clientId) {
        Date date = new Date(nbrMilliSeconds);
        // The date string is only logged. The raw millisecond value is what gets stored.
        Dbg.d("storeSchedulePollTime: " + date.toString());
        Editor editor = WeatherExtensionUtils.initializeEditor(clientId);
        editor.putLong(context.getString(R.string.preference_key_next_scheduled_poll),
                nbrMilliSeconds);
        editor.commit();
    }

    /**
     * Returns poll interval.
     *
     * @param context Application context.
     * @param clientId Client ID
     * @return poll interval
     */
    public static long getPollInterval(Context context, String clientId) {
        // Checks for number of failed polls to determine poll interval
        long pollInMs = 0;
        int nbrFailedPolls = getNumberOfFailedPolls(context, clientId);
        // Any recorded failure overrides the user's interval with a 3 second retry. The user
        // interval only applies again once the failure count is stored back as 0.
        if (nbrFailedPolls > 0) {
            // Failed polls => returns a 3 seconds poll interval
            pollInMs = 3000L;
        } else {
            // No failed polls => returns user preference
            try {
                SharedPreferences preferences = WeatherExtensionUtils.initializePrefs(
                        context,
                        clientId);

                String pollIntervalStr = preferences.getString(
                        context.getString(R.string.preference_key_update_interval),
                        "30");
                // The minutes are widened to long before multiplying, so the millisecond value
                // cannot overflow int. With the default "30" the result is 30 * 60 * 1000 =
                // 1,800,000 ms.
                long pollInMin = Integer.parseInt(pollIntervalStr);
                pollInMs = pollInMin * 60 * 1000;
            } catch (NumberFormatException e) {
                // A stored value that is not a whole number leaves pollInMs at 0, so the method
                // returns 0.
                Dbg.e("getPollInterval failed", e);
            }
        }
        return pollInMs;
    }

    /**
     * Store the poll interval.
     *
     * @param context Application context.
     * @param nbrMilliSeconds Poll interval
     * @param clientId Client ID
     */
    public static void storePollInterval(Context context, long nbrMilliSeconds, String clientId) {
        // Converts to minutes
        long pollInMin = nbrMilliSeconds / (60 * 1000);
        // The conversion above uses integer division and drops any remainder. For example, 90,000
        // ms stores 1 minute, and anything under 60,000 ms stores 0.
        Editor editor = WeatherExtensionUtils.initializeEditor(clientId);
        editor.putString(context.getString(R.string.preference_key_update_interval),
                String.valueOf(pollInMin));
        editor.commit();
    }

    /**
     * Store the selected city.
     *
     * @param context Application context.
     * @param cityId cityId
     * @param city cityName
     * @param clientId Client ID
     */
    public static void storeChosenCity(Context context, String cityId, String city, String clientId) {
        Editor editor = WeatherExtensionUtils.initializeEditor(clientId);
        // The stored id always carries the "cityId:" prefix, so getSelectedCityId returns e.g.
        // "cityId:123", not the bare id. A null cityId is still stored as the text "cityId:null".
        editor.putString(context.getString(R.string.preference_key_city_id), WeatherConstants
                .CITYID_SEPARATOR + cityId);
        editor.putString(context.getString(R.string.preference_key_city), city);
        editor.commit();
    }

    /**
     * Gets the selected cities id
     *
     * @param context to grab the data with
     * @return the cities id
     */
    public static String getSelectedCityId(Context context, String clientId) {

        SharedPreferences preferences = WeatherExtensionUtils.initializePrefs(context, clientId);

        // Null when no city has ever been stored for this client.
        String cityId = preferences.getString(
                context.getString(R.string.preference_key_city_id), null);

        return cityId;
    }

    /**
     * Gets the selected cities
     *
     * @param context to grab the data with
     * @return the cities name
     */
    public static String getSelectedCityWithState(Context context, String clientId) {

        SharedPreferences preferences = WeatherExtensionUtils.initializePrefs(context, clientId);

        String cityId = preferences.getString(
                context.getString(R.string.preference_key_city_id), null);

        String city = preferences.getString(context.getString(R.string.preference_key_city), null);

        // Both values are required. An id with a missing or empty name returns null, as does a
        // name with no stored id.
        if (cityId == null || TextUtils.isEmpty(city)) {
            city = null;
        }

        return city;
    }

    /**
     * Gets the selected cities removing the state
     *
     * @param context to grab the data with
     * @return the cities name and removing the state
     */
    public static String getSelectedCitySkipState(Context context, String clientId) {

        SharedPreferences preferences = WeatherExtensionUtils.initializePrefs(context, clientId);

        String cityId = preferences.getString(
                context.getString(R.string.preference_key_city_id), null);

        String city = preferences.getString(
                context.getString(R.string.preference_key_city), null);


        // Returns null unless a city id is stored and the name has the separator somewhere after
        // its first character. A name starting with the separator fails the > 0 test. Only the
        // first character of CITYNAME_COUNTRY_SEPARATOR is searched for.
        if (cityId != null && city != null && city.length() > 1 && city
                .indexOf(WeatherConstants.CITYNAME_COUNTRY_SEPARATOR.charAt(0)) > 0) {
            // The end index is the separator position minus one, so the separator and the
            // character just before it (a space in names like "Lund /SE") are both dropped, giving
            // "Lund". A separator at index 1 yields an empty string.
            city = city.substring(0, city.indexOf(
                    WeatherConstants.CITYNAME_COUNTRY_SEPARATOR.charAt(0)) - 1);
        } else {
            city = null;
        }

        return city;
    }

    /**
     * Check if the city was choosen
     *
     * @param context to grab the data with
     * @return true if a city id is stored
     */
    public static boolean isCityChoosen(Context context, String clientId) {
        // True for any non-empty stored id. Because storeChosenCity always writes the prefix, this
        // is true after any storeChosenCity call, whatever cityId was passed.
        return !TextUtils.isEmpty(getSelectedCityId(context, clientId));
    }

    /**
     * Returns true if 3 day forecast is enabled, else false.
     *
     * @param context Application context.
     * @param clientId Client ID
     * @return the 3 day forecast is on
     */
    public static boolean is3dayForecastChoosen(Context context, String clientId) {
        SharedPreferences preferences = WeatherExtensionUtils.initializePrefs(context, clientId);

        // False when never stored, so the 3 day forecast starts disabled.
        boolean value = preferences.getBoolean(
                context.getString(R.string.preference_key_3_day_forecast), false);
        return value;
    }

    /**
     * Store the state of 3 day forecast.
     *
     * @param context Application context.
     * @param threeDay the 3 day forecast is on
     * @param clientId Client ID
     */
    public static void store3dayForecast(Context context, boolean threeDay, String clientId) {
        Editor editor = WeatherExtensionUtils.initializeEditor(clientId);
        editor.putBoolean(context.getString(R.string.preference_key_3_day_forecast), threeDay);
        editor.commit();
    }

    /**
     * Returns the temperature format.
     *
     * @param context Application context.
     * @param clientId Client ID
     * @return temperature format
     */
    public static String getTemperatureFormat(Context context, String clientId) {
        SharedPreferences preferences = WeatherExtensionUtils.initializePrefs(context, clientId);

        // Defaults to VALUE_CELSIUS. The stored text is compared against VALUE_CELSIUS or
        // VALUE_FAHRENHEIT elsewhere in this class's callers.
        String unit = preferences.getString(
                context.getString(R.string.preference_key_temperature_format),
                WeatherConstants.VALUE_CELSIUS);
        return unit;
    }

    /**
     * Gets the weather image
     *
     * @param context to get the image from
     * @param weatherNumber the weather number
     * @param opt for image quality
     * @return the image according to the weather number
     */
    public static Bitmap getWeatherImage(Context context, int weatherNumber, Options opt) {
        int iconResource;
        // Codes with no case here fall to the partly cloudy default. This includes
        // PARTLY_SUNNY_WITH_FLURRIES and any number outside the list. Some night codes share day
        // icons, e.g. MOSTLY_CLOUDY_WITH_SHOWERS_NIGHT uses the showers icon.
        switch (weatherNumber) {
            case WeatherConstants.SUNNY:
            case WeatherConstants.HOT:
                iconResource = R.drawable.icon_sun;
                break;
            case WeatherConstants.MOSTLY_SUNNY:
            case WeatherConstants.PARTLY_SUNNY:
            case WeatherConstants.INTERMITTENT_CLOUDS:
                iconResource = R.drawable.icon_partly_cloud;
                break;
            case WeatherConstants.HAZY_SUNSHINE:
                iconResource = R.drawable.icon_haze;
                break;
            case WeatherConstants.MOSTLY_CLOUDY:
                iconResource = R.drawable.icon_mostly_clouds;
                break;
            case WeatherConstants.CLOUDY:
            case WeatherConstants.DREARY:
                iconResource = R.drawable.icon_clouds;
                break;
            case WeatherConstants.FOG:
                iconResource = R.drawable.icon_fog;
                break;
            case WeatherConstants.SHOWERS:
            case WeatherConstants.MOSTLY_CLOUDY_WITH_SHOWERS:
            case WeatherConstants.PARTLY_CLOUDY_WITH_SHOWERS:
            case WeatherConstants.MOSTLY_CLOUDY_WITH_SHOWERS_NIGHT:
                iconResource = R.drawable.icon_showers;
                break;
            case WeatherConstants.PARTLY_SUNNY_WITH_SHOWERS:
                iconResource = R.drawable.icon_sunny_rain;
                break;
            case WeatherConstants.THUNDERSTORMS:
            case WeatherConstants.MOSTLY_CLOUDY_WITH_THUNDER_SHOWERS:
            case WeatherConstants.PARTLY_SUNNY_WITH_THUNDER_SHOWERS:
            case WeatherConstants.MOSTLY_CLOUDY_WITH_THUNDER_SHOWERS_NIGHT:
            case WeatherConstants.PARTLY_CLOUDY_WITH_THUNDER_SHOWERS_NIGHT:
                iconResource = R.drawable.icon_lightning;
                break;
            case WeatherConstants.RAIN:
                iconResource = R.drawable.icon_rain;
                break;
            case WeatherConstants.FLURRIES:
            case WeatherConstants.MOSTLY_CLOUDY_WITH_FLURRIES:
            case WeatherConstants.MOSTLY_CLOUDY_WITH_FLURRIES_NIGHT:
            case WeatherConstants.MOSTLY_CLOUDY_WITH_SNOW_NIGHT:
                iconResource = R.drawable.icon_flurries;
                break;
            case WeatherConstants.SNOW:
            case WeatherConstants.MOSTLY_CLOUDY_WITH_SNOW:
                iconResource = R.drawable.icon_snow;
                break;
            case WeatherConstants.ICE:
            case WeatherConstants.COLD:
                iconResource = R.drawable.icon_snowflake;
                break;
            case WeatherConstants.FREEZING_RAIN:
            case WeatherConstants.RAIN_AND_SNOW_MIXED:
            case WeatherConstants.SLEET:
                iconResource = R.drawable.icon_snow_and_rain;
                break;
            case WeatherConstants.WINDY:
                iconResource = R.drawable.icon_windy;
                break;
            case WeatherConstants.CLEAR_NIGHT:
                iconResource = R.drawable.icon_moon;
                break;
            case WeatherConstants.MOSTLY_CLEAR_NIGHT:
            case WeatherConstants.PARTLY_CLOUDY_NIGHT:
            case WeatherConstants.INTERMITTENT_CLOUDS_NIGHT:
                iconResource = R.drawable.icon_partly_cloud_moon;
                break;
            case WeatherConstants.HAZY_NIGHT:
                iconResource = R.drawable.icon_haze_night;
                break;
            case WeatherConstants.MOSTLY_CLOUDY_NIGHT:
                iconResource = R.drawable.icon_mostly_clouds_night;
                break;
            default:
                // Default weather image is partly cloudy
                iconResource = R.drawable.icon_partly_cloud;
        }

        // Creates image resource based on id above
        Bitmap weatherIcon = BitmapFactory.decodeResource(context.getResources(),
                iconResource, opt);
        return weatherIcon;
    }

    /**
     * Gets the weather image for Extension by Eugene
     *
     * @param weatherNumber the weather number
     * @param opt for image quality
     * @return the image according to the weather number
     */
    public static Bitmap getEugeneWeatherImage(int weatherNumber, Options opt) {

        int iconResource;
        // This mapping differs from getWeatherImage. For example, MOSTLY_SUNNY gets the sunny icon
        // here but partly cloudy there, and the default is sunny rather than partly cloudy.
        // Resources come from ApplicationData.getAppContext() instead of a Context parameter.
        switch (weatherNumber) {
            case WeatherConstants.SUNNY:
            case WeatherConstants.MOSTLY_SUNNY:
            case WeatherConstants.HOT:
                iconResource = R.drawable.sunny;
                break;

            case WeatherConstants.PARTLY_SUNNY:
            case WeatherConstants.INTERMITTENT_CLOUDS:
                iconResource = R.drawable.sun_cloud;
                break;

            case WeatherConstants.HAZY_SUNSHINE:
                iconResource = R.drawable.fog_sun;
                break;

            case WeatherConstants.MOSTLY_CLOUDY:
            case WeatherConstants.CLOUDY:
            case WeatherConstants.DREARY:
            case WeatherConstants.MOSTLY_CLOUDY_NIGHT:
                iconResource = R.drawable.cloud;
                break;

            case WeatherConstants.FOG:
                iconResource = R.drawable.fog_cloud;
                break;

            case WeatherConstants.SHOWERS:
            case WeatherConstants.RAIN:
            case WeatherConstants.MOSTLY_CLOUDY_WITH_SHOWERS:
            case WeatherConstants.MOSTLY_CLOUDY_WITH_SHOWERS_NIGHT:
                iconResource = R.drawable.cloud_rain;
                break;

            case WeatherConstants.PARTLY_SUNNY_WITH_SHOWERS:
                iconResource = R.drawable.sun_cloud_showers;
                break;

            case WeatherConstants.THUNDERSTORMS:
            case WeatherConstants.MOSTLY_CLOUDY_WITH_THUNDER_SHOWERS:
            case WeatherConstants.PARTLY_SUNNY_WITH_THUNDER_SHOWERS:
            case WeatherConstants.MOSTLY_CLOUDY_WITH_THUNDER_SHOWERS_NIGHT:
            case WeatherConstants.PARTLY_CLOUDY_WITH_THUNDER_SHOWERS_NIGHT:
                iconResource = R.drawable.cloud_thunder;
                break;

            case WeatherConstants.FLURRIES:
            case WeatherConstants.MOSTLY_CLOUDY_WITH_FLURRIES:
            case WeatherConstants.SNOW:
            case WeatherConstants.MOSTLY_CLOUDY_WITH_SNOW:
            case WeatherConstants.MOSTLY_CLOUDY_WITH_FLURRIES_NIGHT:
            case WeatherConstants.MOSTLY_CLOUDY_WITH_SNOW_NIGHT:
                iconResource = R.drawable.cloud_snowy;
                break;

            case WeatherConstants.PARTLY_SUNNY_WITH_FLURRIES:
                iconResource = R.drawable.partly_sunny_with_flurries;
                break;

            case WeatherConstants.ICE:
            case WeatherConstants.COLD:
                iconResource = R.drawable.ice_cold;
                break;

            case WeatherConstants.FREEZING_RAIN:
            case WeatherConstants.SLEET:
            case WeatherConstants.RAIN_AND_SNOW_MIXED:
                iconResource = R.drawable.sleet;
                break;

            case WeatherConstants.WINDY:
                iconResource = R.drawable.windy_condition;
                break;

            case WeatherConstants.CLEAR_NIGHT:
            case WeatherConstants.MOSTLY_CLEAR_NIGHT:
                iconResource = R.drawable.full_moon;
                break;

            case WeatherConstants.PARTLY_CLOUDY_NIGHT:
            case WeatherConstants.INTERMITTENT_CLOUDS_NIGHT:
                iconResource = R.drawable.moon_cloud;
                break;

            case WeatherConstants.HAZY_NIGHT:
                iconResource = R.drawable.fog_moon;
                break;

            case WeatherConstants.PARTLY_CLOUDY_WITH_SHOWERS:
                iconResource = R.drawable.cloudy_night_with_showers;
                break;

            default:
                // Default weather image is sunny
                iconResource = R.drawable.sunny;
        }

        // Creates image resource based on id above
        Bitmap weatherIcon = BitmapFactory.decodeResource(
                ApplicationData.getAppContext().getResources(),
                iconResource, opt);
        return weatherIcon;
    }

    /**
     * Gets the weather wind direction image
     *
     * @param context to get the image from
     * @param windState the weather wind state
     * @param opt for image quality
     * @return the image according to the weather wind state
     */
    public static Bitmap getWindDirectionImage(Context context, String windState, Options opt) {
        int iconResource = 0;
        // A switch on a null String throws NullPointerException, hence the check. Matching uses
        // equals, so it is case-sensitive: "ne", "" or any unlisted text gets the north arrow.
        if (windState != null) {
            switch (windState) {
                case WeatherConstants.NORTH:
                    iconResource = R.drawable.arrow_n;
                    break;
                case WeatherConstants.EAST:
                    iconResource = R.drawable.arrow_e;
                    break;
                case WeatherConstants.SOUTH:
                    iconResource = R.drawable.arrow_s;
                    break;
                case WeatherConstants.WEST:
                    iconResource = R.drawable.arrow_w;
                    break;
                case WeatherConstants.NORTH_EAST:
                    iconResource = R.drawable.arrow_ne;
                    break;
                case WeatherConstants.NORTH_NORTH_EAST:
                    iconResource = R.drawable.arrow_nne;
                    break;
                case WeatherConstants.NORTH_NORTH_WEST:
                    iconResource = R.drawable.arrow_nnw;
                    break;
                case WeatherConstants.NORTH_WEST:
                    iconResource = R.drawable.arrow_nw;
                    break;
                case WeatherConstants.EAST_NORTH_EAST:
                    iconResource = R.drawable.arrow_ene;
                    break;
                case WeatherConstants.EAST_SOUTH_EAST:
                    iconResource = R.drawable.arrow_ese;
                    break;
                case WeatherConstants.WEST_NORTH_WEST:
                    iconResource = R.drawable.arrow_wnw;
                    break;
                case WeatherConstants.WEST_SOUTH_WEST:
                    iconResource = R.drawable.arrow_wsw;
                    break;
                case WeatherConstants.SOUTH_EAST:
                    iconResource = R.drawable.arrow_se;
                    break;
                case WeatherConstants.SOUTH_SOUTH_EAST:
                    iconResource = R.drawable.arrow_sse;
                    break;
                case WeatherConstants.SOUTH_SOUTH_WEST:
                    iconResource = R.drawable.arrow_ssw;
                    break;
                case WeatherConstants.SOUTH_WEST:
                    iconResource = R.drawable.arrow_sw;
                    break;
                default:
                    iconResource = R.drawable.arrow_n;
            }
        }

        // Creates image resource based on id above
        Bitmap weatherIcon = BitmapFactory.decodeResource(context.getResources(),
                iconResource, opt);
        return weatherIcon;
    }

    /**
     * Gets the weather wind direction image for Extension by Eugene
     *
     * @param context to get the image from
     * @param windState the weather wind state
     * @param opt for image quality
     * @return the image according to the weather wind state
     */
    public static Bitmap getWindDirectionEugeneImage(Context context, String windState, Options
            opt) {

        int iconResource = 0;
        // Same matching rules as getWindDirectionImage. Unknown or differently cased direction
        // strings fall back to the north arrow, and null skips the switch.
        if (windState != null) {
            switch (windState) {
                case WeatherConstants.NORTH:
                    iconResource = R.drawable.eugene_arrow_n;
                    break;
                case WeatherConstants.EAST:
                    iconResource = R.drawable.eugene_arrow_e;
                    break;
                case WeatherConstants.SOUTH:
                    iconResource = R.drawable.eugene_arrow_s;
                    break;
                case WeatherConstants.WEST:
                    iconResource = R.drawable.eugene_arrow_w;
                    break;
                case WeatherConstants.NORTH_EAST:
                    iconResource = R.drawable.eugene_arrow_ne;
                    break;
                case WeatherConstants.NORTH_NORTH_EAST:
                    iconResource = R.drawable.eugene_arrow_nne;
                    break;
                case WeatherConstants.NORTH_NORTH_WEST:
                    iconResource = R.drawable.eugene_arrow_nnw;
                    break;
                case WeatherConstants.NORTH_WEST:
                    iconResource = R.drawable.eugene_arrow_nw;
                    break;
                case WeatherConstants.EAST_NORTH_EAST:
                    iconResource = R.drawable.eugene_arrow_ene;
                    break;
                case WeatherConstants.EAST_SOUTH_EAST:
                    iconResource = R.drawable.eugene_arrow_ese;
                    break;
                case WeatherConstants.WEST_NORTH_WEST:
                    iconResource = R.drawable.eugene_arrow_wnw;
                    break;
                case WeatherConstants.WEST_SOUTH_WEST:
                    iconResource = R.drawable.eugene_arrow_wsw;
                    break;
                case WeatherConstants.SOUTH_EAST:
                    iconResource = R.drawable.eugene_arrow_se;
                    break;
                case WeatherConstants.SOUTH_SOUTH_EAST:
                    iconResource = R.drawable.eugene_arrow_sse;
                    break;
                case WeatherConstants.SOUTH_SOUTH_WEST:
                    iconResource = R.drawable.eugene_arrow_ssw;
                    break;
                case WeatherConstants.SOUTH_WEST:
                    iconResource = R.drawable.eugene_arrow_sw;
                    break;
                default:
                    iconResource = R.drawable.eugene_arrow_n;
            }
        }

        // Creates image resource based on id above
        Bitmap weatherIcon = BitmapFactory.decodeResource(context.getResources(),
                iconResource, opt);
        return weatherIcon;
    }
}
