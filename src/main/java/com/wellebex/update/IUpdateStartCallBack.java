/*
 * Receives update progress as a float, or an error code and message.
 */
package com.wellebex.update;

public interface IUpdateStartCallBack {

	public void updateProgress(float progress);
	
	public void updateFail(String errorCode, String errorMsg);
}
