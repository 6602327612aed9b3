/*
 * Stand-in for Open-Meteo's geocoding and forecast services, written for this project so the
 * widget runs on a machine without internet. Not the real services: the cities come from
 * stubs/cities.csv and the weather is computed from the coordinates and the date.
 * Start from the project root with the JDK alone: java stubs/WeatherStub.java [port] (8089 by default)
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class WeatherStub {

    /** Codes WMO que WeatherIcons sait dessiner. */
    private static final int[] DRY = {0, 1, 2, 3, 45};
    private static final int[] RAIN = {51, 61, 63, 80, 95};
    private static final int[] SNOW = {71, 73, 85};

    /** name, country, latitude, longitude */
    private static final List<String[]> CITIES = new ArrayList<String[]>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        List<String> lines = Files.readAllLines(Paths.get("stubs", "cities.csv"), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            if (!line.trim().isEmpty()) CITIES.add(line.split(","));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/search", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                search(ex);
            }
        });
        server.createContext("/v1/forecast", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                forecast(ex);
            }
        });
        server.start();
        System.out.println("WeatherStub : http://127.0.0.1:" + port + "/v1/search et /v1/forecast");
    }

    /** Villes dont le nom commence par la recherche, sans tenir compte de la casse ni des accents. */
    private static void search(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String name = q.get("name");
        if (name == null || name.trim().isEmpty()) {
            send(ex, 400, "{\"error\":true,\"reason\":\"Parameter 'name' is missing\"}");
            return;
        }
        int count = 10;
        try {
            count = Integer.parseInt(q.get("count"));
        } catch (NumberFormatException ignored) {
        }
        String prefix = fold(name.trim());
        StringBuilder results = new StringBuilder();
        int found = 0;
        for (String[] c : CITIES) {
            if (found < count && fold(c[0]).startsWith(prefix)) {
                if (found++ > 0) results.append(',');
                results.append("{\"name\":\"").append(c[0]).append("\",\"country\":\"").append(c[1])
                        .append("\",\"latitude\":").append(c[2]).append(",\"longitude\":").append(c[3]).append('}');
            }
        }
        send(ex, 200, found == 0 ? "{}" : "{\"results\":[" + results + "]}");
    }

    /** Météo calculée à partir des coordonnées et de la date : la même demande donne la même réponse le même jour. */
    private static void forecast(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        double lat, lon;
        try {
            lat = Double.parseDouble(q.get("latitude"));
            lon = Double.parseDouble(q.get("longitude"));
        } catch (RuntimeException e) {
            send(ex, 400, "{\"error\":true,\"reason\":\"Invalid latitude or longitude\"}");
            return;
        }
        // Heure solaire locale : heure UTC + longitude / 15
        LocalDateTime local = LocalDateTime.now(ZoneOffset.UTC).plusMinutes(Math.round(lon * 4));
        LocalDate today = local.toLocalDate();
        double hour = local.getHour() + local.getMinute() / 60.0;
        Random rnd = new Random(Objects.hash(lat, lon, today));
        // Moyenne annuelle selon la latitude ; hiver en janvier au nord, en juillet au sud
        double yearly = 28 - 0.33 * Math.abs(lat);
        double swing = 0.2 * lat;

        StringBuilder time = new StringBuilder(), codes = new StringBuilder();
        StringBuilder max = new StringBuilder(), min = new StringBuilder();
        String current = null;
        for (int i = 0; i < 7; i++) {
            LocalDate day = today.plusDays(i);
            double mean = yearly - swing * Math.cos(2 * Math.PI * (day.getDayOfYear() - 15) / 365.0)
                    + rnd.nextGaussian() * 2;
            double spread = 3 + rnd.nextDouble() * 4;
            boolean wet = rnd.nextDouble() > 0.55;
            int[] choices = !wet ? DRY : mean < 1 ? SNOW : RAIN;
            int code = choices[rnd.nextInt(choices.length)];
            if (i == 0) {
                // Minimum vers 3 h, maximum vers 15 h
                double temp = mean - spread * Math.cos(2 * Math.PI * (hour - 3) / 24);
                int humidity = (wet ? 75 : 45) + rnd.nextInt(20);
                double wind = 3 + rnd.nextDouble() * 30;
                current = String.format(Locale.ROOT, "{\"temperature_2m\":%.1f,\"relative_humidity_2m\":%d,"
                        + "\"wind_speed_10m\":%.1f,\"weather_code\":%d,\"is_day\":%d}",
                        temp, humidity, wind, code, hour >= 6 && hour < 18 ? 1 : 0);
            } else {
                time.append(',');
                codes.append(',');
                max.append(',');
                min.append(',');
            }
            time.append('"').append(day).append('"');
            codes.append(code);
            max.append(String.format(Locale.ROOT, "%.1f", mean + spread));
            min.append(String.format(Locale.ROOT, "%.1f", mean - spread));
        }
        // The stub always sends these four current fields and three daily arrays over seven days,
        // whatever the current and daily parameters ask. It leaves out the units objects, the
        // timezone and the current time that Open-Meteo's answer includes.
        send(ex, 200, String.format(Locale.ROOT, "{\"latitude\":%.4f,\"longitude\":%.4f,\"current\":%s,"
                + "\"daily\":{\"time\":[%s],\"weather_code\":[%s],\"temperature_2m_max\":[%s],"
                + "\"temperature_2m_min\":[%s]}}", lat, lon, current, time, codes, max, min));
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
