// Stand-in for the X5 SDK's WebResourceRequest (not served here): hands on to the system request.
package com.tencent.smtt.sdk;

import android.net.Uri;

public class WebResourceRequest {

    private final android.webkit.WebResourceRequest mRequest;

    WebResourceRequest(android.webkit.WebResourceRequest request) {
        mRequest = request;
    }

    public boolean isForMainFrame() {
        return mRequest.isForMainFrame();
    }

    public Uri getUrl() {
        return mRequest.getUrl();
    }
}
