/*
 * Builds an HTTP request step by step and sends it with HttpURLConnection, turning the response
 * into a parsed Page. The setters store the timeout, body, headers and encoded query on the
 * instance and return it for chaining; get or sendRequest then call send. send adds the query to
 * the address, writes the body for methods that take one, rejects statuses of 400 and above, and
 * parses the text against the final address.
 */
package net.request;

import net.jalvovia.HttpRequest;
import net.page.Page;
import net.reader.PageReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Une {@link HttpRequest} exécutée par {@link HttpURLConnection} ; la réponse est lue par un
 * {@link PageReader}.
 */
public class HttpRequestImpl implements HttpRequest {

    private final String url;
    /**
     * Holds name=value pairs already percent-encoded and joined by "&": adding ("q", "a b") then
     * ("n", "1") gives q=a+b&n=1.
     */
    private final StringBuilder query = new StringBuilder();
    /**
     * Insertion order is kept, so headers are set in the order given; setting a name again
     * replaces its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Zero until set, which HttpURLConnection takes as no timeout for both connect and read.
     */
    private int timeout;
    /**
     * Null means no body, and sendRequest uses that to choose GET over POST.
     */
    private String body;

    private HttpRequestImpl(String url) {
        this.url = url;
    }

    public static HttpRequest create(String url) {
        return new HttpRequestImpl(url);
    }

    /**
     * Envoie la requête en GET, sans corps.
     */
    @Override
    public Page get() throws IOException {
        return send(HttpMethod.GET);
    }

    /**
     * Envoie la requête en POST si un corps a été donné, en GET sinon.
     */
    @Override
    public Page sendRequest() throws IOException {
        return send(body == null ? HttpMethod.GET : HttpMethod.POST);
    }

    @Override
    public HttpRequest setTimeout(int timeoutMillis) {
        timeout = timeoutMillis;
        return this;
    }

    @Override
    public HttpRequest setBody(String text) {
        body = text;
        return this;
    }

    @Override
    public HttpRequest setContentType(String mimeType) {
        return setHeader("Content-Type", mimeType);
    }

    @Override
    public HttpRequest addQueryParam(String name, String value) {
        try {
            // The "&" goes before every pair but the first.
            query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8"))
                    .append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (IOException e) {
            // The encoding failure is an IOException; UTF-8 is a charset every Java platform must
            // support, so it is rethrown unchecked rather than declared.
            throw new IllegalStateException(e);
        }
        return this;
    }

    @Override
    public HttpRequest setUserAgent(String agentString) {
        return setHeader("User-Agent", agentString);
    }

    @Override
    public HttpRequest setHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    private Page send(HttpMethod method) throws IOException {
        // An address that already has a query gets "&", any other gets "?": /p?a=1 with b=2
        // becomes /p?a=1&b=2, and /p becomes /p?b=2.
        String address = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Only methods that take a body write one. setDoOutput must come before
            // getOutputStream, and writing starts the request, so every setting above must come
            // first.
            if (method.supportsRequestBody()) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            // getResponseCode sends the request if it has not been sent yet and waits for the
            // status line.
            int status = connection.getResponseCode();
            // getInputStream would throw for these statuses anyway; this turns them into an
            // IOException naming the status and the address.
            if (status >= 400) {
                throw new IOException("HTTP " + status + " for " + address);
            }
            // getURL gives the address after any redirects, so relative links resolve against
            // where the page really came from.
            return new PageReader().read(readBody(connection), connection.getURL().toString());
        } finally {
            // The connection is dropped on every path, success or exception, and only after the
            // body has been fully read.
            connection.disconnect();
        }
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        String charset = "UTF-8";
        String type = connection.getContentType();
        if (type != null && type.contains("charset=")) {
            // Takes the text after "charset=" up to any ";": "text/html; charset=ISO-8859-1" gives
            // ISO-8859-1. Without one, UTF-8 is assumed.
            charset = type.substring(type.indexOf("charset=") + 8).split(";")[0].trim();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        // An unknown charset name makes toString throw UnsupportedEncodingException, which leaves
        // send as an IOException.
        return bytes.toString(charset);
    }

}
