package com.midario.smartdroid.wikipedia.client.api;

/**
 * Wraps I/O failures, including non-200 HTTP replies and an unreadable first reply, during
 * Wikipedia requests.
 */
public class WikipediaConnectionException extends Exception {

    public WikipediaConnectionException(String message) {
        super(message);
    }


    public WikipediaConnectionException(String message, Throwable t) {
        super(message, t);
    }
}
