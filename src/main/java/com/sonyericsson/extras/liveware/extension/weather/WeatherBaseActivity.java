/*
 * Shows the weather extension's settings screen in one of two modes, chosen by whether the
 * starting intent carries a "control_instance_id" extra. With an id it loads the per-instance
 * preference file and usage-tips layout; without one it uses the default shared preferences and
 * also keeps the update-interval summary current. Tapping the location entry opens
 * SearchLocationActivity for a result, and the picked city is stored back into the preferences. A
 * registered change listener then triggers a new weather search and refreshes the summaries.
 * Leaving by back or home decides the activity result from whether a city has been chosen.
 */
package com.sonyericsson.extras.liveware.extension.weather;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.weather.oss.OSSDialogFragment;
import com.sonyericsson.extras.liveware.extension.weather.provider.WeatherLocation;

/**
 * WeatherBaseActivity class.
 *
 */
public class WeatherBaseActivity extends PreferenceActivity
implements SharedPreferences.OnSharedPreferenceChangeListener {

    /** Prefrence file. */
    private SharedPreferences mPreferences;
    /**
     * Null in legacy mode; otherwise names both the instance's preference file and the id passed
     * to the data store, so every mode branch below keys off it.
     */
    private String mIdFromIntent = null;

    /** This is used to prevent double click. */
    private long mLastInteraction;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: it adds the preference hierarchy and sets mPreferences, which the
        // findPreference calls in the next two steps and onDestroy rely on.
        initialize();
        initializePreferences();
        updateSummary();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {

        case android.R.id.home:
            // The up button records RESULT_OK or RESULT_CANCELED (removing an empty instance's
            // preference file) before closing.
            checkCitySelected();
            finish();
            break;
        // Id 1 is the open-source attributions item added in onPrepareOptionsMenu.
        case 1:
            new OSSDialogFragment().show(
                    getFragmentManager(),
                    this.getClass().getSimpleName());
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Clearing first means repeated preparation re-adds the single attributions item instead
        // of stacking copies.
        menu.clear();
        MenuItem item = menu.add(Menu.NONE,
                1, Menu.NONE,
                R.string.open_source_attributes_dialog_title);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handle option Menu selections
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            new OSSDialogFragment().show(
                    getFragmentManager(),
                    this.getClass().getSimpleName());
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Only an instance started with an id has a per-instance result to report or a preference
        // file to clean up.
        if (mIdFromIntent != null) {
            checkCitySelected();
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final
            Intent data) {
        if (requestCode == WeatherConstants.REQUEST_CODE_SELECT_LOCATION) {
            if (resultCode == WeatherConstants.RESULT_LOCATION_PICKED) {
                // The extras from SearchLocationActivity become a WeatherLocation; updateResult
                // persists it and updateSummary shows the new city at once.
                WeatherLocation location = new WeatherLocation(
                        data.getStringExtra(WeatherConstants.EXTRA_CITY_NAME),
                        data.getStringExtra(WeatherConstants.EXTRA_STATE),
                        data.getStringExtra(WeatherConstants.EXTRA_CITY_ID));
                updateResult(location);
                updateSummary();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onSharedPreferenceChanged(
            final SharedPreferences sharedPreferences,
            final String key) {

        // The work is posted to the UI thread because it touches preference views, and the
        // listener may be called from whichever thread committed the change.
        Runnable updateSummaries = new Runnable() {
            public void run() {
                // Changing the city id, unit or interval starts a fresh search with a null
                // instance id and the update flag set; a change of the city name alone only
                // refreshes summaries.
                if (TextUtils.equals(key, getString(R.string.preference_key_city_id))
                        || TextUtils.equals(key, getString(
                                R.string.preference_key_temperature_format))
                                || TextUtils.equals(key, getString(
                                        R.string.preference_key_update_interval))) {
                    Dbg.d(getClass().getSimpleName() + " onSharedPreferenceChanged"
                            + " triggerPoll, key: " + key);
                    WeatherExtensionUtils.startSearchInformation(
                            ApplicationData.getAppContext(),
                            null,
                            true);
                }

                if (TextUtils.equals(key, getString(R.string.preference_key_city))
                        || TextUtils.equals(key, getString(R.string.preference_key_city_id))
                        || TextUtils.equals(key, getString(
                                R.string.preference_key_temperature_format))
                                || TextUtils.equals(key, getString(
                                        R.string.preference_key_update_interval))) {
                    updateSummary();
                    // The interval summary is only refreshed in legacy mode, the same mode in
                    // which initializeSmartWatch sets it up.
                    if (mIdFromIntent == null) {
                        updateIntervalSummary();
                    }
                }
            }
        };
        runOnUiThread(updateSummaries);
    }


    @Override
    public void onDestroy() {
        Dbg.d(getClass().getSimpleName() + ": onDestroy");
        // mPreferences was set and registered by whichever init branch ran, so it is non-null
        // here.
        mPreferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Initialize the preferences for reacting to click etc.
     */
    private void initializePreferences() {
        final Preference locationPreference = findPreference(
                getString(R.string.preference_key_location));
        locationPreference.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                                // isAllowedToReact is evaluated first, so even a tap that fails
                                // the network check records the time and blocks another tap for
                                // 800 ms.
                                if (isAllowedToReact() && (locationPreference != null)
                                        && WeatherExtensionUtils.isNetworkAvailable()) {
                                Intent intent = new Intent(ApplicationData
                                        .getAppContext(), SearchLocationActivity.class);
                                // The activity is launched for a result with the instance id
                                // attached, so the pick comes back through onActivityResult.
                                intent.putExtra(WeatherConstants.EUGENE_ACTIVITY, true);
                                intent.putExtra(WeatherConstants.EXTRA_INTENT_ID,
                                        mIdFromIntent);
                                startActivityForResult(intent,
                                        WeatherConstants.REQUEST_CODE_SELECT_LOCATION);
                                } else {
                                    // A debounced tap with network available does nothing; the
                                    // settings alert appears only when the network is actually
                                    // missing.
                                    if (!WeatherExtensionUtils.isNetworkAvailable()) {
                                        WeatherExtensionUtils.showSettingsAlert(
                                                WeatherBaseActivity.this);
                                    }
                                }
                    // Returning true marks the click as handled.
                    return true;
                }

        });


        final ListPreference temperatureFormatPreference =
                (ListPreference) findPreference(
                        getString(R.string.preference_key_temperature_format));
        temperatureFormatPreference.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        // A second tap within 800 ms dismisses the dialog the list has opened, so
                        // the choice dialog cannot be stacked by double tapping.
                        if (!isAllowedToReact() && (temperatureFormatPreference != null)
                                && temperatureFormatPreference.getDialog() != null) {
                            temperatureFormatPreference.getDialog().dismiss();
                        }
                        return true;
                    }
                });
    }

    /**
     * Initialize the preference settings.
     */
    @SuppressWarnings("deprecation")
    private void initialize() {
        Intent intent = getIntent();
        // Decides the mode for the whole activity lifetime.
        mIdFromIntent = intent
                .getStringExtra("control_instance_id");

        if (mIdFromIntent != null) {
            initializeEugene();
        } else {
            initializeSmartWatch();
        }
    }


    /**
     * Initialize the preference settings for normal legacy SmartWatch.
     */
    @SuppressWarnings("deprecation")
    private void initializeSmartWatch() {
        addPreferencesFromResource(R.xml.preferences);
        // Legacy mode shares the app's default preference file rather than a per-instance one.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mPreferences.registerOnSharedPreferenceChangeListener(this);
        updateIntervalSummary();
    }

    /**
     * Update the summary of the update interval preference.
     */
    private void updateIntervalSummary() {
        ListPreference updateIntervalPreference =
                (ListPreference) findPreference(
                        getString(R.string.preference_key_update_interval));
        updateIntervalPreference.setSummary(updateIntervalPreference.getEntry());
    }


    /**
     * Initialize the preference settings for Eugene.
     */
    @SuppressWarnings("deprecation")
    private void initializeEugene() {
        setContentView(R.layout.eugene_preferences_layout);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The file name must be set before addPreferencesFromResource so the inflated preferences
        // read and write the instance's own file rather than the default one.
        getPreferenceManager().setSharedPreferencesName(mIdFromIntent);
        addPreferencesFromResource(R.xml.preferences_eugene);
        // The same per-instance file, private to the app, so the change listener sees edits
        // made by the preference screen.
        mPreferences = getSharedPreferences(mIdFromIntent, MODE_PRIVATE);

        mPreferences.registerOnSharedPreferenceChangeListener(this);
        // Only the instance layout set above contains the usage-tips views this fills in.
        fillUsageTipsLayout();
    }


    /**
     * Method to check for the selected city in the preferences for eugene.
     */
    public void checkCitySelected() {
        // Chosen city: RESULT_OK and the unit data are pushed for this instance. Otherwise the
        // result is RESULT_CANCELED and the instance's preference file is removed, so an
        // unconfigured instance leaves nothing behind.
        if (WeatherDataStore.isCityChoosen(
                ApplicationData.getAppContext(), mIdFromIntent)) {
            setResult(RESULT_OK);
            WeatherExtensionUtils.updateUnitFormatData(mIdFromIntent);
        } else {
            setResult(RESULT_CANCELED);
            WeatherExtensionUtils.removePreferenceFile(null, mIdFromIntent);
        }
    }

    /**
     * Update the summary in preferences for this service.
     */
    @SuppressWarnings("deprecation")
    protected void updateSummary() {
        final Preference locationPreference = findPreference(
                getString(R.string.preference_key_location));
        String city = WeatherDataStore.getSelectedCityWithState(this, getIdFromIntent());
        // With no stored city the location summary keeps whatever text it already had.
        if (city != null) {
            locationPreference.setSummary(city);
        }

        final ListPreference temperatureFormatPreference =
                (ListPreference) findPreference(
                        getString(R.string.preference_key_temperature_format));
        // getEntry gives the label of the currently selected value, so the summary shows e.g. the
        // chosen unit name rather than its stored value.
        temperatureFormatPreference.setSummary(temperatureFormatPreference.getEntry());

    }

    /**
     * Update the result in preferences for this service.
     * @param location Weather information.
     */
    private void updateResult(final WeatherLocation location) {

        if (location != null) {
            // The stored name has the form "city / state"; WeatherBackgroundService later splits
            // it on "/" and trims, so "A / B" becomes city "A" and state "B". A name without "/"
            // would leave that split with one part.
            String city = location.getCity()
                    + " / " + location.getState();
            WeatherDataStore.storeChosenCity(this, location.getCityId(),
                    city, getIdFromIntent());

        }
    }

    /**
     * Utility method for preventing double-clicking, and generating errors.
     *
     * @return true if the user is allowed to interact with the preference
     *         UI, false if not.
     */
    public boolean isAllowedToReact() {
        boolean allowed = false;
        long currentTime = System.currentTimeMillis();
        // Strictly more than 800 ms must pass: with the last tap at 1000, a tap at 1500 is refused
        // and the time stays 1000, while a tap at 1801 is allowed and becomes the new reference.
        if (currentTime - mLastInteraction > 800L) {
            allowed = true;
            mLastInteraction = currentTime;
        }
        return allowed;
    }


    /**
     * Method to implement usage tips.
     */
    @SuppressWarnings("deprecation")
    private void fillUsageTipsLayout() {
        ImageView preferenceIcon = (ImageView) findViewById(R.id.preference_icon_info);
        preferenceIcon.setImageResource(R.drawable.weather_step1_screen);
        TextView preferenceTitle = (TextView) findViewById(R.id.preference_title_info);
        preferenceTitle.setText(getString(R.string.usage_tips_title));
        preferenceTitle.setTextColor(WeatherExtensionUtils.getAccentColor());
        ImageView preferenceTapCircle = (ImageView) findViewById(R.id.preference_tap_circle);
        preferenceTapCircle.setImageResource(R.drawable.weather_step1_tap);
        preferenceTapCircle.setColorFilter(WeatherExtensionUtils.getAccentColor());
        TextView preferenceStep1Description = (TextView) findViewById(
                R.id.preference_description_info);
        // The accent colour integer is substituted into the description's format placeholder
        // before the result is parsed as HTML, letting the markup colour part of the text.
        int accentColor = WeatherExtensionUtils.getAccentColor();
        String htmlString = String.format(getString(R.string.usage_tips_description), accentColor);
        preferenceStep1Description.setText(Html.fromHtml(htmlString), TextView.BufferType.SPANNABLE);
        preferenceStep1Description.setTextColor(Color.BLACK);
    }

    /**
     * Returns null in legacy mode, which the data store calls in updateSummary and updateResult
     * receive as the instance id.
     */
    public String getIdFromIntent() {
        return mIdFromIntent;
    }

}
