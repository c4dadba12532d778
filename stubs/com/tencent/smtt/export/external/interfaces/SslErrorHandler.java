// Stand-in for the X5 SDK's SslErrorHandler (not served here); MyWebView calls none of its members.
package com.tencent.smtt.export.external.interfaces;

public class SslErrorHandler {
}
