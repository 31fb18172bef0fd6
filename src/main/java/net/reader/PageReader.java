package net.reader;

import net.jalvovia.HttpIOException;
import net.page.Page;

import org.jsoup.Jsoup;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Lit un contenu HTML en {@link Page}.
 */
public class PageReader {

    /**
     * Analyse le contenu ; les liens relatifs sont résolus contre {@code base}.
     */
    public Page read(String content, String base) {
        // Parses the text already read. Relative links resolve against base.
        return new Page(Jsoup.parse(content, base));
    }

    /**
     * Télécharge {@code url} et l'analyse avec la base donnée ; le jeu de caractères vient de la page.
     *
     * @throws HttpIOException si la page ne peut pas être lue
     */
    public static Page readDefault(String url, String base) {
        try (InputStream in = new URL(url).openStream()) {
            // A null charset lets Jsoup take it from the page's meta tag, or use UTF-8 without
            // one.
            return new Page(Jsoup.parse(in, null, base));
        } catch (IOException e) {
            // IOException is wrapped unchecked, so callers of readDefault need not declare it.
            throw new HttpIOException(e);
        }
    }

}
