package com.sonyericsson.extras.liveware.extension.weather;

import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void watchModeShowsStoredValuesAsSummaries() {
        PreferenceManager.getDefaultSharedPreferences(ApplicationData.getAppContext()).edit()
                .putString("city", "Lund / Sweden (Skane)").putString("city_id", "cityId:1003")
                .putString("temperature_format", "Fahrenheit").putString("update_interval", "60")
                .commit();
        WeatherBaseActivity activity = Robolectric.setupActivity(WeatherBaseActivity.class);
        assertEquals("Lund / Sweden (Skane)", activity.findPreference("location").getSummary());
        assertEquals("Fahrenheit (°F)",
                ((ListPreference) activity.findPreference("temperature_format")).getSummary());
        assertEquals("1 hour", activity.findPreference("update_interval").getSummary());
    }
}
