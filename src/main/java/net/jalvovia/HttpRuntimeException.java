/*
 * Unchecked exception that carries any Throwable as its cause.
 */
package net.jalvovia;

public final class HttpRuntimeException extends RuntimeException {

    public HttpRuntimeException( Throwable cause ) {
        super( cause );
    }

}
