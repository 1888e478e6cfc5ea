/*
 * Renders a small 86-by-34 widget for a host app that shows the current weather icon and
 * temperature. onStartRefresh registers a preference listener and draws once, and onStopRefresh
 * unregisters that same listener, so start must come before stop. Redraws happen on that start, on
 * a change to the update-interval preference, and on onDoAction from the host. Each redraw picks
 * one of four outcomes in updateWidget from the chosen city, the fetch state and the stored
 * conditions. A touch or an object click on the widget asks the host to start the weather control.
 */
package com.sonyericsson.extras.liveware.extension.weather;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.widget.BaseWidget;
import com.sonyericsson.extras.liveware.extension.weather.provider.CurrentWeather;

class WeatherWidgetV3Extension extends BaseWidget {
    public static final String KEY_1_2 = "1_2";

    public static final int HEIGHT_1_2 = 34;

    public static final int WIDTH_1_2 = 86;

    private SharedPreferences mPreferences;

    /**
     * Reacts only to the update-interval key, so changes to any other preference leave the widget
     * as it is.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {

            if (TextUtils.equals(mContext.getString(R.string.preference_key_update_interval), key)) {
                updateWidget(false);
            }
        }

    };

    private static final char DEGREE_SYMBOL_CHAR = '\u00B0';

    public WeatherWidgetV3Extension(final WidgetBundle bundle) {
        super(bundle);
    }

    @Override
    public void onStartRefresh() {
        // Setup preference change listener
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mPreferences.registerOnSharedPreferenceChangeListener(mPreferenceListener);

        // Initial update of the widget
        updateWidget(false);
    }

    @Override
    public void onStopRefresh() {
        // Uses the mPreferences field set in onStartRefresh and the same listener instance, so the
        // registration made there is the one removed.
        mPreferences.unregisterOnSharedPreferenceChangeListener(mPreferenceListener);
    }

    @Override
    public void onTouch(final int type, final int x, final int y) {
        // Ask the host app to start the control.
        Intent i = new Intent("com.sonyericsson.extras.aef.control.START_REQUEST");
        // The extra carries this extension's own package name so the host can tell which
        // extension's control to start.
        i.putExtra("aea_package_name", mContext.getPackageName());
        sendToHostApp(i);
    }

    @Override
    public void onObjectClick(final int type, final int layoutReference) {
        // Ask the host app to start the control.
        Intent i = new Intent("com.sonyericsson.extras.aef.control.START_REQUEST");
        i.putExtra("aea_package_name", mContext.getPackageName());
        // Sends the same start request as onTouch; type and layoutReference are ignored, so a
        // click on any layout object acts like a touch anywhere.
        sendToHostApp(i);
    }

    @Override
    public void onDoAction(final int requestCode, final Bundle data) {
        // Every host action forces a redraw, whatever requestCode or data hold.
        updateWidget(true);
    }

    /**
     * This method updates the Widget.
     *
     * @param pollWasTriggered True if the update was triggered by a poll
     */
    private void updateWidget(final boolean pollWasTriggered) {
        // Checks run in order: no city chosen gives the bare layout, a network-error state gives
        // the no-connection icon, missing stored conditions give the bare layout again, and
        // otherwise the icon and temperature are filled in. Because the city check comes first, a
        // network error before any city is chosen still shows the bare layout.
        if (!WeatherDataStore.isCityChoosen(mContext, null)) {
            showLayout(R.layout.weather_v3_widget_1_2);
        } else if (WeatherDataStore.STATE_NETWORK_ERROR
                == WeatherDataStore.getState(mContext, null)) {
            // Only the icon view is overridden here, so the temperature view keeps whatever text
            // the layout itself defines.
            Bundle[] layoutData = new Bundle[1];

            Bundle bundle = new Bundle();
            bundle.putInt("layout_reference", R.id.img_weather_icon_1_2);
            bundle.putString("widget_image_uri", ExtensionUtils.getUriString(mContext,
                    R.drawable.widget_icon_no_connection));
            layoutData[0] = bundle;
            showLayout(R.layout.weather_v3_widget_1_2, layoutData);
        } else {
            final CurrentWeather forecast = new CurrentWeather(
                    PreferenceManager.getDefaultSharedPreferences(mContext));

            // False means no stored conditions could be read, and the bare layout is shown instead
            // of an icon and temperature.
            boolean weatherDataFound = forecast.loadStoredWeatherConditions();

            if (!weatherDataFound) {
                showLayout(R.layout.weather_v3_widget_1_2);
            } else {

                // Only the first entry of the weather-type array decides the icon, which
                // getWeatherIcon maps to a drawable.
                final int weatherCondition = forecast.getWeatherType()[0];
                int weatherConditionRes = getWeatherIcon(weatherCondition);

                // Each bundle is keyed by a layout_reference view id: the first sets the icon
                // view's image from a resource URI, the second sets the temperature view's text.
                Bundle[] layoutData = new Bundle[2];
                Bundle bundle = new Bundle();
                Bundle bundle2 = new Bundle();
                bundle.putInt("layout_reference", R.id.img_weather_icon_1_2);
                bundle.putString("widget_image_uri", ExtensionUtils.getUriString(mContext,
                        weatherConditionRes));
                layoutData[0] = bundle;

                bundle2.putInt("layout_reference", R.id.txt_weather_temp_1_2);
                // Uses the same helper as the watch control's large temperature, so both show the
                // same string.
                String temperatureText = WeatherExtensionUtils.getCurrentTemperatureString(forecast, null);
                bundle2.putString("text_from_extension", temperatureText);
                layoutData[1] = bundle2;

                showLayout(R.layout.weather_v3_widget_1_2, layoutData);

            }
        }
    }

