/*
 * Keeps every link the page follows inside the WebView rather than handing it to another app.
 */
package com.midario.smartdroid;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class MyWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
