package com.beldarex.core.util;

import android.util.Patterns;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebUtils {

    /**
     * True when the text is a well-formed web address.
     */
    public static boolean IsValidURL(String url) {
        // The whole text must match the pattern; null is never valid.
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Asks the address for real; true only when its server answers OK. Network errors throw.
     */
    public static boolean IsExistingURL(String url) throws IOException {
        // This is a GET. The text must carry a scheme URL knows, or MalformedURLException, an
        // IOException, is thrown.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Same-protocol redirects are followed by default, so an address that redirects to an
            // OK page counts as existing.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } finally {
            connection.disconnect();
        }
    }
}
