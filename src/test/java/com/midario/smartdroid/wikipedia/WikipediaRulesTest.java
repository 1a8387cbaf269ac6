/*
 * Tests the Wikipedia layers beneath voice search without the activity. It covers the query
 * strings WikipediaQuery.Builder writes and the parser's answers for missing pages, pages without
 * an extract and open-search arrays of each shape. It also covers WikipediaPageImpl splitting an
 * extract into table-of-contents entries and filtering page HTML.
 */
package com.midario.smartdroid.wikipedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.midario.smartdroid.wikipedia.client.api.WikipediaPage;
import com.midario.smartdroid.wikipedia.client.impl.WikipediaPageImpl;
import com.midario.smartdroid.wikipedia.client.impl.WikipediaQuery;
import com.midario.smartdroid.wikipedia.reader.api.WikipediaReaderException;
import com.midario.smartdroid.wikipedia.reader.impl.WikipediaArticleJSONResponseParser;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules under voice search: the query string, the response parser and the page's sections. */
@RunWith(RobolectricTestRunner.class)
public class WikipediaRulesTest {

    private final WikipediaArticleJSONResponseParser parser = new WikipediaArticleJSONResponseParser();

    private static InputStream json(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void queryBuilderEncodesValuesAndKeepsItsParameterOrder() {
        // The output follows the builder's own order, not the call order: titles comes before
        // format and prop though it was set after them. The space encodes as a plus, prop values
        // join with a bare pipe, and explaintext has no value.
        assertEquals("?action=query&titles=Honey+bee&format=json&prop=extracts|info&inprop=url"
                        + "&exsectionformat=wiki&explaintext&redirects=true",
                new WikipediaQuery.Builder("query").prop("extracts", "info").inprop("url").format("json")
                        .exsectionformat("wiki").titles("Honey bee").explaintext().redirects().build());
        // The ampersand inside a value becomes %26, so it cannot split the parameter; search again
        // precedes limit though limit was set first.
        assertEquals("?action=opensearch&search=R%26B&format=json&limit=1",
                new WikipediaQuery.Builder("opensearch").limit(1).search("R&B").format("json").build());
        // prop with no values still writes the key, with an empty value.
        assertEquals("?action=query&prop=", new WikipediaQuery.Builder("query").prop().build());
    }

    @Test
    public void parserTellsMissingPagesAndEmptyOpenSearchAnswers() throws Exception {
        // A page under key -1 marked missing parses to a page that is both missing and empty,
        // rather than throwing.
        WikipediaPage missing = parser.readArticle(json("{\"query\":{\"pages\":{\"-1\":{\"title\":\"Zebra\",\"missing\":\"\"}}}}"));
        assertTrue(missing.isMissing());
        assertTrue(missing.isEmpty());

        // A found page without an extract is an error, not an empty page.
        assertThrows(WikipediaReaderException.class,
                () -> parser.readArticle(json("{\"query\":{\"pages\":{\"7\":{\"title\":\"No extract\"}}}}")));
        // An empty title list throws, while an array holding only the query yields null.
        assertThrows(WikipediaReaderException.class,
                () -> parser.readTitleFromOpenSearchResult(json("[\"zebra\",[],[],[]]")));
        assertNull(parser.readTitleFromOpenSearchResult(json("[\"zebra\"]")));
        // The answer is the first title in the array's second element.
        assertEquals("Honey bee", parser.readTitleFromOpenSearchResult(json("[\"honey\",[\"Honey bee\"],[\"\"],[\"u\"]]")));
    }

    @Test
    public void pageSplitsOnSecondLevelHeadingsOnly() {
        WikipediaPageImpl page = new WikipediaPageImpl();
        // Before any extract is set, the table of contents is empty.
        assertEquals(Collections.emptyList(), page.getTableOfContents());

        page.setExtract("Intro\n== History ==\nOld days\n=== Early ===\nFirst\n== Today ==\nNow");
        List<String> toc = page.getTableOfContents();

        // Only == headings split the text; === Early === stays inside the body, with its newlines
        // turned into spaces, and titles lose their signs and padding.
        assertEquals(Arrays.asList("Intro", "History", "Old days === Early === First", "Today", "Now"), toc);
        // From the five entries, only the two heading titles come back.
        assertEquals(Arrays.asList("History", "Today"), page.extractSectionTitles(toc));
    }

    @Test
    public void filteredHtmlDropsTheWikipediaChrome() {
        WikipediaPageImpl page = new WikipediaPageImpl();
        // With no document set, the filtered HTML is the empty string.
        assertEquals("", page.getFilteredPageContentAsHtml());

        page.setPageContentAsJsoupDoc(Jsoup.parse("<div class='header-container'>Menu</div><div class='hatnote'>See also</div>"
                + "<a id='ca-edit'>Edit</a><a id='ca-watch'>Watch</a><p>Bees make honey.</p>"));
        String html = page.getFilteredPageContentAsHtml();

        assertTrue(html.contains("<p>Bees make honey.</p>"));
        // The header container, hatnote, edit and watch links are all removed, while the paragraph
        // stays.
        for (String chrome : Arrays.asList("Menu", "See also", "Edit", "Watch")) {
            assertFalse(html.contains(chrome));
        }
    }
}
