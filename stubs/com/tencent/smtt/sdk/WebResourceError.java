// Stand-in for the X5 SDK's WebResourceError (not served here); MyWebView calls none of its members.
package com.tencent.smtt.sdk;

public class WebResourceError {
}
