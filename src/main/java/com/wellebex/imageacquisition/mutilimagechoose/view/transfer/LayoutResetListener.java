/*
 * Callback with no arguments, invoked through onReset.
 */
package com.wellebex.imageacquisition.mutilimagechoose.view.transfer;

public interface LayoutResetListener {
    void onReset();
}
