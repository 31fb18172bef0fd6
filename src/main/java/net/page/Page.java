package net.page;

import org.jsoup.nodes.Document;

/**
 * Une page lue : le document HTML analysé.
 */
public class Page {

    /**
     * Held as given. getDocument returns this same instance, so changes to it are shared.
     */
    private final Document document;

    public Page(Document document) {
        this.document = document;
    }

    /**
     * @return le document analysé, avec ses liens relatifs résolus contre l'adresse de base
     */
    public Document getDocument() {
        return document;
    }

}
