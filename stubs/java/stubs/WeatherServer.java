/*
 * Stand-in for the weather server that AccuWeatherV1RequestBuilder addresses, which this machine
 * cannot reach. It answers the five requests the builder forms (exact city search, autocomplete,
 * geoposition search, current conditions, 5-day daily forecast) from the cities in
 * stubs/cities.json, with JSON shaped as the model classes read it.
 *
 * Start: mvn -q exec:java -Dexec.args=PORT, then run with -Dweather.server=http://127.0.0.1:PORT.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

/**
 * Loads the cities from cities.json once, then serves every path from one handler that matches the
 * five request paths and builds its JSON from the city data. Unlike the real AccuWeather API, it
 * ignores every query parameter but q, so no API key is checked. It gives only the fields the
 * model classes read, with temperatures only under Imperial. An unknown path or city key gets 404
 * with a Message field.
 */
public final class WeatherServer {

    /** One city of the data file; each day is icon, minimum °F, maximum °F, wind mph, direction. */
    static final class City {
        String key;
        String name;
        String country;
        String area;
        double lat;
        double lon;
        double temperature;
        List<List<Object>> days;
    }

    private final List<City> mCities;

    private final HttpServer mServer;

    private WeatherServer(int port) throws IOException {
        mCities = new Gson().fromJson(new InputStreamReader(
                WeatherServer.class.getResourceAsStream("cities.json"), StandardCharsets.UTF_8),
                new TypeToken<List<City>>() { }.getType());
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
    }

    /**
     * Starts a server on 127.0.0.1; port 0 takes a free port.
     */
    public static WeatherServer start(int port) throws IOException {
        WeatherServer server = new WeatherServer(port);
        server.mServer.start();
        return server;
    }

    public String getAddress() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = param(exchange.getRequestURI().getRawQuery(), "q");
        JsonElement body = null;
        if (path.equals("/locations/v1/cities/search.json")) {
            JsonArray found = new JsonArray();
            for (City city : mCities) {
                if (city.name.equalsIgnoreCase(query) || city.key.equals(query)) {
                    found.add(location(city));
                }
            }
            body = found;
        } else if (path.equals("/locations/v1/cities/autocomplete")) {
            JsonArray found = new JsonArray();
            for (City city : mCities) {
                if (!query.isEmpty() && city.name.toLowerCase(Locale.ROOT)
                        .startsWith(query.toLowerCase(Locale.ROOT))) {
                    found.add(location(city));
                }
            }
            body = found;
        } else if (path.equals("/locations/v1/cities/geoposition/search.json")) {
            String[] latLon = query.split(",");
            // Unlike the real service, which resolves the point to the location that contains it,
            // this picks the listed city nearest by squared difference in degrees, so a point far
            // from every listed city still gets one.
            body = location(nearest(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1])));
        } else if (path.startsWith("/currentconditions/v1/") && path.endsWith(".json")) {
            City city = find(path.substring("/currentconditions/v1/".length(),
                    path.length() - ".json".length()));
            if (city != null) {
                JsonArray current = new JsonArray();
                current.add(object("Temperature", object("Imperial",
                        value(city.temperature))));
                body = current;
            }
        } else if (path.startsWith("/forecasts/v1/daily/5day/")) {
            City city = find(path.substring("/forecasts/v1/daily/5day/".length()));
            if (city != null) {
                body = object("DailyForecasts", forecast(city));
            }
        }
        byte[] bytes = body == null ? "{\"Message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8)
                : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private City find(String key) {
        for (City city : mCities) {
            if (city.key.equals(key)) {
                return city;
            }
        }
        return null;
    }

    private City nearest(double lat, double lon) {
        City nearest = null;
        double best = Double.MAX_VALUE;
        for (City city : mCities) {
            double distance = Math.pow(city.lat - lat, 2) + Math.pow(city.lon - lon, 2);
            if (distance < best) {
                best = distance;
                nearest = city;
            }
        }
        return nearest;
    }

    private static JsonObject location(City city) {
        JsonObject location = new JsonObject();
        location.addProperty("Key", city.key);
        location.addProperty("LocalizedName", city.name);
        location.add("Country", name(city.country));
        location.add("AdministrativeArea", name(city.area));
        return location;
    }

    private static JsonArray forecast(City city) {
        JsonArray days = new JsonArray();
        for (List<Object> day : city.days) {
            JsonObject temperature = new JsonObject();
            temperature.add("Minimum", value((Double) day.get(1)));
            temperature.add("Maximum", value((Double) day.get(2)));
            JsonObject wind = new JsonObject();
            wind.add("Speed", value((Double) day.get(3)));
            wind.add("Direction", object("Localized", (String) day.get(4)));
            JsonObject daytime = new JsonObject();
            daytime.addProperty("Icon", ((Double) day.get(0)).intValue());
            daytime.add("Wind", wind);
            JsonObject daily = object("Temperature", temperature);
            daily.add("Day", daytime);
            days.add(daily);
        }
        return days;
    }

    private static JsonObject name(String name) {
        return object("LocalizedName", name);
    }

    private static JsonObject value(double value) {
        JsonObject object = new JsonObject();
        object.addProperty("Value", value);
        return object;
    }

    private static JsonObject object(String key, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }

    private static JsonObject object(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static String param(String rawQuery, String name) {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1),
                            StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    public static void main(String[] args) throws IOException {
        WeatherServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Weather server stand-in on " + server.getAddress());
    }
}
