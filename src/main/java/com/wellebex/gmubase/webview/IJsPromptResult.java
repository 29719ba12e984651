package com.wellebex.gmubase.webview;

/**
 * 对应 android.webkit.JsPromptResult
 */
public interface IJsPromptResult extends IJsResult {
    void confirm(String value);
}
