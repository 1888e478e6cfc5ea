/*
 * Draws the weather widget image for the watch: the constructor sets the launcher icon and inner
 * layout, and applyInnerLayout fills that layout. It loads the stored current conditions from the
 * default preferences, then sets the weather picture, city, current temperature and last refresh
 * time using WeatherDataStore and WeatherExtensionUtils.
 */
package com.sonyericsson.extras.liveware.extension.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.util.widget.SmartWatchWidgetImage;
import com.sonyericsson.extras.liveware.extension.weather.provider.CurrentWeather;

/**
 * Weather widget image for SmartWatch.
 */
public class SmartWatchWeatherWidgetImage extends SmartWatchWidgetImage {

    /**
     * Creates the widget image.
     *
     * @param context the context
     */
    public SmartWatchWeatherWidgetImage(Context context) {
        super(context);
        setIconByResourceId(R.drawable.launcher_newman);
        setInnerLayoutResourceId(R.layout.weather_widget);
    }

    /**
     * Apply the layout
     *
     * @param innerLayout the inner layout to fill
     */
    @Override
    protected void applyInnerLayout(LinearLayout innerLayout) {
        // Values come from the default preferences, not from a preference file named by an id.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        CurrentWeather currentWeather = new CurrentWeather(preferences);
        currentWeather.loadStoredWeatherConditions();
        ImageView weatherImageView = (ImageView)innerLayout
                .findViewById(R.id.weather_widget_image);
        // Only the first entry of the weather type array picks the picture, decoded with the
        // parent's bitmap options.
        weatherImageView.setImageBitmap(WeatherDataStore.getWeatherImage(mContext,
                currentWeather.getWeatherType()[0], mBitmapOptions));

        TextView cityTextView =  (TextView)innerLayout
               .findViewById(R.id.weather_widget_city);
        // The city name is shown without its state, and null is passed where the other calls also
        // take one.
        cityTextView.setText(WeatherDataStore.getSelectedCitySkipState(mContext, null));

        TextView tempView = (TextView)innerLayout
                .findViewById(R.id.weather_widget_temperature);
        tempView.setText(WeatherExtensionUtils.getCurrentTemperatureString(currentWeather, null));

        long time = WeatherDataStore.getLastRefreshTime(mContext, null);
        TextView lastUpdatedView = (TextView)innerLayout
                .findViewById(R.id.weather_widget_poll_date);
        // The last refresh time is shown as a date and time with abbreviated month and weekday
        // names.
        lastUpdatedView.setText(DateUtils.formatDateTime(mContext, time, DateUtils.FORMAT_ABBREV_ALL));

    }
}
