/*
 * Fetches data from and sends JSON to a web service. Each public method builds a route relative to
 * the service_url resource, passes it through request, and maps the answer with a single Gson set
 * to DATE_FORMAT. Reads use GET with query strings, while search and adding a user site POST a
 * JSON body. Any status other than 200, and any network failure, reaches the caller as an
 * IOException. Each call blocks until the answer arrives or a timeout expires.
 */
package com.beldarex.core.services;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.beldarex.core.R;
import com.beldarex.core.entities.GroupDC;
import com.beldarex.core.entities.SearchDC;
import com.beldarex.core.entities.SearchResultsDC;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.entities.UserSiteDC;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Client of the web service at the service_url string resource; any failed request throws.
 */
public class ServiceManager {

    /**
     * The one format dates travel in, both ways.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private Context context;
    /**
     * One Gson serves both directions, so dates are written and read with the same pattern.
     */
    private Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

    public ServiceManager(Context con) {
        context = con;
    }

    public ArrayList<GroupDC> getGroupsByDefaultCountry() throws IOException {
        // The resource must hold an integer, or parseInt throws NumberFormatException.
        int idCountry = Integer.parseInt(context.getString(R.string.idCountry));
        String json = request("groups?idCountry=" + idCountry, null);
        // The TypeToken keeps the list's element type, which a plain class literal would lose to
        // erasure.
        return gson.fromJson(json, new TypeToken<ArrayList<GroupDC>>(){}.getType());
    }

    public ArrayList<SiteDC> getSitesByGroup(int idGroup) throws IOException {
        String json = request("sites?idGroup=" + idGroup, null);
        return gson.fromJson(json, new TypeToken<ArrayList<SiteDC>>(){}.getType());
    }

    public SearchResultsDC SearchSites(SearchDC search) throws IOException {
        return gson.fromJson(request("search", gson.toJson(search)), SearchResultsDC.class);
    }

    public void addUserSite(UserSiteDC userSite) throws IOException {
        // The answer's text is discarded, so the only result is an exception on failure.
        request("usersite", gson.toJson(userSite));
    }

    /**
     * GET when body is null, else POST of the JSON body; returns the answer's text.
     */
    private String request(String route, String body) throws IOException {
        // The route is appended to the base as it stands, so for a group of 7 the address is the
        // service_url text followed directly by "sites?idGroup=7".
        URL url = new URL(context.getString(R.string.service_url) + route);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Both the connect and the read wait up to 15 s; on expiry, a SocketTimeoutException (an
        // IOException) reaches the caller.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (body != null) {
                connection.setRequestMethod("POST");
                // setDoOutput must come before getOutputStream, and the body has to be written
                // before getResponseCode sends the request.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }

            int code = connection.getResponseCode();
            // Every other status, including 201 or 204, counts as a failure.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the answer in chunks of up to 4096 bytes until read returns -1 at the end of
            // the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            // The bytes are decoded as UTF-8, whatever charset the server declares.
            return text.toString("UTF-8");
        } finally {
            // disconnect runs both on success and on every exception thrown above.
            connection.disconnect();
        }
    }
}
