/*
 * Serves canned HTTP replies on a local port for the tests, and points WeatherService at it by
 * setting geocoding.url and forecast.url in the constructor. Tests register a status and body per
 * path with answer, then read lastQuery to check what was sent. The properties stay set after
 * stop.
 */
package com.elledex;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** Serveur local des tests à la place des services météo : statut et JSON fixés par chemin. */
class FakeServer {

    static final String FORECAST = "{\"current\":{\"temperature_2m\":21.4,\"relative_humidity_2m\":55,"
            + "\"wind_speed_10m\":12.6,\"weather_code\":3,\"is_day\":0},"
            + "\"daily\":{\"time\":[\"2026-12-17\",\"2026-12-18\"],\"weather_code\":[3,61],"
            + "\"temperature_2m_max\":[22.5,18.0],\"temperature_2m_min\":[12.1,9.6]}}";

    private final HttpServer server;
    private final Map<String, Object[]> answers = new ConcurrentHashMap<String, Object[]>();
    volatile String lastQuery;

    FakeServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the base
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // This is written on the server's thread and read by the test thread. getQuery
                // decodes escapes, so %C3%A9 reads back as é while '+' stays.
                lastQuery = ex.getRequestURI().getQuery();
                Object[] answer = answers.get(ex.getRequestURI().getPath());
                // A path with no registered answer gets 404 with an empty JSON object.
                byte[] body = (answer == null ? "{}" : (String) answer[1]).getBytes("UTF-8");
                ex.sendResponseHeaders(answer == null ? 404 : (Integer) answer[0], body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("geocoding.url", base + "/v1/search");
        System.setProperty("forecast.url", base + "/v1/forecast");
    }

    void answer(String path, int status, String json) {
        answers.put(path, new Object[] {status, json});
    }

    void stop() {
        server.stop(0);
    }
}
