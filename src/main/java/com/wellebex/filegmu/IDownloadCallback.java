package com.wellebex.filegmu;

import org.json.JSONObject;

/**
 * Callback that receives a download's response headers, byte progress and final result, each
 * tagged with the request id.
 */
public interface IDownloadCallback {

	void onHeaderReceived(String requestId, JSONObject responseHeaders);

	void onProgressUpdate(String requestId, long receivedBytes, long totalBytes);

	void onFinish(String requestId, int errorNo, int errorStatusCode,String message, String responses);


}
