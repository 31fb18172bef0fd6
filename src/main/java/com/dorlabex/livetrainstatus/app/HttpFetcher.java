/*
 * Downloads a URL's body as one string over HttpURLConnection, sending a fixed browser User-Agent
 * and, when given, a Referer header. The two-argument fetch records in the shared succeeded flag
 * whether the whole body was read. The one-argument fetch reads that flag straight after the call
 * and turns any failure into null.
 */
package com.dorlabex.livetrainstatus.app;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an HTTP or HTTPS URL and returns the whole body as one string.
 */
public class HttpFetcher {
    private HttpURLConnection connection = null;
    /**
     * Set false at the start of each two-argument fetch and true only once the whole body has been
     * read.
     */
    private boolean succeeded;

    /** The pnr screens' form: the body, or null when the request fails. */
    public String fetch(String url) {
        String body = fetch(url, "");
        return succeeded ? body : null;
    }

    public String fetch(String url, String refferer) {
        // Returned when reading fails, so a failed read yields the text "Done" rather than null. A
        // malformed URL instead returns the exception's text.
        String result = "Done";
        succeeded = false;
        HttpURLConnection urlConnection = null;
        try {
            URL urlx = new URL(url);
            urlConnection = (HttpURLConnection) urlx.openConnection();
        } catch (Exception exception) {
            result = exception.toString();
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            return result;
        }
        try {
            // An empty referrer skips the Referer header; any other value is sent as given.
            if (!refferer.equals("")) {
                urlConnection.setRequestProperty("Referer", refferer);
            }
            urlConnection.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.116 Safari/537.36");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder serverResponse = new StringBuilder();
            String line;

            // readLine strips line breaks, so a multi-line body comes back joined with no
            // separator: "a\nb" becomes "ab".
            while((line = bufferedReader.readLine()) != null) {
                serverResponse.append(line);
            }
            bufferedReader.close();
            String response = serverResponse.toString();
            urlConnection.disconnect();
            succeeded = true;
            return response;
        } catch (Throwable e) {
            // A failed read falls through to the default result.
        }
        return result;
    }

    public void disconnect() {
        try {
            connection.disconnect();
        } catch (Exception e) {

        }
    }

}
