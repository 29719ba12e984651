package com.wellebex.gmubase.Interface;

import org.json.JSONObject;

/**
 * 文件上传回调
 */
public interface IUploadCallback {
    void onHeaderReceived(String taskID, JSONObject headers);

    void onProgressUpdate(String taskID, long totalBytesSent, long totalBytesExpectedToSend);

    void onFinish(String taskID, int statusCode, String response);
}
