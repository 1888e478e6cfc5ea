/*
 * Checks WeatherProvider's location searches and current-weather fetch against the server from
 * TestSupport, using a provider over the "test" preferences file. The search helpers turn callback
 * searches into blocking calls: the callback stores the list in an AtomicReference and await runs
 * the main looper until it is set. Searches are checked with the server up and down, a missing
 * location must throw, and a fetched weather must be both delivered to a listener and readable
 * again from the same preferences through CurrentWeather.
 */
package com.sonyericsson.extras.liveware.extension.weather.provider;

import static com.sonyericsson.extras.liveware.extension.weather.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.sonyericsson.extras.liveware.extension.weather.ApplicationData;
import com.sonyericsson.extras.liveware.extension.weather.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class WeatherProviderTest {

    private SharedPreferences mPreferences;

    private WeatherProvider mProvider;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        Context context = ApplicationData.getAppContext();
        mPreferences = context.getSharedPreferences("test", 0);
        mProvider = WeatherProviderFactory.createInstance(context, mPreferences);
    }

    private List<WeatherLocation> search(String query, WeatherProvider.SearchMatch match) {
        AtomicReference<List<WeatherLocation>> result = new AtomicReference<>();
        mProvider.startLocationSearch(query, match, result::set);
        // The wait ends only when the callback runs with a non-null list; a callback that never
        // runs or passes null fails after ten seconds.
        await(() -> result.get() != null);
        return result.get();
    }

    private WeatherLocation search(double longitude, double latitude) {
        AtomicReference<List<WeatherLocation>> result = new AtomicReference<>();
        mProvider.startLocationSearch(longitude, latitude, result::set);
        await(() -> result.get() != null);
        // Returns the first location; with the server down the test expects null here, so the
        // callback then gets a list whose first element is null, not an empty list.
        return result.get().get(0);
    }

    @Test
    public void searchesFindCitiesByPrefixKeyAndPosition() {
        // "Lu" predicts one city, Lund with id 1003, while "L" predicts three; an exact search for
        // "1002" finds London and position 13.0, 55.6 finds Lund.
        List<WeatherLocation> predicted = search("Lu", WeatherProvider.SearchMatch.PREDICT);
        assertEquals(1, predicted.size());
        assertEquals("Lund", predicted.get(0).getCity());
        assertEquals("Sweden (Skane)", predicted.get(0).getState());
        assertEquals("1003", predicted.get(0).getCityId());
        assertEquals(3, search("L", WeatherProvider.SearchMatch.PREDICT).size());

        List<WeatherLocation> exact = search("1002", WeatherProvider.SearchMatch.EXACT);
        assertEquals("London", exact.get(0).getCity());

        assertEquals("Lund", search(13.0, 55.6).getCity());
    }

    @Test
    public void searchesWithTheServerDownFindNothing() throws Exception {
        // withServerDown restarts the server in a finally block, so later tests find it at the
        // same address even when an assertion here fails.
        TestSupport.withServerDown(() -> {
            assertTrue(search("Lu", WeatherProvider.SearchMatch.PREDICT).isEmpty());
            assertTrue(search("1003", WeatherProvider.SearchMatch.EXACT).isEmpty());
            assertNull(search(13.0, 55.6));
        });
    }

    @Test
    public void withNoLocationSetTheProviderReportsNone() {
        assertFalse(mProvider.hasCurrentLocation());
        // With no location stored, both the search start and the getter throw
        // NoCurrentLocationException.
        assertThrows(WeatherProvider.NoCurrentLocationException.class,
                mProvider::startCurrentWeatherSearch);
        assertThrows(WeatherProvider.NoCurrentLocationException.class,
                mProvider::getCurrentLocation);
    }

    @Test
    public void currentWeatherSearchStoresTheServersWeather() throws Throwable {
        mProvider.setCurrentLocation(new WeatherLocation("Lund", "Sweden (Skane)", "1003"));
        AtomicReference<CurrentWeather> received = new AtomicReference<>();
        // The listener only shows the fetch finished; reading the preferences back through a new
        // CurrentWeather shows the values were also stored.
        mProvider.addWeatherUpdateListener(received::set);
        mProvider.startCurrentWeatherSearch();
        await(() -> received.get() != null);

        CurrentWeather stored = new CurrentWeather(mPreferences);
        assertTrue(stored.loadStoredWeatherConditions());
        assertEquals(37, stored.getTemperature(), 0);
        // Each array holds four entries, today and the next three days, in the server's order.
        assertArrayEquals(new int[] {19, 22, 7, 1}, stored.getWeatherType());
        assertArrayEquals(new double[] {30, 27, 29, 25}, stored.getMinTemperature(), 0);
        assertArrayEquals(new double[] {38, 34, 36, 33}, stored.getMaxTemperature(), 0);
        assertEquals(13, stored.getWindspeed(), 0);
        assertEquals("E", stored.getWindDirection());
    }
}
