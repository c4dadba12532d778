// Stand-in for the X5 SDK's IX5WebChromeClient (not served here).
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
