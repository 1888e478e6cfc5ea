/*
 * Checks that WeatherService turns requests it cannot build and answers it cannot parse into empty
 * results, a null location or WeatherNotAvailableException, never into an uncaught error. The
 * service helper gives every request kind the same URL: a string that is not a URL makes each
 * build throw RequestBuilderException, and a file URI makes each request read the file. A JSON
 * object without the expected fields must make the parser itself throw IOException.
 */
package com.sonyericsson.extras.liveware.extension.weather.provider.impl.accuweather.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.extras.liveware.extension.weather.provider.WeatherLocation;
import com.sonyericsson.extras.liveware.extension.weather.provider.WeatherProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * A service that sends every request to the given address, as a request builder pointed at
     * that server would.
     */
    private static WeatherService service(final String address) {
        // Every build method returns the same URL, so one address fixes the outcome of every
        // request kind; the third constructor argument is null.
        return new WeatherService(new WeatherRequestBuilder() {
            private URL build() throws RequestBuilderException {
                try {
                    return new URL(address);
                } catch (MalformedURLException e) {
                    // MalformedURLException is wrapped so it reaches the service as the builder's
                    // own RequestBuilderException.
                    throw new RequestBuilderException(e);
                }
            }

            @Override
            URL buildRequestLocationExact(String query) throws RequestBuilderException {
                return build();
            }

            @Override
            URL buildRequestLocationPredict(String query) throws RequestBuilderException {
                return build();
            }

            @Override
            URL buildRequestLocation(double longitude, double latitude)
                    throws RequestBuilderException {
                return build();
            }

            @Override
            public URL buildRequestCurrentCondition(String locationId)
                    throws RequestBuilderException {
                return build();
            }

            @Override
            public URL buildRequestForecastCondition(String locationId)
                    throws RequestBuilderException {
                return build();
            }
        }, new AccuWeatherV1Parser(), null);
    }

    private static void assertWeatherNotAvailable(WeatherService service) {
        assertThrows(WeatherProvider.WeatherNotAvailableException.class,
                () -> service.requestForecastCondition(
                        new WeatherLocation("Lund", "Sweden (Skane)", "1003")));
    }

    @Test
    public void requestsThatCannotBeBuiltAreLoggedAndFindNothing() {
        // "no server" has no scheme, so new URL fails and every request fails while being built,
        // before any connection.
        WeatherService service = service("no server");
        assertTrue(service.searchLocationExact("1003").isEmpty());
        assertTrue(service.searchLocationPredict("Lu").isEmpty());
        assertWeatherNotAvailable(service);
        int logged = 0;
        // ShadowLog keeps the log entries written during the test; the three failing calls leave
        // three "Error creating" messages under the WeatherService tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WeatherService")) {
            logged += item.msg.startsWith("Error creating") ? 1 : 0;
        }
        assertEquals(3, logged);
    }

    @Test
    public void answersThatAreNotTheExpectedJsonFindNothing() throws IOException {
        File answer = mFolder.newFile();
        Files.write(answer.toPath(), "<html>Sign in to this network</html>".getBytes());
        // A file URI lets the service read a fixed answer through URL without a network; the HTML
        // body is not the expected JSON.
        WeatherService service = service(answer.toURI().toString());
        assertTrue(service.searchLocationPredict("Lu").isEmpty());
        assertNull(service.searchLocation(13.0, 55.6));
        assertWeatherNotAvailable(service);

        // Parsing "{}" directly must throw IOException rather than return an empty forecast.
        Files.write(answer.toPath(), "{}".getBytes());
        assertThrows(IOException.class,
                () -> new AccuWeatherV1Parser().parseForecastCondition(new FileInputStream(answer)));
    }
}
