/*
 * Receives whether a loading indicator should be shown during a page load.
 */
package com.wellebex.gmubase.Interface;

public interface OnPageLoadListener {
    void onLoading(boolean showLoading);
}
