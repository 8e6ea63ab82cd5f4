/*
 * Records when each page load starts and with which url, tells the callback when a load finishes,
 * and keeps only http and https navigation inside the WebView.
 */
package com.talnero.paysdk.web;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Follows the page's loading for the cashier screen; links that are not http(s), such as a bank
 * app's, open outside.
 */
public class WebViewHandler extends WebViewClient {
    private final WebCallback callback;
    private long startTime;
    private String currentUrl;

    public WebViewHandler(WebCallback callback, WebView webView) {
        this.callback = callback;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Reset on every onPageStarted, so it holds the start of the latest load in epoch
        // milliseconds.
        startTime = System.currentTimeMillis();
        currentUrl = url;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        callback.onPageReady();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // Returning false lets the WebView load http(s) itself.
            return false;
        }
        // Any other scheme, for example "mailto:x", goes to openExternal, and returning true stops
        // the WebView from loading it.
        callback.openExternal(url);
        return true;
    }
}
