/*
 * Passes the WebView's progress and title events to the WebCallback, which owns the progress bar
 * and the title.
 */
package com.talnero.paysdk.web;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's loading progress and, where the caller gave no title, the page's title.
 */
public class WebChromeHandler extends WebChromeClient {
    private final WebCallback callback;

    public WebChromeHandler(WebCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        callback.updateProgress(newProgress);
        // Progress runs from 0 to 100, and the bar hides only once the page reports 100; for
        // example, 60 keeps it visible.
        callback.setProgressVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // A title set by the caller wins; the page's title is used only when the caller's title is
        // null or empty.
        if (TextUtils.isEmpty(callback.getWebParam().getTitle())) {
            callback.runCallbackIfEnabled(title);
        }
    }
}
