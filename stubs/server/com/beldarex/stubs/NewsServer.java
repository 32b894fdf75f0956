/*
 * Stand-in for the app's web service, which can't be had here: on this machine's loopback it serves
 * the groups and sites of news-data.json, searches them, and keeps the user sites posted to it.
 * Routes: GET groups?idCountry=N, GET sites?idGroup=N, POST search (SearchDC), POST usersite
 * (UserSiteDC).
 */
package com.beldarex.stubs;

import com.beldarex.core.entities.GroupDC;
import com.beldarex.core.entities.SearchDC;
import com.beldarex.core.entities.SearchResultsDC;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.entities.UserSiteDC;
import com.beldarex.core.services.ServiceManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class NewsServer {

    /** The user sites posted so far, in order. */
    public static final List<UserSiteDC> userSites = Collections.synchronizedList(new ArrayList<UserSiteDC>());
    /** While set, every route answers HTTP 500, as a failing service would. */
    public static volatile boolean failing;

    private static final Gson gson = new GsonBuilder().setDateFormat(ServiceManager.DATE_FORMAT).create();
    private static HttpServer server;
    private static Data data;

    private static class Data {
        List<GroupDC> groups;
        List<SiteDC> sites;
    }

    private interface Route {
        Object answer(HttpExchange exchange) throws IOException;
    }

    /** Starts the service on the port; a second call leaves the running one as it is. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        data = gson.fromJson(new InputStreamReader(NewsServer.class.getResourceAsStream("/news-data.json"),
                StandardCharsets.UTF_8), Data.class);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route("/groups", exchange -> {
            int idCountry = Integer.parseInt(param(exchange, "idCountry"));
            List<GroupDC> groups = new ArrayList<>();
            for (GroupDC group : data.groups) {
                if (group.idCountry == idCountry) groups.add(group);
            }
            return groups;
        });
        route("/sites", exchange -> {
            int idGroup = Integer.parseInt(param(exchange, "idGroup"));
            List<SiteDC> sites = new ArrayList<>();
            for (SiteDC site : data.sites) {
                if (site.idGroup == idGroup) sites.add(site);
            }
            return sites;
        });
        route("/search", exchange -> search(read(exchange, SearchDC.class)));
        route("/usersite", exchange -> {
            UserSiteDC userSite = read(exchange, UserSiteDC.class);
            if (isEmpty(userSite.name) || isEmpty(userSite.url)) {
                throw new IllegalArgumentException("name and url are required");
            }
            userSites.add(userSite);
            return userSite;
        });
        server.start();
    }

    /** Sites whose name or URL holds the text, ignoring case; split by the asker's country on request. */
    static SearchResultsDC search(SearchDC search) {
        String text = search.SearchString.toLowerCase(Locale.ROOT);
        SearchResultsDC results = new SearchResultsDC();
        results.Results = new ArrayList<>();
        results.ResultsLocal = new ArrayList<>();
        for (SiteDC site : data.sites) {
            if (site.longText.toLowerCase(Locale.ROOT).contains(text) || site.URL.toLowerCase(Locale.ROOT).contains(text)) {
                boolean local = search.SplitResultsByCountryOrigin && site.idCountry == search.idCountry;
                (local ? results.ResultsLocal : results.Results).add(site);
            }
        }
        return results;
    }

    private static void route(String path, Route route) {
        server.createContext(path, exchange -> {
            int code = 200;
            String body = "service failing";
            if (failing) {
                code = 500;
            } else try {
                body = gson.toJson(route.answer(exchange));
            } catch (RuntimeException ex) {
                code = 400;
                body = String.valueOf(ex.getMessage());
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private static String param(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name) && parts.length == 2) return parts[1];
        }
        throw new IllegalArgumentException("missing " + name);
    }

    private static <T> T read(HttpExchange exchange, Class<T> type) {
        T value = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), type);
        if (value == null) throw new IllegalArgumentException("empty body");
        return value;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
