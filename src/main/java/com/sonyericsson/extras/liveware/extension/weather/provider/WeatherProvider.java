package com.sonyericsson.extras.liveware.extension.weather.provider;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.weather.WeatherConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A Weather provider.
 */
public abstract class WeatherProvider {

    /** Tag for logging. */
    private static final String TAG = WeatherProvider.class.getSimpleName();

    /**
     * Thirty minutes in milliseconds: 30 * 60 * 1000 = 1,800,000. Weather younger than this is
     * reused for the same location instead of fetched again.
     */
    private static final long MAX_WEATHER_CACHE_AGE_MILLIS = 30 * 60 * 1000;

    public enum TemperatureUnit {
        CELSIUS,
        FAHRENHEIT,
    }

    public enum SearchMatch {
        /** Match the query as good as possible. */
        EXACT,
        /**
         * Use prediction to find a match. Eg for "Kista" the result could
         * search for "Kista, Stockholm, Sweden"
         */
        PREDICT,
    }

    /**
     * Listener of location change events.
     */
    public interface LocationChangeListener {
        /**
         * Event when current location has changed.
         * @param newLocation The new location.
         */
        void locationChanged(WeatherLocation newLocation);
    }

    /**
     * Interface for handling storage of location history and temperature unit
     * setting.
     */
    public interface WeatherSettingsStorage {
        /**
         * Should store the location as a list. If the location already exists
         * it should be removed and the provided location should be stored
         * first in the list.
         *
         * @param locations List of locations (may not be null).
         */
        void storeHistoricLocations(List<WeatherLocation> locations);

        /**
         * Should return all stored locations. The top of the list should be the
         * most recent viewed location.
         *
         * @return The locations (may not be null).
         */
        List<WeatherLocation> loadHistoricLocations();

        /**
         * Store the temperature unit preference.
         *
         * @param temperatureUnit The temperature unit to store.
         */
        void storeTemperatureUnit(TemperatureUnit temperatureUnit);

        /**
         * Return the stored temperature unit preference.
         *
         * @return temperatureUnit The temperature unit.
         */
        TemperatureUnit loadTemperatureUnit();
    }

    /**
     * A Settings helper class for handling {@link WeatherSettingsStorage}. This
     * class manages a temporary cache and pushes all changes to the storage
     * provided by the call to {@link #setWeatherSettingsStorage(WeatherSettingsStorage)}
     * .
     */
    protected static class WeatherSettings {

        /** The WeatherSettingStorage to use. */
        private WeatherSettingsStorage mWeatherSettingsStorage;

        /** Default storage for temporary caching. */
        private final WeatherSettingsStorage mCache = new DefaultWeatherSettingsStorage();

        /**
         * Constructor for a WeatherSettings object.
         *
         * @param weatherSettingStorage The WeatherSettingsStorage to use.
         */
        WeatherSettings(WeatherSettingsStorage weatherSettingStorage) {
            // Loads the storage's history and unit into the in-memory cache. From then on all
            // reads come from the cache, not the storage.
            setWeatherSettingsStorage(weatherSettingStorage);
        }

        /**
         * Adds a location to the settings.
         *
         * @param location the location to add.
         */
        public void addLocation(WeatherLocation location) {
            LinkedList<WeatherLocation> locations;
            // The cache holds null until a storage returns a list. The default storage starts out
            // null, so history can be null.
            if (mCache.loadHistoricLocations() == null) {
                locations = new LinkedList<WeatherLocation>();
            } else {
                // The list is copied, so the cache's current list is not changed in place while it
                // is rebuilt.
                locations = new LinkedList<WeatherLocation>(mCache
                        .loadHistoricLocations());
            }

            // List.remove(Object) removes only the first match, so the loop drops every equal
            // entry. Each location then appears at most once.
            while (locations.contains(location)) {
                locations.remove(location);
            }
            // The newest location goes to index 0. For example, adding A to [B, A, C] gives [A, B,
            // C].
            locations.addFirst(location);

            // The cache and the backing storage both receive the same list instance.
            mCache.storeHistoricLocations(locations);
            mWeatherSettingsStorage.storeHistoricLocations(locations);
        }

        /**
         * Gives the current location.
         * @return The WeatherLocation.
         * @throws NoCurrentLocationException
         */
        public WeatherLocation getCurrentLocation()
                throws NoCurrentLocationException {
            // Index 0 is the most recently set location. A history never set is null.
            List<WeatherLocation> list = mCache.loadHistoricLocations();
            if (list == null || list.size() == 0) {
                throw new NoCurrentLocationException();
            }
            return list.get(0);
        }

