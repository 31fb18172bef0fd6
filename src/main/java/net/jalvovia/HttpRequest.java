/*
 * Declares a chained HTTP client contract: HttpRequest setters return the request so calls can be
 * strung together, and get or sendRequest run it and return a Page. HttpRequestBase takes its own
 * subtype as T, so the setters inherited by HttpRequestConfig and HttpConnectionRequest return
 * that subtype and chaining keeps the wider type. HttpRequestConfig holds timeout, charset, form
 * parts, proxy, SSL settings and the PageReader client. FormPart describes one form part, and
 * HttpMethod records which methods take a body.
 */
package net.jalvovia;

import net.page.Page;
import net.reader.PageReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * Création d'une requête client, configuration de paramètres et demande d'exécution.
 */
public interface HttpRequest {
    /**
     * Both ways of running the request report I/O failure as a checked IOException.
     */
    Page get() throws IOException;

    Page sendRequest() throws IOException;

    HttpRequest setTimeout(int timeoutMillis);

    HttpRequest setBody(String text);

    HttpRequest setContentType(String mimeType);

    HttpRequest addQueryParam(String name, String value);

    HttpRequest setUserAgent(String agentString);

    HttpRequest setHeader(String name, String value);

    /**
     * Paire nom/valeur, éventuellement accompagnée d'un flux.
     */
    interface FormPart {

        String getName();

        String value();

        boolean isFile();

        String getFileName();

        InputStream openStream();
    }

    /**
     * Interface that provides the request with preferences and other configuration.
     */
    interface HttpRequestConfig extends HttpRequestBase<HttpRequestConfig> {

        HttpRequestConfig setTimeout(int millis);

        HttpRequestConfig addPart(FormPart part);

        int getTimeout();

        int getBufferSize();

        HttpRequestConfig setCharset(String defaultEncodingCharset);

        HttpRequestConfig setClient(PageReader client);

        String getCharset();

        SSLSocketFactory getSslSocketFactory();

        Collection<FormPart> getParts();

        Proxy getProxy();

        boolean isFollowRedirects();

        boolean isTrustAllCerts();

        String getUserAgent();

        PageReader getClient();

        boolean isUncompress();
    }

    /**
     * @param <T> le type de retour des méthodes setter du concret {@link HttpRequestBase}
     */
    interface HttpRequestBase<T extends HttpRequestBase> {

        T setMethod(HttpMethod method);

        URL getUrl();

        T removeHeader(String name);

        HttpMethod getMethod();

        String getHeader(String name);

        T setHeader(String name, String value);

        boolean hasHeader(String name);

        T setUrl(URL url);

        /**
         * getHeaders gives one string per header name, while getAllHeaders maps each name to a
         * list of values.
         */
        Map<String, String> getHeaders();

        Map<String, List<String>> getAllHeaders();

        T addHeader(String name, String value);

    }

    interface HttpConnectionRequest extends HttpRequestBase<HttpConnectionRequest> {

        Page send() throws IOException;

    }

    /**
     * Méthode HTTP ; indique si elle accepte un corps de requête.
     */
    enum HttpMethod {
        /**
         * POST, PUT and PATCH are the only constants whose supportsRequestBody returns true.
         */
        GET(false),
        POST(true),
        PUT(true),
        DELETE(false),
        PATCH(true),
        HEAD(false),
        OPTIONS(false),
        TRACE(false);

        /**
         * Fixed per constant by its constructor argument and never changed.
         */
        private final boolean hasBody;

        HttpMethod(boolean hasBody) {
            this.hasBody = hasBody;
        }

        public final boolean supportsRequestBody() {
            return hasBody;
        }
    }

}
