/*
 * Reports the integer result of an online update as a single callback.
 */
package com.wellebex.update;

public interface IOnlineUpdateCallback {

	public void onOnlineUpdateResult(int result);
}