        /**
         * Gives the location history.
         * @return List of Locations.
         */
        public List<WeatherLocation> getLocationHistory() {
            return mCache.loadHistoricLocations();
        }

        /**
         * Sets the WeatherSettingsStorage.
         * @param weatherSettingsStorage
         */
        public void setWeatherSettingsStorage(
                WeatherSettingsStorage weatherSettingsStorage) {
            // The storage is read before it is assigned, so the cache always reflects the storage
            // now in use.
            mCache.storeHistoricLocations(weatherSettingsStorage
                    .loadHistoricLocations());
            mCache.storeTemperatureUnit(weatherSettingsStorage
                    .loadTemperatureUnit());
            mWeatherSettingsStorage = weatherSettingsStorage;
        }

        /**
         * Check if Current Location is set.
         * @return True if the location list is set and not empty.
         */
        public boolean hasCurrentLocation() {
            // A history never set is null, which, like an empty list, holds no location.
            return mCache.loadHistoricLocations() != null && !mCache.loadHistoricLocations().isEmpty();
        }

        /**
         * Set the TemperatureUnit.
         * @param temperatureUnit
         */
        public void setTemperatureUnit(TemperatureUnit temperatureUnit) {
            mCache.storeTemperatureUnit(temperatureUnit);
            mWeatherSettingsStorage.storeTemperatureUnit(temperatureUnit);
        }

        /**
         * Get the TemperatureUnit.
         * @return The cached temperature unit.
         */
        public TemperatureUnit getTemperatureUnit() {
            return mCache.loadTemperatureUnit();
        }
    }

    /**
     * This extends Throwable, not Exception, so catch (Exception) does not catch it. Callers must
     * catch it by name.
     */
    public static class NoCurrentLocationException extends Throwable {
    }

    /**
     * The default weather settings storage. This storage does <b>not</b> store
     * settings on persistent storage.
     */
    private static class DefaultWeatherSettingsStorage implements
            WeatherSettingsStorage {

        /**
         * The lists are kept as the references passed in, with no copy.
         */
        private List<WeatherLocation> mLocations;

        private TemperatureUnit mTemperatureUnit;

        @Override
        public void storeHistoricLocations(List<WeatherLocation> locations) {
            mLocations = locations;
        }

        @Override
        public List<WeatherLocation> loadHistoricLocations() {
            return mLocations;
        }

        public void storeTemperatureUnit(TemperatureUnit temperatureUnit) {
            mTemperatureUnit = temperatureUnit;
        }

        public TemperatureUnit loadTemperatureUnit() {
            return mTemperatureUnit;
        }
    }

    /**
     * A listener for listening on weather updates. Usually implemented in the
     * applications main class.
     */
    public interface WeatherUpdateListener {

        /**
         * Event when new weather is available.
         *
         * @param currentWeather The latest received {@link CurrentWeather}.
         */
        public void onNewWeather(CurrentWeather currentWeather);
    }

    /**
     * A listener for listening on location search updates.
     */
    public interface LocationResultListener {
        /**
         * Called when the provider has found locations.
         *
         * @param locations List of found locations (may not be null). An empty
         *            collection means no results.
         */
        void onLocationsFound(List<WeatherLocation> locations);
    }

    /** List of LocationChangeListener implementations. */
    private final Set<LocationChangeListener> mLocationListeners = new HashSet<WeatherProvider.LocationChangeListener>();

    /**
     * Set only by registerWeatherPollReceiver. schedule and deschedule depend on it being called
     * first.
     */
    private WeatherPollReceiver mWeatherPollReceiver;

    /**
     * Set only by registerWeatherPollReceiver. storeWeatherConditions writes here.
     */
    private SharedPreferences mPreferences;

    /**
     * The last fetched weather. getCachedRecentWeather reuses it within the age limit and only
     * while the location is unchanged.
     */
    private CurrentWeather mLastReceivedCurrentWeather;

    /**
     * All three kinds of search tasks share these three threads, so up to three run at once on
     * Honeycomb and later.
     */
    private final Executor mExecutor = Executors.newFixedThreadPool(3);

    /**
     * The listeners that have been registered for current weather updates. A
     * set!
     */
    private final Set<WeatherUpdateListener> mWeatherUpdateListeners = new HashSet<WeatherProvider.WeatherUpdateListener>();

    protected WeatherSettings mWeatherSettings;

