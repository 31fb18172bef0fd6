package net.jalvovia;

import net.page.Page;
import net.reader.PageReader;
import net.request.HttpRequestImpl;

/**
 * Une classe {@code HttpRequests} pour une fabrication et utilisation des requêtes HTTP.
 */
public class HttpRequests {

    /**
     * Crée et retourne une nouvelle {@link HttpRequest} pour le {@code url} donné.
     * @return la nouvelle requête construite
     */
    public static HttpRequest newRequest( String url ) {
        return HttpRequestImpl.create( url );
    }

    public static Page sendRequest( String content, String base, PageReader client ) {
        // Reads the given content against base through the client passed in.
        return client.read(content, base);
    }

    public static Page fetchUrl(String url) {
        // Uses the default reader with an empty base.
        return PageReader.readDefault(url, "" );
    }

}
