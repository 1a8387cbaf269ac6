package com.midario.smartdroid.wikipedia.client.api;

/**
 * Looks up the Wikipedia article that best matches a query. ENDPOINT_URL is Wikipedia's API
 * address, unless the system property wikipedia.endpoint names another one.
 */
public interface WikipediaService {

    String ENDPOINT_URL = System.getProperty("wikipedia.endpoint", "https://en.wikipedia.org/w/api.php");

    WikipediaPage fetchWikipediaPage(String query) throws WikipediaConnectionException;
}