    /**
     * Create a new WeatherProvider with {@link DefaultWeatherSettingsStorage}.
     * This storage does <b>not</b> store settings in persistent storage. It is
     * recommended to use {@link #setStorage(WeatherSettingsStorage)} after
     * constructing the instance.
     */
    public WeatherProvider() {
        // Until setStorage is called, history and unit live only in memory.
        mWeatherSettings = new WeatherSettings(new DefaultWeatherSettingsStorage());
    }

    /** Registers the broadcast receiver polling weather data. */
    /*package*/ void registerWeatherPollReceiver(WeatherPollReceiver weatherPollReceiver,
            Context context, SharedPreferences preferences) {
        mWeatherPollReceiver = weatherPollReceiver;
        mPreferences = preferences;
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with this action reach the poll receiver.
        intentFilter.addAction(WeatherPollReceiver.ACTION_POLL_WEATHER);
        context.registerReceiver(mWeatherPollReceiver, intentFilter);
    }

    /**
     * Set the format of the temperature displayed in the extension.
     *
     * @param format defined in {@link TemperatureUnit}.
     */
    public void setUnitFormat(TemperatureUnit format) {
        mWeatherSettings.setTemperatureUnit(format);
    }

    /**
     * Start searching for a location based on a query.
     *
     * @param query The location query.
     * @param searchMatch The wanted search match.
     * @param locationResultListener Listener for receiving the searchresults.
     */
    public void startLocationSearch(final String query, final SearchMatch searchMatch,
            final LocationResultListener locationResultListener) {
        AsyncTask<Void, Void, List<WeatherLocation>> task = new AsyncTask<Void, Void, List<WeatherLocation>>() {
            @Override
            protected List<WeatherLocation> doInBackground(Void... params) {
                // Runs on a worker thread. onPostExecute then calls the listener on the main
                // thread.
                return searchLocation(query, searchMatch);
            }

            @Override
            protected void onPostExecute(List<WeatherLocation> locations) {
                locationResultListener.onLocationsFound(locations);
            }
        };
        // From Honeycomb on, AsyncTask.execute() runs tasks one at a time. executeOnExecutor lets
        // them run in parallel on the pool. Before Honeycomb, execute() already used a pool.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(mExecutor);
        } else {
            task.execute();
        }
    }

    /**
     * Start searching for a location based on latitude (vertical)
     * and longitude (horizontal)
     *
     * @param longitude The longitude.
     * @param latitude The latitude.
     * @param locationResultListener Listener for receiving the searchresults.
     */    
    public void startLocationSearch(final double longitude, final double latitude, 
    		final LocationResultListener locationResultListener) {
        AsyncTask<Void, Void, WeatherLocation> task = new AsyncTask<Void, Void, WeatherLocation>() {
            @Override
            protected WeatherLocation doInBackground(Void... params) {
                return searchLocation(longitude, latitude);
            }

            @Override
            protected void onPostExecute(WeatherLocation location) {
            	// The single result is wrapped in a list. A null result arrives as a one-element
            	// list holding null, not as an empty list.
            	List<WeatherLocation> locations = new ArrayList<WeatherLocation>();
            	locations.add(location);
                locationResultListener.onLocationsFound(locations);
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(mExecutor);
        } else {
            task.execute();
        }
    }    
    
    /**
     * Search and send a new CurrentWeather to registered listeners. This guy is
     * expected to use the current location and search for weather on that
     * location. It should also store this weather, in case the widget needs it.
     *
     * @throws NoCurrentLocationException
     */
    public void startCurrentWeatherSearch() throws NoCurrentLocationException {
        // Fails at once, on the caller's thread, when no location is set. The location is read
        // again in the background.
        if (!mWeatherSettings.hasCurrentLocation()) {
            throw new NoCurrentLocationException();
        }

        AsyncTask<Void, Void, CurrentWeather> task = new AsyncTask<Void, Void, CurrentWeather>() {

            @Override
            protected CurrentWeather doInBackground(Void... params) {
                CurrentWeather currentWeather;
                try {
                    // A recent cached result skips another getForecastCondition call.
                    currentWeather = getCachedRecentWeather();
                    if (currentWeather != null) {
                        Log.d(TAG, "Cached weather is available. Returning it.");
                    } else {
                        currentWeather = getForecastCondition(mWeatherSettings.getCurrentLocation());
                        // The cache is updated before persisting, so the next search within 30
                        // minutes can reuse this result.
                        mLastReceivedCurrentWeather = currentWeather;
                        // Needs mPreferences, so registerWeatherPollReceiver must have run first.
                        storeWeatherConditions(currentWeather);
                    }
                } catch (WeatherNotAvailableException e) {
                    Log.e(TAG, "Weather not available.", e);
                    // On failure the task returns null and no listener is notified.
                    currentWeather = null;
                } catch (NoCurrentLocationException e) {
                    Log.e(TAG, "Current location not set.", e);
                    currentWeather = null;
                }
                return currentWeather;
            }

            @Override
            protected void onPostExecute(CurrentWeather currentCondition) {
                if (currentCondition != null) {
                    // Runs on the main thread. HashSet gives no order among listeners.
                    for (WeatherUpdateListener w : mWeatherUpdateListeners) {
                        w.onNewWeather(currentCondition);
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(mExecutor);
        } else {
            task.execute();
        }
    }

    /**
     * Returns the cached weather only if it is under 30 minutes old and its location equals the
     * current one. For example, weather made at 10:00 is reused at 10:29 but not at 10:31. It is
     * also not reused after a location change.
     */
    private CurrentWeather getCachedRecentWeather()  {
        CurrentWeather currentWeather = mLastReceivedCurrentWeather;
        if (currentWeather == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        // If getCreationTime is later than now, the difference is negative, which also counts as
        // fresh.
        if (now - currentWeather.getCreationTime() < MAX_WEATHER_CACHE_AGE_MILLIS) {
            try {
                WeatherLocation currentLocation = getCurrentLocation();
                if (currentWeather.getLocation().equals(currentLocation)) {
                    return currentWeather;
                }
            } catch (NoCurrentLocationException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Schedule to start polling weather data.
     *
     * @param context the context.
     * @param startTime start polling at time.
     * @param interval polling interval.
     */
    public void schedule(Context context, long startTime, long interval) {
        mWeatherPollReceiver.schedule(context, startTime, interval);
    }

    /**
     * Remove alarm polling weather data.
     *
     * @param context the context.
     */
    public void deschedule(Context context) {
        mWeatherPollReceiver.deschedule(context);
    }

    /**
     * Register a weather update listener.
     *
     * @param listener the listener.
     */
    public void addWeatherUpdateListener(WeatherUpdateListener listener) {
        mWeatherUpdateListeners.add(listener);
    }

    /**
     * Remove a weather update listener.
     *
     * @param listener the listener.
     */
    public void removeWeatherUpdateListener(WeatherUpdateListener listener) {
        mWeatherUpdateListeners.remove(listener);
    }

    /**
     * Returns the current location.
     *
     * @return WeatherLocation or error (if no current location is set.)
     *
     * @throws NoCurrentLocationException
     */
    public WeatherLocation getCurrentLocation() throws NoCurrentLocationException {
        return mWeatherSettings.getCurrentLocation();
    }

    /**
     * Sets a new current location.
     *
     * @param location
     */
    public void setCurrentLocation(WeatherLocation location) {
        mWeatherSettings.addLocation(location);
        // Listeners run synchronously after the history is updated, so getCurrentLocation inside a
        // callback returns the new location.
        notifyLocationListeners(location);
    }

    /**
     * Notifies all registered listeners on location change.
     *
     * @param newLocation The new location.
     */
    private void notifyLocationListeners(WeatherLocation newLocation) {
        for (LocationChangeListener listener : mLocationListeners) {
            listener.locationChanged(newLocation);
        }
    }

    /**
     * Add a listener for location change events.
     *
     * @param listener LocationChangeListener.
     */
    public void addLocationChangeListener(LocationChangeListener listener) {
        mLocationListeners.add(listener);
    }

    /**
     * Remove a listener for location change events.
     *
     * @param listener LocationChangeListener.
     */
    public void removeLocationChangeListener(LocationChangeListener listener) {
        mLocationListeners.remove(listener);
    }

    /**
     * Sets which storage to use.
     *
     * The {@link WeatherSettingsStorage} interface can be used to store the
     * location and temperatureunit setting persistent between application starts.
     * The provider uses a temporary in-memory cache during its lifetime so
     * the it's okay to do heavy calls to your backend data store to write
     * data to.
     *
     * If this is never called there will be an internal in-memory default
     * storage.
     *
     * @param weatherSettingsStorage
     */
    public void setStorage(WeatherSettingsStorage weatherSettingsStorage) {
        // The in-memory history and unit are replaced by whatever the new storage holds. Earlier
        // cached values are dropped.
        mWeatherSettings.setWeatherSettingsStorage(weatherSettingsStorage);
    }

    /**
     * Return the complete location history.
     *
     * The location list is sorted with the most recent used at the top.
     *
     * @return List of Locations.
     */
    public List<WeatherLocation> getLocationHistory() {
        // Returns the list held by the cache itself. Changing it changes what getCurrentLocation
        // returns.
        return mWeatherSettings.getLocationHistory();
    }

    /**
     * Check whether the user have set any location yet.
     *
     * @return boolean True if a location has been set.
     */
    public boolean hasCurrentLocation() {
        return mWeatherSettings.hasCurrentLocation();
    }

    /**
     * Store the last received weather conditions.
     *
     * @param currentWeather the weather conditions to store.
     */
    private void storeWeatherConditions(CurrentWeather currentWeather) {
        // The weather type and min/max arrays must have at least four entries (indexes 0 to 3 map
        // to dayZero to dayThree). Otherwise this throws ArrayIndexOutOfBoundsException.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(WeatherConstants.KEY_CURRENT_CONDITION, true);
        // The (int) casts truncate toward zero: 21.7 becomes 21 and -3.6 becomes -3.
        editor.putInt(WeatherConstants.KEY_CURRENT_WINDSPEED,
                (int) currentWeather.getWindspeed());
        editor.putInt(WeatherConstants.KEY_CURRENT_TEMPERATURE,
                (int) currentWeather.getTemperature());
        editor.putInt(WeatherConstants.KEY_DAY_ZERO_CONDITION, currentWeather.getWeatherType()[0]);
        editor.putInt(WeatherConstants.KEY_DAY_ZERO_MAX_TEMP,
                (int) currentWeather.getMaxTemperature()[0]);
        editor.putInt(WeatherConstants.KEY_DAY_ZERO_MIN_TEMP,
                (int) currentWeather.getMinTemperature()[0]);
        editor.putInt(WeatherConstants.KEY_DAY_ONE_CONDITION, currentWeather.getWeatherType()[1]);
        editor.putInt(WeatherConstants.KEY_DAY_ONE_MAX_TEMP,
                (int) currentWeather.getMaxTemperature()[1]);
        editor.putInt(WeatherConstants.KEY_DAY_ONE_MIN_TEMP,
                (int) currentWeather.getMinTemperature()[1]);
        editor.putInt(WeatherConstants.KEY_DAY_TWO_CONDITION, currentWeather.getWeatherType()[2]);
        editor.putInt(WeatherConstants.KEY_DAY_TWO_MAX_TEMP,
                (int) currentWeather.getMaxTemperature()[2]);
        editor.putInt(WeatherConstants.KEY_DAY_TWO_MIN_TEMP,
                (int) currentWeather.getMinTemperature()[2]);
        editor.putInt(WeatherConstants.KEY_DAY_THREE_CONDITION, currentWeather.getWeatherType()[3]);
        editor.putInt(WeatherConstants.KEY_DAY_THREE_MAX_TEMP,
                (int) currentWeather.getMaxTemperature()[3]);
        editor.putInt(WeatherConstants.KEY_DAY_THREE_MIN_TEMP,
                (int) currentWeather.getMinTemperature()[3]);

        editor.putString(WeatherConstants.KEY_CURRENT_WIND_DIRECTION,
                currentWeather.getWindDirection());

        // commit() writes synchronously, here on the worker thread.
        editor.commit();
    }

    /**
     * Search and return Weather conditions for a given WeatherLocation.
     *
     * @param location The Weatherlocation to search for.
     * @return the forecast weather if weather was found.
     * @throws WeatherNotAvailableException
     */
    protected abstract CurrentWeather getForecastCondition(WeatherLocation location)
            throws WeatherNotAvailableException;

    /**
     * Search and return any matching locations for a given query.
     *
     * @param query The text query.
     * @param searchMatch to use.
     * @return List of WeatherLocations.
     */
    protected abstract List<WeatherLocation> searchLocation(String query, SearchMatch searchMatch);
    
    /**
     * Search and return location based on geocoordinates
     *
     * @param longitude The longitude parameter
     * @param latitude The latitude parameter
     * @return Single locations object.
     */
    protected abstract WeatherLocation searchLocation(double longitude, double latitude);

    /**
     * A checked exception that getForecastCondition uses to report missing weather.
     */
    public static class WeatherNotAvailableException extends Exception {

        public WeatherNotAvailableException() {
            super();
        }

        public WeatherNotAvailableException(String message) {
            super(message);
        }

        public WeatherNotAvailableException(Exception e) {
            super(e);
        }
    }
}
