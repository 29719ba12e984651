/*
 * Reports the integer result of updating one named offline package zip.
 */
package com.wellebex.update;

public interface IOfflinePackUpdateCallback {

	public void onOfflinePackUpdateResult(String zipName,int result);
}
