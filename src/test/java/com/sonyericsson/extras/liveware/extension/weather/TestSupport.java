package com.sonyericsson.extras.liveware.extension.weather;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import stubs.WeatherServer;

/**
 * The weather server stand-in, started once for the whole test run, and waiting for work that the
 * app does on its worker threads.
 */
public final class TestSupport {

    /** The stop action of the running server, kept where every Robolectric sandbox sees it. */
    private static final String STOP = "weather.server.stop";

    private TestSupport() {
    }

    /**
     * Starts the server unless it runs, and points the app at it through weather.server.
     */
    public static void startServer() throws IOException {
        if (System.getProperty("weather.server") == null) {
            WeatherServer server = WeatherServer.start(0);
            System.setProperty("weather.server", server.getAddress());
            System.getProperties().put(STOP, (Runnable) server::stop);
        }
    }

    /**
     * Runs the body with the server stopped, then starts it again at the same address.
     */
    public static void withServerDown(Runnable body) throws IOException {
        startServer();
        Properties properties = System.getProperties();
        ((Runnable) properties.get(STOP)).run();
        try {
            body.run();
        } finally {
            String address = System.getProperty("weather.server");
            WeatherServer server = WeatherServer.start(
                    Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
            properties.put(STOP, (Runnable) server::stop);
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
