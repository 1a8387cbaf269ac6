/*
 * Checks what a start shows: the search screen and a ready engine on a normal start, and the mic
 * prompt returning on each launch until the mic is used. It also checks the privacy policy menu
 * entry, which opens WebViewActivity with the policy URL and keeps links inside its WebView.
 */
package com.midario.smartdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start and the privacy policy. */
public class StartTest extends AppTestBase {

    @Test
    public void startShowsTheSearchScreenAndSetsUpTheEngine() {
        launchReady();

        assertEquals(activity.getString(R.string.app_name), ((Toolbar) view(R.id.toolbar)).getTitle());
        assertEquals(View.VISIBLE, view(R.id.micActionButton).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.mediaController).getVisibility());
        // No article yet, so the ad view stays hidden and the drawer is empty.
        assertEquals(View.INVISIBLE, view(R.id.adView).getVisibility());
        assertEquals(0, ((ListView) view(R.id.left_drawer)).getAdapter().getCount());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertNotNull(tts);
        assertTrue(analyticsLogged("app_resumed"));
        // A ready start shows no dialog at all: no store offer, no rating prompt and no engine
        // error.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void micPromptShowsOnEachStartUntilTheMicIsPressed() {
        installRecognizer();
        // launch without launchReady leaves the prompt preference unset, so the tap-target prompt
        // appears.
        launch();
        assertTrue(micPromptShown());
        // Each launch builds a new activity, so the old one is taken fully down first.
        controller.pause().stop().destroy();

        launch();
        assertTrue(micPromptShown());
        // Pressing the mic marks the prompt as seen, even when the recognition is cancelled.
        ask(null);
        controller.pause().stop().destroy();

        launch();
        assertFalse(micPromptShown());
    }

    @Test
    public void privacyPolicyOpensInItsOwnWebView() {
        launchReady();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_privacy_policy));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        String url = activity.getString(R.string.privacy_policy_url);
        assertEquals(url, started.getStringExtra(WebViewActivity.URL));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView webView = page.findViewById(R.id.webViewActivity);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // False means the WebView loads the link itself rather than leaving it to the client.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/terms"));
    }
}