    /**
     * Maps a condition code to a drawable, and several codes share one icon; for example, HOT and
     * SUNNY both give the sun. Night variants get their own icons, such as the moon for
     * CLEAR_NIGHT. Any code not listed falls back to the partly-cloudy icon, the same one
     * MOSTLY_SUNNY uses.
     */
    private int getWeatherIcon(int condition) {

        final int weatherIconRes;
        switch (condition) {

            case WeatherConstants.SUNNY:
            case WeatherConstants.HOT:
                weatherIconRes = R.drawable.widget_icon_sun;
                break;
            case WeatherConstants.MOSTLY_SUNNY:
            case WeatherConstants.PARTLY_SUNNY:
            case WeatherConstants.INTERMITTENT_CLOUDS:
                weatherIconRes = R.drawable.widget_icon_partly_cloud;
                break;
            case WeatherConstants.HAZY_SUNSHINE:
                weatherIconRes = R.drawable.widget_icon_haze;
                break;
            case WeatherConstants.MOSTLY_CLOUDY:
                weatherIconRes = R.drawable.widget_icon_mostly_clouds;
                break;
            case WeatherConstants.CLOUDY:
            case WeatherConstants.DREARY:
                weatherIconRes = R.drawable.widget_icon_clouds;
                break;
            case WeatherConstants.FOG:
                weatherIconRes = R.drawable.widget_icon_fog;
                break;
            case WeatherConstants.SHOWERS:
            case WeatherConstants.MOSTLY_CLOUDY_WITH_SHOWERS:
            case WeatherConstants.PARTLY_CLOUDY_WITH_SHOWERS:
            case WeatherConstants.MOSTLY_CLOUDY_WITH_SHOWERS_NIGHT:
                weatherIconRes = R.drawable.widget_icon_showers;
                break;
            case WeatherConstants.PARTLY_SUNNY_WITH_SHOWERS:
                weatherIconRes = R.drawable.widget_icon_sunny_rain;
                break;
            case WeatherConstants.THUNDERSTORMS:
            case WeatherConstants.MOSTLY_CLOUDY_WITH_THUNDER_SHOWERS:
            case WeatherConstants.PARTLY_SUNNY_WITH_THUNDER_SHOWERS:
            case WeatherConstants.PARTLY_CLOUDY_WITH_THUNDER_SHOWERS_NIGHT:
            case WeatherConstants.MOSTLY_CLOUDY_WITH_THUNDER_SHOWERS_NIGHT:
                weatherIconRes = R.drawable.widget_icon_lightning;
                break;
            case WeatherConstants.RAIN:
                weatherIconRes = R.drawable.widget_icon_rain;
                break;
            case WeatherConstants.FLURRIES:
            case WeatherConstants.MOSTLY_CLOUDY_WITH_FLURRIES:
            case WeatherConstants.MOSTLY_CLOUDY_WITH_FLURRIES_NIGHT:
            case WeatherConstants.MOSTLY_CLOUDY_WITH_SNOW_NIGHT:
                weatherIconRes = R.drawable.widget_icon_snow;
                break;
            // Same icon as the flurries group, so merging the two groups would not change the
            // result.
            case WeatherConstants.SNOW:
            case WeatherConstants.MOSTLY_CLOUDY_WITH_SNOW:
                weatherIconRes = R.drawable.widget_icon_snow;
                break;
            // ICE and COLD use the single snowflake rather than the snow icon of the groups above.
            case WeatherConstants.ICE:
            case WeatherConstants.COLD:
                weatherIconRes = R.drawable.widget_icon_snowflake;
                break;
            case WeatherConstants.SLEET:
            case WeatherConstants.FREEZING_RAIN:
            case WeatherConstants.RAIN_AND_SNOW_MIXED:
                weatherIconRes = R.drawable.widget_icon_snow_and_rain;
                break;
            case WeatherConstants.WINDY:
                weatherIconRes = R.drawable.widget_icon_windy;
                break;
            case WeatherConstants.CLEAR_NIGHT:
                weatherIconRes = R.drawable.widget_icon_moon;
                break;
            case WeatherConstants.MOSTLY_CLEAR_NIGHT:
            case WeatherConstants.PARTLY_CLOUDY_NIGHT:
            case WeatherConstants.INTERMITTENT_CLOUDS_NIGHT:
                weatherIconRes = R.drawable.widget_icon_partly_cloud_night;
                break;
            case WeatherConstants.HAZY_NIGHT:
                weatherIconRes = R.drawable.widget_icon_haze_night;
                break;
            case WeatherConstants.MOSTLY_CLOUDY_NIGHT:
                weatherIconRes = R.drawable.widget_icon_mostly_cloud_night;
                break;
            default:
                weatherIconRes = R.drawable.widget_icon_partly_cloud;
                break;
        }

        return weatherIconRes;
    }

    @Override
    public int getWidth() {
        // Matches the weather_v3_widget_1_2 layout, which every branch of updateWidget shows.
        return WIDTH_1_2;
    }

    @Override
    public int getHeight() {
        return HEIGHT_1_2;
    }

    @Override
    public int getPreviewUri() {
        return R.drawable.weather_widget_preview;
    }

    @Override
    public int getName() {
        return R.string.extension_name;
    }

}
