// Stand-in for the X5 SDK's CookieManager (not served here): hands on to the system CookieManager.
package com.tencent.smtt.sdk;

public class CookieManager {

    private static final CookieManager sInstance = new CookieManager();

    public static CookieManager getInstance() {
        return sInstance;
    }

    public void setAcceptCookie(boolean accept) {
        android.webkit.CookieManager.getInstance().setAcceptCookie(accept);
    }

    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView.mWebView, accept);
    }
}
