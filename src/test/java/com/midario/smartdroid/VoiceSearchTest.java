/*
 * Runs voice searches end to end against the local Wikipedia endpoint the base class sets up. A
 * spoken title loads the article HTML, names the toolbar and fills the drawer, and a missed title
 * is found through open search. A phrase with no article, or no connection, ends in a snackbar.
 * The WebView client's callbacks and the back key walking the WebView's history are also covered.
 */
package com.midario.smartdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Voice search and the article WebView. */
public class VoiceSearchTest extends AppTestBase {

    @Test
    public void spokenTitleShowsTheArticleAndStartsReading() {
        launchReady();
        ask("Honey bee");

        // The article reaches the WebView as HTML data with a base URL, not as a page load.
        String html = shadowOf((WebView) view(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h1>Honey bee</h1>"));
        assertTrue(html.contains("waggle dance"));
        assertEquals("Honey bee", ((Toolbar) view(R.id.toolbar)).getTitle());
        ListAdapter drawer = ((ListView) view(R.id.left_drawer)).getAdapter();
        // Three section titles reach the drawer for this article.
        assertEquals(3, drawer.getCount());
        assertEquals("Colony", drawer.getItem(0));
        assertEquals("Dance", drawer.getItem(2));
        // Reading starts with the introduction, before any section title.
        assertTrue(shadowOf(tts).getSpokenTextList().get(0).startsWith("The honey bee is a flying insect"));
        // The ad view shows once an article is on screen.
        assertEquals(View.VISIBLE, view(R.id.adView).getVisibility());
        assertTrue(analyticsLogged("wikipedia_response_ok"));
    }

    @Test
    public void titleThatTheQueryMissesIsFoundThroughOpenSearch() {
        launchReady();
        // The capitalised phrase matches no title directly; the open-search answer supplies
        // Lighthouse, whose article has two sections.
        ask("LIGHTHOUSE");

        assertEquals("Lighthouse", ((Toolbar) view(R.id.toolbar)).getTitle());
        assertEquals(2, ((ListView) view(R.id.left_drawer)).getAdapter().getCount());
    }

    @Test
    public void phraseWithNoArticleSaysNotFound() {
        launchReady();
        ask("Zebra crossing");

        assertEquals(activity.getString(R.string.error_not_found), snackbarText());
        assertEquals(View.VISIBLE, view(R.id.micActionButton).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.adView).getVisibility());
        // Nothing is spoken when no article comes back.
        assertNull(shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void unreachableWikipediaSaysConnectionError() throws Exception {
        launchReady();
        // Shuts the endpoint so the request fails. The finally block restarts it on the same port,
        // because WikipediaService read the address once and later tests reuse it.
        stopStandIn();
        try {
            ask("Honey bee");
        } finally {
            restartStandIn();
        }

        assertEquals(activity.getString(R.string.error_on_connection), snackbarText());
        assertEquals(View.VISIBLE, view(R.id.micActionButton).getVisibility());
    }

    @Test
    public void cancelledRecognitionChangesNothing() {
        launchReady();
        ask(null);

        assertEquals(View.VISIBLE, view(R.id.micActionButton).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.ProgressBarWebView).getVisibility());
        // A cancelled recognition starts no search, so there is no progress, toast, snackbar or
        // speech.
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(snackbarText());
        assertNull(shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void backWalksTheArticleHistoryAndLinksShowTheProgressIndicator() {
        launchReady();
        ask("Honey bee");
        WebView webView = (WebView) view(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String link = "https://en.wikipedia.org/wiki/Insect";

        // onPageStarted shows the progress indicator and onPageFinished hides it with GONE.
        client.onPageStarted(webView, link, null);
        assertEquals(View.VISIBLE, view(R.id.ProgressBarWebView).getVisibility());
        client.onPageFinished(webView, link);
        assertEquals(View.GONE, view(R.id.ProgressBarWebView).getVisibility());
        client.onPageStarted(webView, link, null);
        // An error on a subresource also hides the indicator.
        client.onReceivedError(webView, subresource(link), null);
        assertEquals(View.GONE, view(R.id.ProgressBarWebView).getVisibility());

        // With two history entries, the first back goes to about:blank and keeps the activity.
        // With nothing left behind that, the second back finishes it.
        shadowOf(webView).pushEntryToHistory("about:blank");
        shadowOf(webView).pushEntryToHistory(link);
        activity.onBackPressed();
        assertEquals("about:blank", webView.getUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * A bare request that is not for the main frame, so the client sees a subresource failure.
     */
    private static WebResourceRequest subresource(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
