package com.midario.smartdroid.wikipedia.reader.api;

import com.midario.smartdroid.wikipedia.client.api.WikipediaPage;

import java.io.InputStream;

/**
 * Represents a read for a Wikipedia response.
 */
public interface WikipediaResponseReader {

    /**
     * Reads the basic information for the article (if exist).
     *
     * @param inputStream
     *            The Wikipedia content to be read as a InputStream.
     * @return
     *            The WikipediaPage obtained from processing the content.
     * @throws WikipediaReaderException
     *            If there was an error reading the response.
     */
    WikipediaPage readArticle(InputStream inputStream) throws WikipediaReaderException;

    /**
     * Reads the title from an OpenSearch action response.
     *
     * @param inputStream
     *            The Wikipedia content to be read as a InputStream.
     * @return The title obtained from processing the content.
     * @throws WikipediaReaderException
     *            If there was an error reading the response.
     */
    String readTitleFromOpenSearchResult(InputStream inputStream) throws WikipediaReaderException;
}
