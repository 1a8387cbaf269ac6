/*
 * Shows one web page in a WebView with JavaScript enabled. The address comes from the launching
 * intent's string extra under URL, and MyWebViewClient keeps any followed links inside the view.
 */
package com.midario.smartdroid;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewActivity extends Activity {

    private WebView webView;
    /**
     * This is the extra key that callers must use to pass the page address.
     */
    public static final String URL = "URL";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        webView = findViewById(R.id.webViewActivity);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        String url = getIntent().getStringExtra(URL);
        webView.loadUrl(url);
    }

}
