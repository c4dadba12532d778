// Stand-in for the X5 SDK's JsPromptResult (not served here): hands on to the system JsPromptResult.
package com.tencent.smtt.export.external.interfaces;

public class JsPromptResult {

    private final android.webkit.JsPromptResult mResult;

    public JsPromptResult(android.webkit.JsPromptResult result) {
        mResult = result;
    }

    public void confirm(String result) {
        mResult.confirm(result);
    }

    public void cancel() {
        mResult.cancel();
    }
}
