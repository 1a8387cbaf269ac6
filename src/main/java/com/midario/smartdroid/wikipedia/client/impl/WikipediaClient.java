/*
 * Fetches a Wikipedia article by title over HTTP and parses the JSON reply into a WikipediaPage
 * through WikipediaArticleJSONResponseParser. fetchWikipediaPage first queries the exact title; if
 * the reply marks the page missing, it runs an OpenSearch limited to one result and repeats the
 * query with the title found. Every request goes through buildURL, which appends the query string
 * to ENDPOINT_URL, and doRequest, which returns the body only on HTTP 200. Network I/O runs on the
 * calling thread.
 */
package com.midario.smartdroid.wikipedia.client.impl;

import android.util.Log;

import com.midario.smartdroid.wikipedia.client.api.WikipediaConnectionException;
import com.midario.smartdroid.wikipedia.client.api.WikipediaPage;
import com.midario.smartdroid.wikipedia.client.api.WikipediaService;
import com.midario.smartdroid.wikipedia.reader.api.WikipediaReaderException;
import com.midario.smartdroid.wikipedia.reader.api.WikipediaResponseReader;
import com.midario.smartdroid.wikipedia.reader.impl.WikipediaArticleJSONResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WikipediaClient implements WikipediaService {
    public static final String TAG = WikipediaClient.class.getSimpleName();
    /**
     * One parser reads both reply kinds: article JSON and the OpenSearch title list.
     */
    private final WikipediaResponseReader wikipediaJSONResponseReader = new WikipediaArticleJSONResponseParser();
    private final ClientConfig config;

    public WikipediaClient(ClientConfig config) {
        this.config = config;
    }

    /**
     * The page returned can still be missing: when OpenSearch finds no title, the first reply's
     * page is kept, and when the retried title is also missing, that second page is returned.
     */
    @Override
    public WikipediaPage fetchWikipediaPage(String query) throws WikipediaConnectionException {
        Log.d(TAG, "fetchWikipediaPage for: " + query);
        WikipediaPage resultPage = null;
        try {
            InputStream responseStream = searchWikipedia(query);
            resultPage = wikipediaJSONResponseReader.readArticle(responseStream);
            if (resultPage.isMissing()) {
                // try to perform the search using the OpenSearch
                String queryNormalized = normalizeTextTitle(query);
                // A null or empty title means OpenSearch matched nothing, so no second query is
                // sent.
                if (queryNormalized != null && !queryNormalized.isEmpty()) {
                    responseStream = searchWikipedia(queryNormalized);
                    resultPage = wikipediaJSONResponseReader.readArticle(responseStream);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace(); // todo: handle it!
        } catch (WikipediaReaderException e) {
            // the page read so far, if any, is returned; an unreadable first reply is raised like
            // a failed request
            if (resultPage == null) {
                throw new WikipediaConnectionException("Error reading the response", e);
            }
        } catch (IOException e) {
            throw new WikipediaConnectionException("Error performing the http request", e);
        }

        return resultPage;
    }

    /**
     * Asks for the plain-text extract and the page URL in JSON, following redirects; the wiki
     * section format puts "== Title ==" marks into the extract, which
     * WikipediaPageImpl.getTableOfContents splits on.
     */
    private InputStream searchWikipedia(String query) throws IOException {
        String queryBuilt = new WikipediaQuery.Builder("query")
                .prop("extracts", "info")
                .inprop("url")
                .format("json")
                .exsectionformat("wiki")
                .titles(query)
                .explaintext()
                .redirects()
                .build();

        return doRequest(buildURL(queryBuilt));
    }

    private String normalizeTextTitle(String query) throws IOException, WikipediaReaderException {
        Log.d(TAG, "normalizeTextTitle for: " + query);
        InputStream responseStream = performOpenSearch(query);
        return wikipediaJSONResponseReader.readTitleFromOpenSearchResult(responseStream);
    }

    /**
     * With a limit of 1, the reply holds at most one candidate title.
     */
    private InputStream performOpenSearch(String queryText) throws IOException {
        String wikipediaQuery = new WikipediaQuery.Builder("opensearch")
                .limit(1)
                .search(queryText)
                .format("json")
                .build();

        InputStream response = doRequest(buildURL(wikipediaQuery));
        Log.d(TAG, "Open Search Query built: " + wikipediaQuery);
        return response;
    }

    /**
     * getResponseCode sends the request and waits for the reply; any code but 200, redirects
     * included, becomes an IOException that fetchWikipediaPage turns into
     * WikipediaConnectionException.
     */
    private InputStream doRequest(URL fullUrl) throws IOException {
        Log.d(TAG, "request URL: " + fullUrl);
        HttpURLConnection httpRequest = (HttpURLConnection) fullUrl.openConnection();
        int responseCode = httpRequest.getResponseCode();

        if (responseCode == HttpURLConnection.HTTP_OK) {
            return httpRequest.getInputStream();
        } else {
            throw new IOException("Http result code is not 200 OK! Result code: " + String.valueOf(responseCode));
        }
    }

    /**
     * No encoding happens here; the query string is appended exactly as the builder produced it.
     */
    private URL buildURL(String wikipediaQuery) throws MalformedURLException {
        return new URL(ENDPOINT_URL + wikipediaQuery);
    }
}
