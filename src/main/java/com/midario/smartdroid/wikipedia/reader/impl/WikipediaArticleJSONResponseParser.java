/*
 * Parses JSON responses from the Wikipedia API. readArticle turns a query-action response into a
 * WikipediaPage, and readTitleFromOpenSearchResult picks the first title out of an OpenSearch
 * response. Both read the whole stream as UTF-8 text through convertInputStreamToString and return
 * null for a null stream. Both wrap I/O and JSON errors in WikipediaReaderException.
 */
package com.midario.smartdroid.wikipedia.reader.impl;

import android.util.Log;

import com.midario.smartdroid.wikipedia.client.api.WikipediaPage;
import com.midario.smartdroid.wikipedia.client.impl.WikipediaPageImpl;
import com.midario.smartdroid.wikipedia.reader.api.WikipediaReaderException;
import com.midario.smartdroid.wikipedia.reader.api.WikipediaResponseReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a parser to the WikipediaClient.
 * <p>
 * Implements the required operations on response processing.
 */
public class WikipediaArticleJSONResponseParser implements WikipediaResponseReader {

    /** Log tag. */
    private static final String TAG = "WikipediaArticleJSONResponseParser";

    /**
     * Walks query, then pages, then the page object keyed by its id. A query or pages object that
     * is absent makes getJSONObject throw a JSONException.
     */
    @Override
    public WikipediaPage readArticle(InputStream inputStream) throws WikipediaReaderException {
        Log.d(TAG, "readArticle()");
        WikipediaPageImpl wikipediaPage = new WikipediaPageImpl();
        if (inputStream == null)
            return null;
        try {
            String response = convertInputStreamToString(inputStream);

            JSONObject jsonObject = new JSONObject(response);
            jsonObject = jsonObject.getJSONObject(WikipediaQueryResponseFields.QUERY);
            jsonObject = jsonObject.getJSONObject(WikipediaQueryResponseFields.PAGES);

            // Only the first key of the pages object is read, so any further pages in the response
            // are ignored.
            String pageId = jsonObject.keys().next();

            if (pageId != null && !pageId.isEmpty()) {
                // A negative page id means the page does not exist.
                if (Long.valueOf(pageId) < 0)
                    wikipediaPage.setMissing(true);
                else {
                    // An existing page must carry title, extract and fullurl strings. getString
                    // throws a JSONException for any that is absent, and that error surfaces as a
                    // WikipediaReaderException.
                    jsonObject = jsonObject.getJSONObject(pageId);

                    wikipediaPage.setTitle(jsonObject.getString(WikipediaQueryResponseFields.TITLE));
                    wikipediaPage.setPageId(pageId);
                    wikipediaPage.setExtract(jsonObject.getString(WikipediaQueryResponseFields.EXTRACT));
                    wikipediaPage.setFullURL(jsonObject.getString(WikipediaQueryResponseFields.FULLURL));
                }
            }
        } catch (IOException e) {
            throw new WikipediaReaderException("Error converting from InputStream to String ", e);
        } catch (JSONException e) {
            throw new WikipediaReaderException("Error reading json response ", e);
        }
        // A missing page comes back with only its missing flag set; its title, id, extract and URL
        // are left unset.
        return wikipediaPage;
    }

    @Override
    public String readTitleFromOpenSearchResult(InputStream inputStream) throws WikipediaReaderException {
        Log.d(TAG, "readTitleFromOpenSearchResult()");
        if (inputStream == null)
            return null;
        String title = null;
        try {

            String response = convertInputStreamToString(inputStream);

            // An OpenSearch reply is an array whose second element lists the matching titles. For
            // example, ["Rome",["Rome","Roman Empire"]] yields "Rome".
            JSONArray jsonArray = new JSONArray(response);
            // With one element or fewer the title stays null. An empty title list makes get(0)
            // throw a JSONException, which is then wrapped.
            if (jsonArray.length() > 1)
                title = (String) jsonArray.getJSONArray(1).get(0);
        } catch (IOException e) {
            throw new WikipediaReaderException("Error converting from InputStream to String ", e);
        } catch (JSONException e) {
            throw new WikipediaReaderException("Error reading json response ", e);
        }

        return title;
    }

    /**
     * Transform the input stream of bytes into a string
     * @param inputStream The input stream to be parsed
     * @return The input stream as string
     * @throws IOException Any issue with the input stream
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        // readLine strips every line ending, and a '\n' is appended after each line, including the
        // last. This keeps the line breaks for the JSON parser, which ignores the trailing
        // newline.
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            sb.append(line).append('\n');
        }
        return sb.toString();
    }
}
