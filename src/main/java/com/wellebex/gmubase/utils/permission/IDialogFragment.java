/*
 * Lets the shared permission-request logic check, request and close through either dialog host.
 */
package com.wellebex.gmubase.utils.permission;

import android.app.Activity;

public interface IDialogFragment {

    Activity getCurrentActivity();

    boolean checkPermission(String permission);

    void requestPermissions(int requestCode, String[] requestPermission);

    void dismissDialog();
}
