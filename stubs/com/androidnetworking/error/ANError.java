/* Stand-in for Fast Android Networking (not served here): a small replacement that does its requests with OkHttp. */
package com.androidnetworking.error;

public class ANError extends Exception {
    public ANError(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
