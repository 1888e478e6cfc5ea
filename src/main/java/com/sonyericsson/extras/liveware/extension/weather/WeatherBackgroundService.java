package com.sonyericsson.extras.liveware.extension.weather;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.util.Dbg;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.weather.adapter.LocationAdapter;
import com.sonyericsson.extras.liveware.extension.weather.provider.WeatherLocation;
import com.sonyericsson.extras.liveware.extension.weather.provider.WeatherProvider;
import com.sonyericsson.extras.liveware.extension.weather.provider.WeatherProviderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Background service is responsible for triggering weather data polling.
 * The polling is scheduled using {@link AlarmManager} that will start
 * {@link WeatherBackgroundService} with the trigger poll action and the
 * update now extra to trigger next weather data polling.
 */
public class WeatherBackgroundService extends
        IntentService implements WeatherProvider.LocationResultListener {

    /**
     * Number of consecutive failed fetches after which state 1 is stored and the failure counter
     * goes back to zero.
     */
    private static final int NUMBER_OF_RETRIES = 3;

    private String mCityName;

    private String mCityId;

    /** Preference file */
    private SharedPreferences mPreferences;

    private LocationAdapter mLocationResultAdapter;

    private static final String BACKGROUND_THREAD_NAME = "WeatherExtensionBackgroundThread";

    private static final String LOG_TAG = SearchLocationActivity.class.getSimpleName();

    /**
     * When true, the pending-poll and connected-accessory checks are skipped, state 0 is stored
     * and data is fetched at once.
     */
    private boolean mUpdateNow;

    public WeatherBackgroundService() {
        super(BACKGROUND_THREAD_NAME);
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. Preferences and city fields
     * are reloaded for every intent because each intent can carry a different instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Rebuilt for every intent. It only receives the results of the exact location search
        // started in triggerPoll.
        mLocationResultAdapter = new LocationAdapter(ApplicationData.getAppContext(),
                new ArrayList<WeatherLocation>());
        if (intent != null) {
            final String action = intent.getAction();
            String instanceID = intent.getStringExtra("control_instance_id");
            mPreferences = WeatherExtensionUtils.initializePrefs(
                    ApplicationData.getAppContext(), instanceID);
            // " " is the "not set" default, and triggerPoll compares against it.
            mCityName = mPreferences.getString(ApplicationData.
                    getAppContext().getString(R.string.preference_key_city), " ");
            // The stored id may carry a "cityId:" prefix. The text after it is used, so
            // "cityId:123" gives "123".
            if (mPreferences.getString(ApplicationData.getAppContext().
                    getString(R.string.preference_key_city_id), " ")
                    .contains(WeatherConstants.CITYID_SEPARATOR)) {
                mCityId = mPreferences.getString(ApplicationData.
                        getAppContext().getString(R.string.preference_key_city_id), " ")
                        .split(WeatherConstants.CITYID_SEPARATOR)[1];
            } else {
                mCityId = mPreferences.getString(ApplicationData.getAppContext().
                        getString(R.string.preference_key_city_id), " ");
            }
            Dbg.d("WeatherBackgroundService: action " + action + " recieved");
            // Only the trigger-poll action polls. Any other action only reloads the preferences
            // and city fields.
            if (WeatherConstants.INTENT_ACTION_TRIGGER_POLL.equals(action)) {
                 // A partial wake lock keeps the CPU running while the poll runs synchronously on
                 // this thread. It is released once triggerPoll returns or throws.
                 PowerManager.WakeLock wl = acquireWakeLock();
                try {
                    mUpdateNow = intent.getBooleanExtra(WeatherConstants.EXTRA_UPDATE_NOW,
                            false);
                    triggerPoll(intent, instanceID);
                    Dbg.d("Poll finished, " + "release wake lock");
                } finally {
                    wl.release();
                }
            }
        }
    }

    /**
     * Acquires wake lock while handling the weather data poll.
     *
     * @return the acquired wake lock.
     */
    private PowerManager.WakeLock acquireWakeLock() {
        Dbg.d("fetchWeatherData, Acquire wake lock");
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                WeatherConstants.TAG);
        wl.acquire();
        return wl;
    }

    /**
     * Trigger new weather poll if needed and re-schedule current poll if a pending
     * poll is scheduled in the future.
     *
     * @param intent The intent that started current poll.
     * @param instanceID Location / SW instance ID.
     */
    private void triggerPoll(Intent intent, String instanceID) {
        Dbg.d("triggerPoll " + "mUpdateNow: " + mUpdateNow);
        // With no city chosen, the pending alarm is cancelled and nothing is rescheduled, so
        // automatic polling stops for this instance.
        if (!WeatherDataStore.isCityChoosen(this, instanceID)) {
            Dbg.d("triggerPoll canceled - No city chosen");
            cancelPoll(instanceID);
        } else {
            if (!mUpdateNow) {
                WeatherProvider weatherProvider = WeatherProviderFactory.createInstance(
                        ApplicationData.getAppContext(), mPreferences);
                // The city name is expected as "City / State", the form WeatherBaseActivity
                // stores. "Lund / Skane" gives city "Lund" and state "Skane".
                if (mCityId != null && !TextUtils.equals(mCityId, " ")
                        && mCityName != null && !TextUtils.equals(mCityName, " ")) {
                    WeatherLocation location = new WeatherLocation(
                            mCityName.split("/")[0].trim(), mCityName.split("/")[1].trim(),
                            mCityId);
                    weatherProvider.startLocationSearch(location.getCityId(),
                            WeatherProvider.SearchMatch.EXACT, this);
                    try {
                        weatherProvider.setCurrentLocation(location);
                        weatherProvider.startCurrentWeatherSearch();
                    } catch (WeatherProvider.NoCurrentLocationException e) {
                        Log.e(LOG_TAG, "Could not found the current location: " + e);
                    }
                }
                if (instanceID != null) {
                    WeatherExtensionUtils.updateUnitFormatData(instanceID);
                }
                // Without a connected accessory, no fetch happens and only the next poll is
                // scheduled.
                if (!ExtensionUtils.areAnyAccessoriesConnected(this)) {
                    Dbg.d("No accessories connected, "
                            + "schedule a new poll");
                    schedulePoll(instanceID);
                    return;
                }
                // Wall-clock time, because the stored poll time is written with
                // System.currentTimeMillis in reSchedulePoll.
                long currentTime = System.currentTimeMillis();
                long scheduledPollTime = WeatherDataStore.getSchedulePollTime(
                        this, instanceID);
                // A poll is already due later, so the alarm is re-armed for the remaining time
                // instead of fetching now.
                if (scheduledPollTime > currentTime) {
                    Dbg.d("triggerPoll canceled"
                            + " - Pending poll exist");
                    reSchedulePoll(scheduledPollTime - currentTime, instanceID);
                    return;
                }
            } else {
                // A forced update resets the state to 0 before fetching.
                WeatherDataStore.storeState(this,
                        WeatherDataStore.STATE_LOADING_NEW_WEATHER, instanceID);
            }
            fetchWeatherData(instanceID);
        }
    }

    /**
     * Checks whether weather data is stored in the preferences, updates the
     * poll state accordingly and then updates the widget.
     *
     * @param instanceID The insatance id.
     */
    private void fetchWeatherData(String instanceID) {
        // The finally block makes sure the next poll is scheduled even if this block throws.
        try {
            SharedPreferences preferences = WeatherExtensionUtils.initializePrefs(
                    ApplicationData.getAppContext(), instanceID);
            // Success is judged only by whether "currentCondition" is present in this instance's
            // preferences.
            boolean fetchSuccessful = preferences
                    .contains(WeatherConstants.KEY_CURRENT_CONDITION);
            int numberOfFailedTries = 0;
            if (fetchSuccessful) {
                // Set the last refresh time when weather data update has successfully finished
                WeatherDataStore.storeLastRefreshTime(this,
                        System.currentTimeMillis(), instanceID);
                WeatherDataStore.storeState(this,
                        WeatherDataStore.STATE_HAVE_WEATHER, instanceID);
            } else {
                // The failure count is kept per instance across polls. With 3 retries, the third
                // failure in a row stores state 1 and the count restarts at 0.
                numberOfFailedTries = WeatherDataStore.getNumberOfFailedPolls(this,
                        instanceID);
                numberOfFailedTries++;
                Dbg.e("fetchWeatherData failed! "
                        + numberOfFailedTries);
                if (NUMBER_OF_RETRIES == numberOfFailedTries) {
                    numberOfFailedTries = 0;
                    WeatherDataStore.storeState(
                            this, WeatherDataStore.STATE_NETWORK_ERROR, instanceID);
                }
            }
            // Also stores 0 after a success, which clears earlier failures.
            WeatherDataStore.storeNumberOfFailedPolls(this, numberOfFailedTries, instanceID);
            // The widget is refreshed after both success and failure.
            Intent widgetUpdateIntent = new Intent(WeatherConstants.INTENT_ACTION_UPDATE_WIDGET);
            widgetUpdateIntent.setClass(this, WeatherService.class);
            startService(widgetUpdateIntent);
        } finally {
            schedulePoll(instanceID);
        }
    }

    /**
     * Schedule a new data poll after the configured poll interval.
     * @param instanceID Location / SW instance ID.
     */
    private void schedulePoll(String instanceID) {
        Dbg.d("schedulePoll");
        long interval = WeatherDataStore.getPollInterval(this, instanceID);
        // An interval of 0 means no automatic polling, so no alarm is set.
        if (interval != 0) {
            reSchedulePoll(interval, instanceID);
        }
    }

    /**
     * Reschedule the current data poll, which was scheduled to execute X sec in future,
     * to execute in Y sec in future.
     *
     * @param timeToNextPoll The time (in milliseconds) before the re-scheduled poll should
     *            be executed.
     * @param instanceID Location / SW instance ID.
     */
    private void reSchedulePoll(long timeToNextPoll, String instanceID) {
        // Clears any existing alarm for this instance so only one stays armed.
        cancelPoll(instanceID);
        Dbg.d("reSchedulePoll, timeToNextPoll: "
                + timeToNextPoll);
        long interval = WeatherDataStore.getPollInterval(this, instanceID);
        // The delay never exceeds the poll interval. With a 30 min interval and a stored poll 2 h
        // ahead, the alarm fires in 30 min.
        if (timeToNextPoll > interval) {
            timeToNextPoll = interval;
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Elapsed realtime with the WAKEUP type is unaffected by wall-clock changes and wakes the
        // device. The wall-clock copy stored below is only used for the comparison in triggerPoll.
        long realtimeMillis = SystemClock.elapsedRealtime() + timeToNextPoll;
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, realtimeMillis,
                createPendingPollIntent(instanceID));
        WeatherDataStore.storeSchedulePollTime(this,
                System.currentTimeMillis() + timeToNextPoll, instanceID);
    }

    /**
     * Cancel the next data poll.
     * @param instanceID Location / SW instance ID.
     */
    private void cancelPoll(String instanceID) {
        Dbg.d("Poll canceled");
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(createPendingPollIntent(instanceID));
    }

    /**
     * Constructs a PendingIntent that is used as a callback to poll weather data.
     * The intent generated by the PendingIntent will result in a new data poll.
     *
     * @param instanceID Location / SW instance ID.
     * @return PendingIntent to be used for polling callback.
     */
    private PendingIntent createPendingPollIntent(String instanceID) {
        Intent intent = new Intent(WeatherConstants.INTENT_ACTION_TRIGGER_POLL);
        // Alarm-driven polls are never forced updates.
        intent.putExtra(WeatherConstants.EXTRA_UPDATE_NOW, false);
        intent.putExtra("control_instance_id", instanceID);
        sendBroadcast(intent);
        intent.setClass(this, WeatherBackgroundService.class);
        PendingIntent pending;
        // Using the instance ID as request code gives each instance its own PendingIntent, so
        // cancel only removes that instance's alarm. Null and "0" share request code 0. A
        // non-numeric ID makes parseInt throw NumberFormatException.
        if (instanceID != null
                && !TextUtils.equals(instanceID, WeatherConstants.COSTANZA_INSTANCE_ID)) {
            pending = PendingIntent.getService(this, Integer.parseInt(instanceID),
                    intent, 0);
        } else {
            pending = PendingIntent.getService(this, 0, intent, 0);
        }
        return pending;
    }

    /**
     * Results are only handed to the adapter.
     */
    @Override
    public void onLocationsFound(List<WeatherLocation> results) {
        mLocationResultAdapter.setLocations(results);
    }

}
