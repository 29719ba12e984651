/*
 * Receives update details as JSON on success, or an error code and message.
 */
package com.wellebex.update;

import org.json.JSONObject;

public interface IShowUpdateDialogCallBack {

	public void showSuccess(JSONObject updateInfo);
	
	public void showFail(String errorCode, String errorMsg);
}
