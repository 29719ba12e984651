/*
 * Receives either an error code and message, or the new resource path.
 */
package com.wellebex.imageacquisition.watermark;

public interface IWaterMarkCallBack {
    void fail(String errorNumbert, String errorStr);
    void success(String newPath);
}
