package com.midario.smartdroid.wikipedia.reader.api;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Represents a read to obtain URL of images from a Wikipedia response.
 */
public interface WikipediaImageURLsResponseReader {

    /**
     * Reads all the information for each image of a Wikipedia article.
     * @param inputStream
     *            The Wikipedia content to be read as a InputStream.
     * @return
     *            The URLs to the original image.
     * @throws WikipediaReaderException
     *            If there was an error reading the response.
     */
    List<URL> readWikipediaImageURLs(InputStream inputStream) throws WikipediaReaderException;
}
