package com.midario.smartdroid.wikipedia.reader.api;

/**
 * Represents an exception when reading the response from Wikipedia service.
 */
public class WikipediaReaderException extends Exception {
    public WikipediaReaderException(String message) {
        super(message);
    }

    /**
     * Keeps the IO or JSON failure as the cause.
     */
    public WikipediaReaderException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
