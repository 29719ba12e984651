/*
 * Receives the outcome of an update check: JSON info, or an error code and message.
 */
package com.wellebex.update;

import org.json.JSONObject;

public interface ICheckUpdateCallBack {

	public void checkSuccess(JSONObject hybridInfo);
	
	public void checkFail(String errorCode, String errorMsg);
}
