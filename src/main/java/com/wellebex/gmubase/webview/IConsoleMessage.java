package com.wellebex.gmubase.webview;

/**
 * 对应 android.webkit.ConsoleMessage
 */
public interface IConsoleMessage {

    /**
     * 与 ConsoleMessage.MessageLevel 同名对应
     */
    enum MessageLevel {
        TIP,
        LOG,
        WARNING,
        ERROR,
        DEBUG
    }

    MessageLevel messageLevel();

    String message();

    String sourceId();

    int lineNumber();

    Object getRealObject();
}
