package net.jalvovia;

import java.io.IOException;

/**
 * Une exception d'exécution ({@link RuntimeException}) qui encapsule une exception d'IO ({@link IOException}).
 */
public class HttpIOException extends RuntimeException {

    public HttpIOException(IOException e) {
        super(e);
    }

    /**
     * Crée une instance de {@link HttpIOException} encapsulant une exception IO nouvellement instanciée avec le
     * message.
     *
     * @param message le message de l'exception IO encapsulée
     */
    public HttpIOException(String message ) {
        // The message goes on the wrapped IOException.
        super( new IOException(message) );
    }

    /**
     * @return l'exception IO encapsulée
     */
    public IOException getIOException() {
        // This cast holds because both constructors always set an IOException as the cause.
        return (IOException) getCause();
    }

}
