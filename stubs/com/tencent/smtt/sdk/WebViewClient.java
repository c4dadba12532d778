// Stand-in for the X5 SDK's WebViewClient (not served here): the base that WebView's system client
// calls; each method does what a base does, nothing.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;
import android.net.http.SslError;

import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

public class WebViewClient {

    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    }

    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return false;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
