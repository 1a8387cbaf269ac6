package com.midario.smartdroid.wikipedia.reader.impl;

/**
 * This class contains all the property names of the response from the Query action of Wikipedia API.
 */
public class WikipediaQueryResponseFields {

    /** Object that contains all the info of the query*/
    public static final String QUERY = "query";

    /**
     * Object keyed by page id as a string; the parser reads its first key.
     */
    public static final String PAGES = "pages";
    public static final String PAGE_ID = "pageid";
    public static final String EXTRACT = "extract";
    public static final String TITLE = "title";
    public static final String FULLURL = "fullurl";
    public static final String IMAGE_INFO = "imageinfo";
    public static final String URL = "url";
    public static final String SIZE = "size";
    public static final String MIME = "mime";

    /**
     * Holds only constants, so it cannot be instantiated.
     */
    private WikipediaQueryResponseFields() {
    }
}
