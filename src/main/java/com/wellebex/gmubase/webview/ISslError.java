package com.wellebex.gmubase.webview;

import android.net.http.SslCertificate;

/**
 * 对应 android.net.http.SslError
 */
public interface ISslError {
    SslCertificate getCertificate();

    String getUrl();

    boolean addError(int errorType);

    boolean hasError(int errorType);

    int getPrimaryError();

    Object getRealObject();
}
